/*
 * Single method turning an incoming NetBag into a String result.
 */
package com.calsatra.base.client.net.base;

import com.calsatra.base.client.net.bean.NetBag;

public interface WsHandle {
	String wsHandle(NetBag bag);
}
