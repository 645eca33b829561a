/*
 * Filter contract: filter takes a NetBag and returns a NetBag.
 */
package com.calsatra.base.client.net.filter;

import com.calsatra.base.Calsatra;
import com.calsatra.base.client.net.bean.NetBag;

/*
 * 过滤器
 * */
public interface FilterModel extends Calsatra {
    NetBag filter(NetBag msg);
}
