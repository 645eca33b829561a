/*
 * Runtime-retained field annotation carrying one int, so reflection can read it from fields.
 */
package cn.net.calsatra.chat.android.autobuild;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * AutoView注解
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AutoView {
    /**
     * Required, since no default is declared.
     */
    int value();
}
