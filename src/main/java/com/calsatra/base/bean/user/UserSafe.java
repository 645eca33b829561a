package com.calsatra.base.bean.user;

import com.calsatra.base.bean.JsonBean;

import java.util.Date;

/**
 * Holds one user's security settings. Every setter returns this, so calls can be chained.
 */
public class UserSafe extends JsonBean {
	/**
	 * The channel codes phone = 1, mailbox = 2 and google = 4 are boxed Integer constants. Compare
	 * them with equals(): == only happens to work because small Integer values are cached.
	 */
	public  final static Integer google =4;
    private Integer user_safe_id;
    private Integer user_id;
    private String user_pay_password;
    private String user_safe_gogle;
    private Integer user_safe_status;
    private Integer user_safe_security;
    private Integer user_safe_name_number;
    private Integer user_safe_password_number;
    private Integer user_safe_sms_number;
    private String user_safe_ip;
    public  final static Integer mailbox =2;
	private Date user_create_time;
    public  final static Integer phone =1;
    /**
     * This is a plain string key, not a numeric channel code like the constants around it.
     */
    public  final static String change_password="change_password";
    
    /**
     * Carries a submitted SMS code alongside the stored settings. No other field here refers to
     * it.
     */
    private String smsCode;
    
	/**
	 * set字段 SmsCode字段
	 * @param smsCode set的字段
	 * @return this
	 */
	public UserSafe setSmsCode(String smsCode) {
	    this.smsCode = smsCode;
	    return this;
	}
	
	/**
	 * set字段 user_create_time字段
	 * @param user_create_time set的字段
	 * @return this
	 */
	public UserSafe setUser_create_time(Date user_create_time) {
	    this.user_create_time = user_create_time;
	    return this;
	}
	
	/**
	 * set字段 user_id字段
	 * @param user_id set的字段
	 * @return this
	 */
	public UserSafe setUser_id(Integer user_id) {
	    this.user_id = user_id;
	    return this;
	}
	
	/**
	 * set字段 user_pay_password字段
	 * @param user_pay_password set的字段
	 * @return this
	 */
	public UserSafe setUser_pay_password(String user_pay_password) {
	    this.user_pay_password = user_pay_password;
	    return this;
	}
	
	/**
	 * set字段 user_safe_gogle字段
	 * @param user_safe_gogle set的字段
	 * @return this
	 */
	public UserSafe setUser_safe_gogle(String user_safe_gogle) {
	    this.user_safe_gogle = user_safe_gogle;
	    return this;
	}
	
	/**
	 * set字段 user_safe_id字段
	 * @param user_safe_id set的字段
	 * @return this
	 */
	public UserSafe setUser_safe_id(Integer user_safe_id) {
	    this.user_safe_id = user_safe_id;
	    return this;
	}
	
	/**
	 * set字段 user_safe_ip字段
	 * @param user_safe_ip set的字段
	 * @return this
	 */
	public UserSafe setUser_safe_ip(String user_safe_ip) {
	    this.user_safe_ip = user_safe_ip;
	    return this;
	}
	
	/**
	 * set字段 user_safe_name_number字段
	 * @param user_safe_name_number set的字段
	 * @return this
	 */
	public UserSafe setUser_safe_name_number(Integer user_safe_name_number) {
	    this.user_safe_name_number = user_safe_name_number;
	    return this;
	}
	
	/**
	 * set字段 user_safe_password_number字段
	 * @param user_safe_password_number set的字段
	 * @return this
	 */
	public UserSafe setUser_safe_password_number(Integer user_safe_password_number) {
	    this.user_safe_password_number = user_safe_password_number;
	    return this;
	}
	
	/**
	 * set字段 user_safe_security字段
	 * @param user_safe_security set的字段
	 * @return this
	 */
	public UserSafe setUser_safe_security(Integer user_safe_security) {
	    this.user_safe_security = user_safe_security;
	    return this;
	}
	
	/**
	 * set字段 user_safe_sms_number字段
	 * @param user_safe_sms_number set的字段
	 * @return this
	 */
	public UserSafe setUser_safe_sms_number(Integer user_safe_sms_number) {
	    this.user_safe_sms_number = user_safe_sms_number;
	    return this;
	}
	
	/**
	 * set字段 user_safe_status字段
	 * @param user_safe_status set的字段
	 * @return this
	 */
	public UserSafe setUser_safe_status(Integer user_safe_status) {
	    this.user_safe_status = user_safe_status;
	    return this;
	}
	
	
	
	/**
	 * get字段 user_safe_id字段
	 * @return user_safe_id的值
	 */
	public Integer getUser_safe_id(){
	    return user_safe_id;
	}
	
	/**
	 * get字段 user_id字段
	 * @return user_id的值
	 */
	public Integer getUser_id(){
	    return user_id;
	}
	
	/**
	 * get字段 user_pay_password字段
	 * @return user_pay_password的值
	 */
	public String getUser_pay_password(){
	    return user_pay_password;
	}
	
	/**
	 * get字段 user_safe_gogle字段
	 * @return user_safe_gogle的值
	 */
	public String getUser_safe_gogle(){
	    return user_safe_gogle;
	}
	
	/**
	 * get字段 user_safe_status字段
	 * @return user_safe_status的值
	 */
	public Integer getUser_safe_status(){
	    return user_safe_status;
	}
	
	/**
	 * get字段 user_safe_security字段
	 * @return user_safe_security的值
	 */
	public Integer getUser_safe_security(){
	    return user_safe_security;
	}
	
	/**
	 * get字段 user_safe_name_number字段
	 * @return user_safe_name_number的值
	 */
	public Integer getUser_safe_name_number(){
	    return user_safe_name_number;
	}
	
	/**
	 * get字段 user_safe_password_number字段
	 * @return user_safe_password_number的值
	 */
	public Integer getUser_safe_password_number(){
	    return user_safe_password_number;
	}
	
	/**
	 * get字段 user_safe_sms_number字段
	 * @return user_safe_sms_number的值
	 */
	public Integer getUser_safe_sms_number(){
	    return user_safe_sms_number;
	}
	
	/**
	 * get字段 user_safe_ip字段
	 * @return user_safe_ip的值
	 */
	public String getUser_safe_ip(){
	    return user_safe_ip;
	}
	
	/**
	 * get字段 user_create_time字段
	 * @return user_create_time的值
	 */
	public Date getUser_create_time(){
	    return user_create_time;
	}
	
	/**
	 * get字段 SmsCode字段
	 * @return SmsCode的值
	 */
	public String getSmsCode(){
	    return smsCode;
	}
	
}
