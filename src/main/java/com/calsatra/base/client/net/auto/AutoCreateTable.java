package com.calsatra.base.client.net.auto;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 自动创建表
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AutoCreateTable {

    /**
     * 表名
     */
    String value();

}
