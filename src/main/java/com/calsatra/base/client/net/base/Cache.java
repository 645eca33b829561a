/*
 * Runtime annotation on types, readable by reflection; value defaults to the single entry "*" and
 * type defaults to POSITIVE, the other constant being REVERSE.
 */
package com.calsatra.base.client.net.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 缓存
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Cache {
        /**
         * 正着索引
         */
        int POSITIVE = 0;

        /**
         * 反着索引
         */
        int REVERSE = 1;

    String[] value() default {"*"};

        /**
         * 结尾
         */
        int type() default POSITIVE;

}
