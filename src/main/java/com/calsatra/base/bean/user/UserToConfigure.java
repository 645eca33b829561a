package com.calsatra.base.bean.user;

import com.calsatra.base.bean.JsonBean;

import java.util.Date;

/**
 * Holds one user's configuration entry. It has three key slots but only two value slots, so key3
 * has no matching value field.
 */
public class UserToConfigure extends JsonBean {
    private Integer to_configure_id;
    private Date to_configure_create_time;
    private Integer user_id;
    private String to_configure_key1;
    private String to_configure_key2;
    private String to_configure_key3;
    private String to_configure_value1;
    private String to_configure_value2;
	private String to_configure_remarks;
    /**
     * Nullable Integer. Callers that unbox it must check for null first.
     */
    private Integer to_configure_state;

	/**
	 * set字段 to_configure_create_time字段
	 * @param to_configure_create_time set的字段
	 * @return this
	 */
	public UserToConfigure setTo_configure_create_time(Date to_configure_create_time) {
	    this.to_configure_create_time = to_configure_create_time;
	    return this;
	}
	
	/**
	 * set字段 to_configure_id字段
	 * @param to_configure_id set的字段
	 * @return this
	 */
	public UserToConfigure setTo_configure_id(Integer to_configure_id) {
	    this.to_configure_id = to_configure_id;
	    return this;
	}
	
	/**
	 * set字段 to_configure_key1字段
	 * @param to_configure_key1 set的字段
	 * @return this
	 */
	public UserToConfigure setTo_configure_key1(String to_configure_key1) {
	    this.to_configure_key1 = to_configure_key1;
	    return this;
	}
	
	/**
	 * set字段 to_configure_key2字段
	 * @param to_configure_key2 set的字段
	 * @return this
	 */
	public UserToConfigure setTo_configure_key2(String to_configure_key2) {
	    this.to_configure_key2 = to_configure_key2;
	    return this;
	}
	
	/**
	 * set字段 to_configure_key3字段
	 * @param to_configure_key3 set的字段
	 * @return this
	 */
	public UserToConfigure setTo_configure_key3(String to_configure_key3) {
	    this.to_configure_key3 = to_configure_key3;
	    return this;
	}
	
	/**
	 * set字段 to_configure_remarks字段
	 * @param to_configure_remarks set的字段
	 * @return this
	 */
	public UserToConfigure setTo_configure_remarks(String to_configure_remarks) {
	    this.to_configure_remarks = to_configure_remarks;
	    return this;
	}
	
	/**
	 * set字段 to_configure_state字段
	 * @param to_configure_state set的字段
	 * @return this
	 */
	public UserToConfigure setTo_configure_state(Integer to_configure_state) {
	    this.to_configure_state = to_configure_state;
	    return this;
	}
	/**
	 * set字段 to_configure_value1字段
	 * @param to_configure_value1 set的字段
	 * @return this
	 */
	public UserToConfigure setTo_configure_value1(String to_configure_value1) {
	    this.to_configure_value1 = to_configure_value1;
	    return this;
	}
	/**
	 * set字段 to_configure_value2字段
	 * @param to_configure_value2 set的字段
	 * @return this
	 */
	public UserToConfigure setTo_configure_value2(String to_configure_value2) {
	    this.to_configure_value2 = to_configure_value2;
	    return this;
	}
	
	
	
	/**
	 * set字段 user_id字段
	 * @param user_id set的字段
	 * @return this
	 */
	public UserToConfigure setUser_id(Integer user_id) {
	    this.user_id = user_id;
	    return this;
	}
	
	/**
	 * get字段 to_configure_id字段
	 * @return to_configure_id的值
	 */
	public Integer getTo_configure_id(){
	    return to_configure_id;
	}
	
	/**
	 * get字段 user_id字段
	 * @return user_id的值
	 */
	public Integer getUser_id(){
	    return user_id;
	}
	
	/**
	 * get字段 to_configure_key1字段
	 * @return to_configure_key1的值
	 */
	public String getTo_configure_key1(){
	    return to_configure_key1;
	}
	
	/**
	 * get字段 to_configure_key2字段
	 * @return to_configure_key2的值
	 */
	public String getTo_configure_key2(){
	    return to_configure_key2;
	}
	
	/**
	 * get字段 to_configure_key3字段
	 * @return to_configure_key3的值
	 */
	public String getTo_configure_key3(){
	    return to_configure_key3;
	}
	
	/**
	 * These getters have no doc comments, unlike the rest of the class, but they behave the same:
	 * each returns the field as stored.
	 */
	public String getTo_configure_value1() {
		return to_configure_value1;
	}
	public String getTo_configure_value2() {
		return to_configure_value2;
	}
	/**
	 * get字段 to_configure_remarks字段
	 * @return to_configure_remarks的值
	 */
	public String getTo_configure_remarks(){
	    return to_configure_remarks;
	}
	
	/**
	 * get字段 to_configure_state字段
	 * @return to_configure_state的值
	 */
	public Integer getTo_configure_state(){
	    return to_configure_state;
	}
	
	/**
	 * get字段 to_configure_create_time字段
	 * @return to_configure_create_time的值
	 */
	public Date getTo_configure_create_time(){
	    return to_configure_create_time;
	}
	
}
