package com.calsatra.base.util;

/**
 * HTTP methods that HTTPUtil sends.
 */
public enum RequestMethod {
    /**
     * Each constant's name is the HTTP method's name as written.
     */
    GET, POST
}
