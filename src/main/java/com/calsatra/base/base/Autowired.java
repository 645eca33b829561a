/*
 * Marks fields that ApplicationContext fills from its registered beans.
 */
package com.calsatra.base.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Autowired {
}
