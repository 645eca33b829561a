package com.calsatra.base.bean.user;

import com.calsatra.base.bean.JsonBean;

import java.util.Date;

/**
 * Holds one withdrawal account record. The type codes are payBankCard = 1, payAli = 2 and payWx =
 * 3. They are boxed Integer constants, so compare them with equals().
 */
public class UserWithdrow extends JsonBean {
	public final static Integer payWx = 3;
	public final static Integer payAli = 2;
	public final static Integer payBankCard = 1;
	private Integer withdrow_id;
    private Integer user_id;
    private String withdrow_bank_account;
    private String withdrow_bank_subbranch;
    private Date withdrow_create_time;
    /**
     * Soft deletion is recorded here and in withdrow_delete_time, so the record itself stays in
     * place.
     */
    private Integer withdrow_delete_status;
    private Date withdrow_delete_time;
    private String withdrow_name;
    private String withdrow_number;
    private String withdrow_pay_img;
    private Integer withdrow_status;
    /**
     * Expected to hold one of payBankCard, payAli or payWx. The setter does not check the value.
     */
    private Integer withdrow_type;
    private Date withdrow_update_time;
    /**
     * Pay password sent with the request. It is stored as given, and nothing in this class hashes
     * or clears it.
     */
    private String payPassword;
	
	/**
	 * This getter and setter return the raw value with no masking.
	 */
	public String getPayPassword() {
		return payPassword;
	}

	/**
	 * set字段 PayPassword字段
	 * @param payPassword set的字段
	 * @return this
	 */
	public UserWithdrow setPayPassword(String payPassword) {
	    this.payPassword = payPassword;
	    return this;
	}
	
	/**
	 * set字段 user_id字段
	 * @param user_id set的字段
	 * @return this
	 */
	public UserWithdrow setUser_id(Integer user_id) {
	    this.user_id = user_id;
	    return this;
	}
	
	/**
	 * set字段 withdrow_bank_account字段
	 * @param withdrow_bank_account set的字段
	 * @return this
	 */
	public UserWithdrow setWithdrow_bank_account(String withdrow_bank_account) {
	    this.withdrow_bank_account = withdrow_bank_account;
	    return this;
	}
	
	/**
	 * set字段 withdrow_bank_subbranch字段
	 * @param withdrow_bank_subbranch set的字段
	 * @return this
	 */
	public UserWithdrow setWithdrow_bank_subbranch(String withdrow_bank_subbranch) {
	    this.withdrow_bank_subbranch = withdrow_bank_subbranch;
	    return this;
	}
	
	/**
	 * set字段 withdrow_create_time字段
	 * @param withdrow_create_time set的字段
	 * @return this
	 */
	public UserWithdrow setWithdrow_create_time(Date withdrow_create_time) {
	    this.withdrow_create_time = withdrow_create_time;
	    return this;
	}
	
	/**
	 * set字段 withdrow_delete_status字段
	 * @param withdrow_delete_status set的字段
	 * @return this
	 */
	public UserWithdrow setWithdrow_delete_status(Integer withdrow_delete_status) {
	    this.withdrow_delete_status = withdrow_delete_status;
	    return this;
	}
	
	/**
	 * set字段 withdrow_delete_time字段
	 * @param withdrow_delete_time set的字段
	 * @return this
	 */
	public UserWithdrow setWithdrow_delete_time(Date withdrow_delete_time) {
	    this.withdrow_delete_time = withdrow_delete_time;
	    return this;
	}
	
	/**
	 * set字段 withdrow_id字段
	 * @param withdrow_id set的字段
	 * @return this
	 */
	public UserWithdrow setWithdrow_id(Integer withdrow_id) {
	    this.withdrow_id = withdrow_id;
	    return this;
	}
	
	/**
	 * set字段 withdrow_name字段
	 * @param withdrow_name set的字段
	 * @return this
	 */
	public UserWithdrow setWithdrow_name(String withdrow_name) {
	    this.withdrow_name = withdrow_name;
	    return this;
	}
	
