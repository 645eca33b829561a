/*
 * Carries a user's account data as a mutable set of nullable fields: identity, contact,
 * credential, session, deletion and limit values, plus sms_code and rawPassword kept beside them.
 * The class holds no logic. Each setter stores its argument and returns this so calls can be
 * chained, and each getter returns the stored value unchanged. The constants at the top give fixed
 * String and Integer values for callers to compare against.
 */
package com.calsatra.base.bean.user;

import com.calsatra.base.bean.JsonBean;

import java.util.Date;

public class User extends JsonBean {

	/**
	 * Each string constant's value is identical to its own name, including registration_success in
	 * its lowercase form, so a value read back from elsewhere can be matched against these with
	 * equals.
	 */
	public static final String LOGON="LOGON";
	public static final String QUICK_LOGON="QUICK_LOGON";
	public static final String ABNORMAL_LOGIN="ABNORMAL_LOGIN";
	public static final String registration_success="registration_success";
	public static final String RETRIRVE_PASSWORD="RETRIRVE_PASSWORD";

	/**
	 * These are boxed Integer constants, so compare them with equals rather than ==, because a
	 * stored value may arrive as a different Integer object.
	 */
	public static final Integer ADMIN=1;
	public static final Integer ORDINARY=100;
	/**
	 * This is kept apart from user_password and the other user_ fields, and setting it changes
	 * nothing else on the bean.
	 */
	private String sms_code;


	// sign
	private String rawPassword;

	/**
	 * This is an Integer so that a User built before it has an id can leave the id null.
	 */
	private Integer user_id;
	/**
	 * 用户邀请码
	 */
	private String user_Invitation;
	/**
	 * 用户信息
	 *
	 */
	private String user_extra;
	/**
	 * 用户邮箱
	 */
	private String user_mail;

	/**
	 * 用户密码
	 */
	private String user_password;
	/**
	 * 用户密钥
	 */
	private String user_pkl;
	/**
	 * 用户Session
	 */
	private String user_session;

	/**
	 * 用户密码 密码版本
	 */
	private Date user_password_time;

	/**
	 * 手机号
	 */
	private String user_phone;
	/***
	 * 国家
	 */
	private String user_area_code;
	/**
	 * 备注
	 */
	private String user_remark;
	/**
	 * 注册时间
	 */
	private Date user_create_time;
	/**
	 * 标签
	 */
	private String user_sub;
	/**
	 * 删除状态
	 */
	private Integer user_delete_status;
	/**
	 * 删除时间
	 */
	private Date user_delete_time;

	/**
	 * 用户限制时间终
	 */
	private Date user_limit_time;


	/**
	 * This only assigns rawPassword and does not touch user_password or user_password_time, so a
	 * caller that changes one of them must set the others itself.
	 */
	public User setRawPassword(String rawPassword) {
		this.rawPassword = rawPassword;
		return this;
	}

	public User setSms_code(String sms_code) {
		this.sms_code = sms_code;
		return this;
	}

	public User setUser_Invitation(String user_Invitation) {
		this.user_Invitation = user_Invitation;
		return this;
	}

	public User setUser_area_code(String user_area_code) {
		this.user_area_code = user_area_code;
		return this;
	}

	/**
	 * The Date setters keep the caller's Date object itself rather than a copy, so later changes
	 * to that object also show through the matching getter.
	 */
	public User setUser_create_time(Date user_create_time) {
		this.user_create_time = user_create_time;
		return this;
	}

	public User setUser_delete_status(Integer user_delete_status) {
		this.user_delete_status = user_delete_status;
		return this;
	}

	public User setUser_delete_time(Date user_delete_time) {
		this.user_delete_time = user_delete_time;
		return this;
	}

	public User setUser_extra(String user_extra) {
		this.user_extra = user_extra;
		return this;
	}

	public User setUser_id(Integer user_id) {
		this.user_id = user_id;
		return this;
	}

	public User setUser_limit_time(Date user_limit_time) {
		this.user_limit_time = user_limit_time;
		return this;
	}

	public User setUser_mail(String user_mail) {
		this.user_mail = user_mail;
		return this;
	}

	public User setUser_password(String user_password) {
		this.user_password = user_password;
		return this;
	}

	public User setUser_password_time(Date user_password_time) {
		this.user_password_time = user_password_time;
		return this;
	}

	public User setUser_phone(String user_phone) {
		this.user_phone = user_phone;
		return this;
	}

	public User setUser_pkl(String user_pkl) {
		this.user_pkl = user_pkl;
		return this;
	}

	public User setUser_remark(String user_remark) {
		this.user_remark = user_remark;
		return this;
	}

	public User setUser_session(String user_session) {
		this.user_session = user_session;
		return this;
	}

	public User setUser_sub(String user_sub) {
		this.user_sub = user_sub;
		return this;
	}

	public Integer getUser_id() {
		return this.user_id;
	}

	public String getUser_phone() {
		return this.user_phone;
	}
	public String getUser_area_code() {
		return this.user_area_code;
	}

	public String getUser_mail() {
		return this.user_mail;
	}

	public String getUser_Invitation() {
		return this.user_Invitation;
	}

	public String getUser_sub() {
		return this.user_sub;
	}

	public String getUser_password() {
		return this.user_password;
	}

	public String getUser_pkl() {
		return this.user_pkl;
	}

	public String getUser_session() {
		return this.user_session;
	}

	public String getUser_remark() {
		return this.user_remark;
	}

	public Date getUser_create_time() {
		return this.user_create_time;
	}

	public Date getUser_password_time() {
		return this.user_password_time;
	}

	public Date getUser_delete_time() {
		return this.user_delete_time;
	}

	public Date getUser_limit_time() {
		return this.user_limit_time;
	}

	public String getUser_extra() {
		return this.user_extra;
	}

	public Integer getUser_delete_status() {
		return this.user_delete_status;
	}

	public String getSms_code() {
		return sms_code;
	}

	public String getRawPassword() {
		return rawPassword;
	}
}
