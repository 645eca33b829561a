/*
 * Records one login event for a user: the address, session, country, region, device and time, two
 * coded Integer statuses and a login-type code. It is a plain holder with fluent setters that
 * return this and getters that return the stored values, so an entry can be filled in a single
 * chain before it is passed on. Nothing here derives one field from another.
 */
package com.calsatra.base.bean.user;

import com.calsatra.base.bean.JsonBean;

import java.util.Date;

/**
 * 登录日志
 *
 */

public class UserLoginLog extends JsonBean {
	/**
	 * 登录日志ID
	 */
	private Integer login_log_id;

	/**
	 * 用户ID
	 */
	private Integer user_id;

	/**
	 * 登录IP
	 */
	private String login_log_ip;
	/**
	 * 登录Session
	 *
	 */
	private String login_log_session;

	/**
	 * 登录时间
	 */
	private Date login_log_time;

	/**
	 * 登录状态
	 *
	 * 1在线，2下线，3 异常
	 */
	private Integer login_log_static;

	/**
	 * 登录方式
	 * 1为手机号登录，2为秘钥登录
	 */
	private Integer login_log_type;
	/**
	 * 登录国家
	 */
	private String login_log_country;
	/**
	 * 登录地区
	 */
	private String login_log_region;

	/**
	 * 登录设备
	 */
	private String login_log_device;

	/**
	 * 登录状态
	 *
	 * 1正常 ,2异常 ,3失效
	 */
	private Integer login_log_state;


	public UserLoginLog setLogin_log_country(String login_log_country) {
		this.login_log_country = login_log_country;
		return this;
	}

	public UserLoginLog setLogin_log_device(String login_log_device) {
		this.login_log_device = login_log_device;
		return this;
	}

	public UserLoginLog setLogin_log_id(Integer login_log_id) {
		this.login_log_id = login_log_id;
		return this;
	}

	public UserLoginLog setLogin_log_ip(String login_log_ip) {
		this.login_log_ip = login_log_ip;
		return this;
	}

	public UserLoginLog setLogin_log_region(String login_log_region) {
		this.login_log_region = login_log_region;
		return this;
	}

	public UserLoginLog setLogin_log_session(String login_log_session) {
		this.login_log_session = login_log_session;
		return this;
	}

	/**
	 * login_log_state and login_log_static are separate Integers, and setting one leaves the other
	 * untouched. Neither setter checks that its code falls in the set listed on the field, so any
	 * Integer, including null, is accepted.
	 */
	public UserLoginLog setLogin_log_state(Integer login_log_state) {
		this.login_log_state = login_log_state;
		return this;
	}

	public UserLoginLog setLogin_log_static(Integer login_log_static) {
		this.login_log_static = login_log_static;
		return this;
	}

	/**
	 * This keeps the caller's Date object itself rather than a copy, so altering that Date
	 * afterwards also changes what getLogin_log_time returns.
	 */
	public UserLoginLog setLogin_log_time(Date login_log_time) {
		this.login_log_time = login_log_time;
		return this;
	}

	/**
	 * This accepts any Integer, because the code values listed on the field are not enforced here.
	 */
	public UserLoginLog setLogin_log_type(Integer login_log_type) {
		this.login_log_type = login_log_type;
		return this;
	}

	public UserLoginLog setUser_id(Integer user_id) {
		this.user_id = user_id;
		return this;
	}

	public Integer getLogin_log_id() {
		return login_log_id;
	}

	public Integer getUser_id() {
		return user_id;
	}

	public String getLogin_log_ip() {
		return login_log_ip;
	}

	public String getLogin_log_session() {
		return login_log_session;
	}

	public Date getLogin_log_time() {
		return login_log_time;
	}

	public Integer getLogin_log_static() {
		return login_log_static;
	}

	public Integer getLogin_log_type() {
		return login_log_type;
	}

	public String getLogin_log_country() {
		return login_log_country;
	}

	public String getLogin_log_region() {
		return login_log_region;
	}

	public String getLogin_log_device() {
		return login_log_device;
	}

	public Integer getLogin_log_state() {
		return login_log_state;
	}
}
