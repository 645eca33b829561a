package com.calsatra.base.client.net.bean;

import com.alibaba.fastjson.JSONObject;
import com.calsatra.base.bean.JsonBean;

import java.util.Map;

/**
 * 用来返回错误之类的信息的
 */
public class Message extends JsonBean {
	private static final long serialVersionUID = -4374299159671270375L;
	/**
	 * The default success text put in extra.
	 */
	public static final String MSG = "操作成功";
	public static final String FAIL = "操作失败";
	public static final int SUCCESS = 200;
	public static final int PROCESSING = 202;
	/**
	 * 用户退出
	 */
	public static final int LOGOUT = 201;

	public static final int ERROR = 503;
	private int type;
	private String msg;
	private String extra;
	/**
	 * Holds the payload; the getter and setter keep the name date.
	 */
	private Object date;

	/**
	 *
	 * @param date
	 *            数据
	 * @return this
	 */
	public Message setDate(Object date) {
		this.date = date;
		return this;
	}

	/**
	 * 127.0.0.1 (超链)
	 * 
	 * @param extra
	 *            延申内容
	 * @return this
	 */
	public Message setExtra(String extra) {
		this.extra = extra;
		return this;
	}

	/**
	 * 返回的信息
	 * 
	 * @param msg
	 *            信息
	 * @return this
	 */
	public Message setMsg(String msg) {
		this.msg = msg;
		return this;
	}

	/**
	 * 信息类型提示
	 * 
	 * @param type
	 *            类型
	 * @return this
	 */
	public Message setType(int type) {
		this.type = type;
		return this;
	}

	/**
	 * 返回ok
	 * 
	 * @return Message返回实体类
	 */
	public static Message ok() {
		Message message = new Message();
		// msg and extra both carry success text here, unlike ok(data, msg) where msg is the
		// caller's.
		message.setMsg("成功").setType(SUCCESS).setExtra(MSG);
		return message;
	}

	public static Message processing(String msg) {
		Message message = new Message();
		message.setMsg("消息处理中").setType(PROCESSING).setExtra(msg);
		return message;
	}

	/**
	 * 返回ok 携带数据
	 * 
	 * @param data
	 *            数据
	 * @return Message返回实体类
	 */
	public static Message ok(Object data, String msg) {

		Message message = new Message();
		// A null payload leaves date null; JsonBean and Map payloads are converted to JSON before
		// storing.
		if (data != null)
			if (data instanceof JsonBean) {
				message.setDate(((JsonBean) data).toJson());
			} else if (data instanceof Map) {
				message.setDate(JSONObject.toJSON(data));
			} else {
				message.setDate(data);
			}
		message.setType(SUCCESS).setMsg(msg).setExtra(MSG);
		return message;
	}

	/**
	 * 返回ok 携带数据
	 * 
	 * @param data
	 *            数据
	 * @return Message返回实体类
	 */
	public static Message ok(Object data) {
		// msg stays null in the result.
		return ok(data, null);
	}

	/**
	 * 返回错误
	 * 
	 * @param msg
	 *            错误消息
	 * @return Message返回实体类
	 */
	public static Message error(String msg) {
		Message message = new Message();
		message.setType(ERROR).setExtra(FAIL).setMsg(msg);
		return message;
	}

	public static Message logout() {
		Message message = new Message();
		// No msg is set; the explanation goes in extra.
		message.setType(LOGOUT).setExtra("session发生变化，已登出");
		return message;
	}

	/**
	 * 获取信息类型
	 */
	public int getType() {
		return type;
	}

	/**
	 * 获取携带的消息
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * 获取延申内容
	 */
	public String getExtra() {
		return extra;
	}

	/**
	 * 获取数据
	 */
	public Object getDate() {
		return date;
	}
}
