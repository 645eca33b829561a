/*
 * Holds one user record as a JsonBean that is also Serializable, with eleven fields set through
 * chained setters and read through plain getters. Each setter stores its argument and returns
 * this, so a record can be built in one expression; nothing is validated, so any field may stay
 * null.
 */
package com.calsatra.base.client.bean;

import com.calsatra.base.bean.JsonBean;

import java.io.Serializable;
import java.math.BigInteger;
import java.time.LocalDateTime;

public class UserInfoBean extends JsonBean implements Serializable {

    /**
     * Fixed at 1 so that instances serialized earlier still deserialize; changing it makes Java
     * serialization reject those stored forms.
     */
    private static final long serialVersionUID = 1L;

    private java.time.LocalDateTime create_time;

    private String email;

    private BigInteger id;

    private BigInteger ip;

    private String name;

    private String phone;

    private String pwd;

    private Integer state;

    private String token;

    private String uid;

    private java.time.LocalDateTime update_time;

    /**
     * Returns this rather than void, so calls chain, for example new
     * UserInfoBean().setId(BigInteger.ONE).setState(1).
     */
    public UserInfoBean setCreate_time(LocalDateTime create_time) {
        this.create_time = create_time;
        return this;
    }

    public UserInfoBean setEmail(String email) {
        this.email = email;
        return this;
    }

    public UserInfoBean setId(BigInteger id) {
        this.id = id;
        return this;
    }

    public UserInfoBean setIp(BigInteger ip) {
        this.ip = ip;
        return this;
    }

    public UserInfoBean setName(String name) {
        this.name = name;
        return this;
    }

    public UserInfoBean setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public UserInfoBean setPwd(String pwd) {
        this.pwd = pwd;
        return this;
    }

    public UserInfoBean setState(Integer state) {
        this.state = state;
        return this;
    }

    public UserInfoBean setToken(String token) {
        this.token = token;
        return this;
    }

    public UserInfoBean setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public UserInfoBean setUpdate_time(LocalDateTime update_time) {
        this.update_time = update_time;
        return this;
    }

    /**
     * Getters hand back the stored references; BigInteger, String and LocalDateTime are immutable,
     * so a caller cannot change the bean through them.
     */
    public BigInteger getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public BigInteger getIp() {
        return ip;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getPwd() {
        return pwd;
    }

    public LocalDateTime getCreate_time() {
        return create_time;
    }

    public LocalDateTime getUpdate_time() {
        return update_time;
    }

    /**
     * Returns the boxed Integer, which is null until setState is called; unboxing it to int would
     * then throw NullPointerException.
     */
    public Integer getState() {
        return state;
    }
}
