/*
 * Runtime type annotation whose name and type have no defaults and must always be given; the
 * string constants are ready-made type values such as "ws".
 */
package com.calsatra.base.client.net.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 服务
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Module {
    String GET = "get";
    String FIND = "find";
    String INSERT = "insert";
    String DELETE = "delete";
    String UPDATE = "update";

    String WEBSOCKET = "ws";


    String name();

    String type();
}
