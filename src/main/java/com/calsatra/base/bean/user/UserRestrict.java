/*
 * Holds one restriction record: a type code, four counters, a state code, two further Integer
 * values and a creation time. Setters return this so a record can be built in a chain, and getters
 * return the stored values unchanged. The class does no counting itself. To increment a counter,
 * read it, add one and set it back, handling null first because every field starts as null.
 */
package com.calsatra.base.bean.user;

import com.calsatra.base.bean.JsonBean;

import java.util.Date;

/**
 * 用户限制
 *
 */

public class UserRestrict extends JsonBean {
	private Integer user_restrict_id;
	/**
	 * 限制类型
	 *
	 * 1 用户ID 限制， 2用户 密码 限制， 3 短信限制， 4 用户交易限制
	 */
	private Integer restrict_type;
	/**
	 * 姓名次数
	 *
	 */
	private Integer restrict_name_numer;
	/**
	 * 密码次数
	 */
	private Integer restrict_password_numer;
	/**
	 * 短信次数
	 */
	private Integer restrict_sms_numer;
	/**
	 * This is the fourth counter beside the name, password and sms counters. Like them it is a
	 * boxed Integer, so code that adds to it must treat null as a start value. For example, a null
	 * count should become 1 after the first increment rather than throw on unboxing.
	 */
	private Integer restrict_pay_numer;
	/**
	 * 限制状态
	 *
	 * 1 正常，2 限制中
	 */
	private Integer restrict_state;
	/**
	 * 限制状态时间
	 *
	 * 限制状态发生改变时 更新
	 */
	private Integer restrict_password_time;
	/**
	 * 交易限制时间
	 */
	private Integer restrict_otc_cancel_order;
	/**
	 * 创建时间
	 */
	private Date restrict_create_time;


	public UserRestrict setRestrict_create_time(Date restrict_create_time) {
		this.restrict_create_time = restrict_create_time;
		return this;
	}

	public UserRestrict setRestrict_name_numer(Integer restrict_name_numer) {
		this.restrict_name_numer = restrict_name_numer;
		return this;
	}

	public UserRestrict setRestrict_otc_cancel_order(Integer restrict_otc_cancel_order) {
		this.restrict_otc_cancel_order = restrict_otc_cancel_order;
		return this;
	}

	public UserRestrict setRestrict_password_numer(Integer restrict_password_numer) {
		this.restrict_password_numer = restrict_password_numer;
		return this;
	}

	/**
	 * This takes an Integer rather than a Date like restrict_create_time, so whatever time form
	 * callers use must fit in an Integer.
	 */
	public UserRestrict setRestrict_password_time(Integer restrict_password_time) {
		this.restrict_password_time = restrict_password_time;
		return this;
	}

	public UserRestrict setRestrict_pay_numer(Integer restrict_pay_numer) {
		this.restrict_pay_numer = restrict_pay_numer;
		return this;
	}

	public UserRestrict setRestrict_sms_numer(Integer restrict_sms_numer) {
		this.restrict_sms_numer = restrict_sms_numer;
		return this;
	}

	public UserRestrict setRestrict_state(Integer restrict_state) {
		this.restrict_state = restrict_state;
		return this;
	}

	public UserRestrict setRestrict_type(Integer restrict_type) {
		this.restrict_type = restrict_type;
		return this;
	}

	public UserRestrict setUser_restrict_id(Integer user_restrict_id) {
		this.user_restrict_id = user_restrict_id;
		return this;
	}

	public Integer getUser_restrict_id() {
		return user_restrict_id;
	}

	public Integer getRestrict_name_numer() {
		return restrict_name_numer;
	}

	public Integer getRestrict_password_numer() {
		return restrict_password_numer;
	}

	public Integer getRestrict_sms_numer() {
		return restrict_sms_numer;
	}

	public Integer getRestrict_pay_numer() {
		return restrict_pay_numer;
	}

	public Integer getRestrict_state() {
		return restrict_state;
	}

	public Integer getRestrict_password_time() {
		return restrict_password_time;
	}

	public Integer getRestrict_otc_cancel_order() {
		return restrict_otc_cancel_order;
	}

	public Date getRestrict_create_time() {
		return restrict_create_time;
	}

	public Integer getRestrict_type() {
		return restrict_type;
	}
}