	/**
	 * set字段 withdrow_number字段
	 * @param withdrow_number set的字段
	 * @return this
	 */
	public UserWithdrow setWithdrow_number(String withdrow_number) {
	    this.withdrow_number = withdrow_number;
	    return this;
	}
	
	/**
	 * set字段 withdrow_pay_img字段
	 * @param withdrow_pay_img set的字段
	 * @return this
	 */
	public UserWithdrow setWithdrow_pay_img(String withdrow_pay_img) {
	    this.withdrow_pay_img = withdrow_pay_img;
	    return this;
	}
	
	/**
	 * set字段 withdrow_status字段
	 * @param withdrow_status set的字段
	 * @return this
	 */
	public UserWithdrow setWithdrow_status(Integer withdrow_status) {
	    this.withdrow_status = withdrow_status;
	    return this;
	}
	
	/**
	 * set字段 withdrow_type字段
	 * @param withdrow_type set的字段
	 * @return this
	 */
	public UserWithdrow setWithdrow_type(Integer withdrow_type) {
	    this.withdrow_type = withdrow_type;
	    return this;
	}
	
	/**
	 * set字段 withdrow_update_time字段
	 * @param withdrow_update_time set的字段
	 * @return this
	 */
	public UserWithdrow setWithdrow_update_time(Date withdrow_update_time) {
	    this.withdrow_update_time = withdrow_update_time;
	    return this;
	}
	
	
	
	/**
	 * get字段 withdrow_id字段
	 * @return withdrow_id的值
	 */
	public Integer getWithdrow_id(){
	    return withdrow_id;
	}
	
	/**
	 * get字段 user_id字段
	 * @return user_id的值
	 */
	public Integer getUser_id(){
	    return user_id;
	}
	
	/**
	 * get字段 withdrow_bank_account字段
	 * @return withdrow_bank_account的值
	 */
	public String getWithdrow_bank_account(){
	    return withdrow_bank_account;
	}
	
	/**
	 * get字段 withdrow_bank_subbranch字段
	 * @return withdrow_bank_subbranch的值
	 */
	public String getWithdrow_bank_subbranch(){
	    return withdrow_bank_subbranch;
	}
	
	/**
	 * get字段 withdrow_create_time字段
	 * @return withdrow_create_time的值
	 */
	public Date getWithdrow_create_time(){
	    return withdrow_create_time;
	}
	
	/**
	 * get字段 withdrow_delete_status字段
	 * @return withdrow_delete_status的值
	 */
	public Integer getWithdrow_delete_status(){
	    return withdrow_delete_status;
	}
	
	/**
	 * get字段 withdrow_delete_time字段
	 * @return withdrow_delete_time的值
	 */
	public Date getWithdrow_delete_time(){
	    return withdrow_delete_time;
	}
	
	/**
	 * get字段 withdrow_name字段
	 * @return withdrow_name的值
	 */
	public String getWithdrow_name(){
	    return withdrow_name;
	}
	
	/**
	 * get字段 withdrow_number字段
	 * @return withdrow_number的值
	 */
	public String getWithdrow_number(){
	    return withdrow_number;
	}
	
	/**
	 * get字段 withdrow_pay_img字段
	 * @return withdrow_pay_img的值
	 */
	public String getWithdrow_pay_img(){
	    return withdrow_pay_img;
	}
	
	/**
	 * get字段 withdrow_status字段
	 * @return withdrow_status的值
	 */
	public Integer getWithdrow_status(){
	    return withdrow_status;
	}
	
	/**
	 * get字段 withdrow_type字段
	 * @return withdrow_type的值
	 */
	public Integer getWithdrow_type(){
	    return withdrow_type;
	}
	
	/**
	 * get字段 withdrow_update_time字段
	 * @return withdrow_update_time的值
	 */
	public Date getWithdrow_update_time(){
	    return withdrow_update_time;
	}
	
}
