/*
 * Keeps key-to-value entries in a ConcurrentHashMap that init creates on first use; get, add, is,
 * del and clear throw RuntimeException until init has run. Null keys and values cannot be stored,
 * because ConcurrentHashMap rejects them.
 */
package com.calsatra.base.client.net.base;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理接口
 */

public class Manager<K,V> implements ManagerInterface<K, V> {


    /**
     * 储存控制器
     */
    public ConcurrentHashMap<K,V> map = null;

    /**
     * 初始化数据
     */
    @Override
    public boolean init(Object o) {
            if(!isInit()) {
                // Locks on the Manager class itself, so every Manager instance, whatever its type
                // arguments, shares one lock; the inner recheck stops a second map from replacing
                // one that another thread has just created.
                synchronized (Manager.class) {
                    if(!isInit())
                        map = new ConcurrentHashMap<K,V>();
                }
            }
        return false;
    }

    @Override
    public boolean isInit() {
        return map!=null;
    }

    /**
     * 根据路径查找处理类
     */
    @Override
    public V get(K k) {
        if(!isInit())
            throw new RuntimeException("not init");
        return map.get(k);
    }

    /**
     * 添加控制器
     */
    @Override
    public boolean add(K k,V v) {
        if(!isInit())
            throw new RuntimeException("not init");
        // True only when an existing value for k was replaced; adding a new key returns false.
        return map.put(k,v)!=null;
    }

    /**
     * 是否存在
     */
    @Override
    public boolean is(K k) {
        if(!isInit())
            throw new RuntimeException("not init");
        return map.containsKey(k);
    }

    /**
     * 根据路径删除控制器实例
     */
    @Override
    public V del(K k) {
        if(!isInit())
            throw new RuntimeException("not init");
        return map.remove(k);
    }

    /**
     * 清除所有实例
     */
    @Override
    public boolean clear() {
        if(!isInit())
            throw new RuntimeException("not init");
        map.clear();
        return true;
    }
public Set<Map.Entry<K, V>> entrySet(){
        return map.entrySet();
}
}
