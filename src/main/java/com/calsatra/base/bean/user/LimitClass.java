/*
 * Holds one limit-class record as six nullable fields with fluent setters and plain getters.
 * Nothing is computed, validated or defaulted here, so every field reads null until its setter
 * runs. Each setter returns the same instance, which lets a caller build a record in one chain
 * such as new LimitClass().setClass_key(k).setClass_state(s).
 */
package com.calsatra.base.bean.user;

import com.calsatra.base.bean.JsonBean;

import java.util.Date;

/**
 * 限制分类
 */
public class LimitClass extends JsonBean {
	/**
	 * This is a boxed Integer rather than an int, so a record without an id yet can carry null
	 * here instead of zero.
	 */
	private Integer limit_class_id;
	/**
	 * 限制分类名
	 */
	private String  class_key;
	/**
	 * 限制分类简介
	 */
	private String  class_explain;
	/**
	 * 限制分类状态
	 */
	private Integer class_state;
	/**
	 * 限制分类创建时间
	 */
	private Date    class_create_time;

	/**
	 *限制分类状态更改时间
	 */
	private Date class_state_time;

	public LimitClass setClass_create_time(Date class_create_time) {
		this.class_create_time = class_create_time;
		return this;
	}

	public LimitClass setClass_explain(String class_explain) {
		this.class_explain = class_explain;
		return this;
	}

	public LimitClass setClass_key(String class_key) {
		this.class_key = class_key;
		return this;
	}

	public LimitClass setClass_state(Integer class_state) {
		this.class_state = class_state;
		return this;
	}

	public LimitClass setClass_state_time(Date class_state_time) {
		this.class_state_time = class_state_time;
		return this;
	}

	public LimitClass setLimit_class_id(Integer limit_class_id) {
		this.limit_class_id = limit_class_id;
		return this;
	}

	public Integer getLimit_class_id() {
		return limit_class_id;
	}

	public String getClass_key() {
		return class_key;
	}

	public String getClass_explain() {
		return class_explain;
	}

	public Integer getClass_state() {
		return class_state;
	}

	public Date getClass_create_time() {
		return class_create_time;
	}

	public Date getClass_state_time() {
		return class_state_time;
	}
}
