/*
 * Holds one user reward entry: an id, an amount, a type code, a state, a creation time and
 * dc_type_name. Fields start as null and are set through chained setters that return this, and
 * getters return them unchanged.
 */
package com.calsatra.base.bean.user;

import com.calsatra.base.bean.JsonBean;

import java.util.Date;

public class UserReward extends JsonBean {
	/**
	 * 用户奖励ID
	 */
	private Integer user_reward_id;
	/**
	 * 用户奖励金额
	 */
	private String  user_reward_num;

	private String dc_type_name;
	/**
	 * 激励类型
	 * 1基础激励,2等级激励
	 */
	private Integer user_reward_type;
	/**
	 * 创建时间
	 */
	private Date    user_reward_create_time;

	/**
	 * 状态
	 */
	private Integer user_reward_state;

	public UserReward setDc_type_name(String dc_type_name) {
		this.dc_type_name = dc_type_name;
		return this;
	}

	public UserReward setUser_reward_create_time(Date user_reward_create_time) {
		this.user_reward_create_time = user_reward_create_time;
		return this;
	}

	public UserReward setUser_reward_id(Integer user_reward_id) {
		this.user_reward_id = user_reward_id;
		return this;
	}

	/**
	 * The amount is kept as a String and stored exactly as given, so "10.50" stays "10.50". Any
	 * sum or comparison needs parsing first, and nothing here checks that the text is numeric.
	 */
	public UserReward setUser_reward_num(String user_reward_num) {
		this.user_reward_num = user_reward_num;
		return this;
	}

	public UserReward setUser_reward_state(Integer user_reward_state) {
		this.user_reward_state = user_reward_state;
		return this;
	}

	public UserReward setUser_reward_type(Integer user_reward_type) {
		this.user_reward_type = user_reward_type;
		return this;
	}

	public Integer getUser_reward_id() {
		return user_reward_id;
	}

	public String getUser_reward_num() {
		return user_reward_num;
	}

	public String getDc_type_name() {
		return dc_type_name;
	}

	public Integer getUser_reward_type() {
		return user_reward_type;
	}

	public Date getUser_reward_create_time() {
		return user_reward_create_time;
	}

	public Integer getUser_reward_state() {
		return user_reward_state;
	}
}
