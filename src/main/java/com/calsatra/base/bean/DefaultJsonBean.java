/*
 * Concrete bean that is built when fastjson is asked for a plain JsonBean.
 */
package com.calsatra.base.bean;

public class DefaultJsonBean extends JsonBean {
}
