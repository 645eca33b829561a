/*
 * Runtime type annotation with the same value and type members as Cache, plus a weight defaulting
 * to 1; every member has a default, so a bare @Filter is valid.
 */
package com.calsatra.base.client.net.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 过滤器
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Filter {
        /**
         * 正着索引
         */
        int POSITIVE = 0;

        /**
         * 反着索引
         */
        int REVERSE = 1;
        /**
         * 选择
         */
        String[] value() default {"*"};
        /**
         * 结尾
         */
        int type() default POSITIVE;
        int weight() default 1;
}
