/*
 * Holds one reward log entry that links a reward log id to a user_reward_id and a
 * user_association_id, with an Integer release amount and two timestamps. It only stores values:
 * setters return this for chaining, and getters return what was set, or null if a field was never
 * set.
 */
package com.calsatra.base.bean.user;

import com.calsatra.base.bean.JsonBean;

import java.util.Date;

/**
 * 用户奖励日志
 *
 */

public class UserRewardLog extends JsonBean {
	/**
	 * 奖励日志ID
	 *
	 */
	private Integer reward_log_id;
	/**
	 * 用户奖励ID ID
	 *
	 */
	private Integer user_reward_id;
	/**
	 * 关联ID
	 *
	 */
	private Integer user_association_id;
	/**
	 * 奖励积分
	 *
	 */
	private Integer reward_log_release;
	/**
	 * 释放记录时间
	 *
	 */
	private Date reward_log_time;
	/**
	 * 创建时间
	 *
	 */
	private Date reward_log_create_time;

	public UserRewardLog setReward_log_create_time(Date reward_log_create_time) {
		this.reward_log_create_time = reward_log_create_time;
		return this;
	}

	public UserRewardLog setReward_log_id(Integer reward_log_id) {
		this.reward_log_id = reward_log_id;
		return this;
	}

	/**
	 * This takes an Integer, while UserReward keeps its amount as a String, so moving a number
	 * between them needs a conversion such as Integer.valueOf("10"). That call throws
	 * NumberFormatException on fractional text like "10.5".
	 */
	public UserRewardLog setReward_log_release(Integer reward_log_release) {
		this.reward_log_release = reward_log_release;
		return this;
	}

	public UserRewardLog setReward_log_time(Date reward_log_time) {
		this.reward_log_time = reward_log_time;
		return this;
	}

	public UserRewardLog setUser_association_id(Integer user_association_id) {
		this.user_association_id = user_association_id;
		return this;
	}

	public UserRewardLog setUser_reward_id(Integer user_reward_id) {
		this.user_reward_id = user_reward_id;
		return this;
	}

	public Integer getReward_log_id() {
		return reward_log_id;
	}

	public Integer getUser_reward_id() {
		return user_reward_id;
	}

	public Integer getUser_association_id() {
		return user_association_id;
	}

	public Integer getReward_log_release() {
		return reward_log_release;
	}

	public Date getReward_log_time() {
		return reward_log_time;
	}

	public Date getReward_log_create_time() {
		return reward_log_create_time;
	}

}
