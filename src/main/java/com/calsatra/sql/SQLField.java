package com.calsatra.sql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a bean field as a column named like the field. DATA_TYPE left empty takes the type from the
 * field's Java type.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SQLField {
    boolean PRIMARY_KEY() default false;

    boolean AUTOINCREMENT() default false;

    /**
     * Written after the type and PRIMARY KEY; SQLite accepts AUTOINCREMENT only on INTEGER PRIMARY
     * KEY.
     */
    String AUTOINCREMENT_value() default "AUTOINCREMENT";

    String DATA_TYPE() default "";

    /**
     * false gives NOT NULL.
     */
    boolean NULL() default true;

    /**
     * true gives DEFAULT followed by DEFAULT_text.
     */
    boolean DEFAULT() default false;

    /**
     * Written as SQL text without quoting, so a text default needs its own quotes.
     */
    String DEFAULT_text() default "";
}
