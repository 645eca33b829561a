package com.calsatra.sql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a bean class to a table: TABLE is its name, KEY the field holding the primary key.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface SQLDB {
    /**
     * Must name a SQLField field of the class, or no key field is found.
     */
    String KEY();

    String TABLE();
}
