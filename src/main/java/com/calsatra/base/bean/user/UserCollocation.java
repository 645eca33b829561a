/*
 * Holds one configuration entry tied to a user id and a limit-class id, with a value, notes, a
 * link, detail text, a state and two timestamps. All eleven fields start as null and are filled
 * through fluent setters that return this, so a record can be assembled in one chained expression.
 * Getters hand back the stored values as they are. No code ties the fields together, so a state
 * change does not update collocation_state_time by itself.
 */
package com.calsatra.base.bean.user;

import com.calsatra.base.bean.JsonBean;

import java.util.Date;

/**
 * 用户配置
 *
 */

public class UserCollocation extends JsonBean {
	/**
	 * This is a boxed Integer and is null until set. Like user_id and limit_class_id, it is stored
	 * as given with no range or existence check.
	 */
	private Integer user_collocation_id;
	/**
	 * 用户ID
	 *
	 */
	private Integer user_id;
	/**
	 * 限制分类ID 限制分类ID
	 *
	 */
	private Integer limit_class_id;
	/**
	 * 链接
	 */
	private String collocation_url;
	/**
	 * 备注;
	 */
	private String collocation_bak;
	/**
	 * 配置值
	 */
	private String collocation_value;

	/**
	 * 配置值备注
	 */
	private String collocation_value_bak;

	/**
	 * 配置详细信息
	 *
	 * 配置详细信息 JSON
	 *
	 * [
	 *
	 * 配置1 {
	 *
	 * 选项1,
	 *
	 * 选项2
	 *
	 * ......
	 *
	 * }
	 * 配置2 {
	 *
	 * 选项1,
	 *
	 * 选项2
	 *
	 * ......
	 *
	 * }
	 *
	 * ......
	 *
	 * ]
	 */
	private String collocation_detail;


	/**
	 * 配置状态
	 */
	private Integer collocation_state;
	/**
	 * 配置状态更改时间
	 */
	private Date collocation_state_time;
	/**
	 * 创建时间
	 */
	private Date collocation_create_time;

	public UserCollocation setCollocation_bak(String collocation_bak) {
		this.collocation_bak = collocation_bak;
		return this;
	}

	public UserCollocation setCollocation_create_time(Date collocation_create_time) {
		this.collocation_create_time = collocation_create_time;
		return this;
	}

	/**
	 * The detail text is stored verbatim. Nothing here parses or validates it as JSON, so
	 * malformed text is kept and returned unchanged by getCollocation_detail.
	 */
	public UserCollocation setCollocation_detail(String collocation_detail) {
		this.collocation_detail = collocation_detail;
		return this;
	}

	/**
	 * Only the state changes here. collocation_state_time is a separate field, and the caller must
	 * set it too if the two should agree.
	 */
	public UserCollocation setCollocation_state(Integer collocation_state) {
		this.collocation_state = collocation_state;
		return this;
	}

	public UserCollocation setCollocation_state_time(Date collocation_state_time) {
		this.collocation_state_time = collocation_state_time;
		return this;
	}

	public UserCollocation setCollocation_url(String collocation_url) {
		this.collocation_url = collocation_url;
		return this;
	}

	public UserCollocation setCollocation_value(String collocation_value) {
		this.collocation_value = collocation_value;
		return this;
	}

	public UserCollocation setCollocation_value_bak(String collocation_value_bak) {
		this.collocation_value_bak = collocation_value_bak;
		return this;
	}

	/**
	 * This takes a value of the same name and Integer type as LimitClass's id, but only the number
	 * is kept, with no link to a LimitClass object and no check that one exists.
	 */
	public UserCollocation setLimit_class_id(Integer limit_class_id) {
		this.limit_class_id = limit_class_id;
		return this;
	}

	public UserCollocation setUser_collocation_id(Integer user_collocation_id) {
		this.user_collocation_id = user_collocation_id;
		return this;
	}

	public UserCollocation setUser_id(Integer user_id) {
		this.user_id = user_id;
		return this;
	}

	public Integer getUser_collocation_id() {
		return user_collocation_id;
	}

	public Integer getUser_id() {
		return user_id;
	}

	public Integer getLimit_class_id() {
		return limit_class_id;
	}

	public String getCollocation_url() {
		return collocation_url;
	}

	public String getCollocation_bak() {
		return collocation_bak;
	}

	public String getCollocation_value() {
		return collocation_value;
	}

	public String getCollocation_value_bak() {
		return collocation_value_bak;
	}

	public String getCollocation_detail() {
		return collocation_detail;
	}

	public Integer getCollocation_state() {
		return collocation_state;
	}

	public Date getCollocation_create_time() {
		return collocation_create_time;
	}

	public Date getCollocation_state_time() {
		return collocation_state_time;
	}
}
