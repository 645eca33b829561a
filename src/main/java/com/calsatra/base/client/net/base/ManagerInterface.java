/*
 * Contract for a keyed registry: init prepares storage from an argument, then get, add, is, del
 * and clear work on it, and isInit reports whether storage exists.
 */
package com.calsatra.base.client.net.base;

import com.calsatra.base.Calsatra;

/**
 * 管理接口
 */

public interface ManagerInterface<K,V> extends Calsatra {

    /**
     * 初始化数据
     */
    boolean init(Object o);

    /**
     * 根据路径查找处理类
     */
    V get(K k);

    /**
     * 添加控制器
     */
    boolean add(K k ,V v);

    /**
     * 是否存在
     */
    boolean is(K k);

    /**
     * 根据路径删除控制器
     */
    V del(K k);

    /**
     * 清除所有实例
     */
    boolean clear();

    boolean isInit();

}
