/*
 * Cache bean contract: load maps a NetBag to a NetBag; save takes a Message and NetBag.
 */
package com.calsatra.base.client.net.cache;

import com.calsatra.base.Calsatra;
import com.calsatra.base.client.net.bean.Message;
import com.calsatra.base.client.net.bean.NetBag;

public interface CacheModel extends Calsatra {

    NetBag load(NetBag bag);

    void save(Message message,NetBag bag);

}
