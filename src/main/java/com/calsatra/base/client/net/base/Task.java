/*
 * Runtime type annotation: value picks SINGLE (the same as DEFAULT, 0) or CYCLE (1) and defaults
 * to SINGLE; time defaults to 500 and blank to 5000.
 */
package com.calsatra.base.client.net.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 超时处理
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Task {
        int DEFAULT = 0;
        /**
         * 单次
         */
        int SINGLE = DEFAULT;

        /**
         * 循环
         */
        int CYCLE = 1;
        int value() default SINGLE;

        int time() default 500;

        int blank() default 5000;
}
