/*
 * Collects CacheModel beans from a class scan into a static map keyed by annotation hash; get, is,
 * del and add throw NullPointerException until init(Object) has created the map. The map is
 * static, so every instance shares, and any init call rebuilds, the same entries.
 */
package com.calsatra.base.client.net.cache;

import com.calsatra.base.base.ApplicationContext;
import com.calsatra.base.base.Component;
import com.calsatra.base.client.net.base.Cache;
import com.calsatra.base.client.net.base.ManagerInterface;
import com.calsatra.base.client.net.classutil.DataSave;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理接口
 */
@Component
public class CacheMessage implements ManagerInterface<String, CacheModel> {

	/**
	 * 储存控制器
	 */
	private static ConcurrentHashMap<String, CacheModel> map = null;

	private ApplicationContext applicationContext = null;

	/**
	 * 初始化数据
	 */
	public void init() {
		// Empties the old shared map before replacing it, so a caller still holding its entrySet
		// sees it cleared rather than stale.
		clear();
		map = new ConcurrentHashMap<>();
	}


	public Set<Map.Entry<String,CacheModel>> entrySet(){
		return map.entrySet();
	}


	@Override
	public boolean init(Object o) {
		Class<?> c = (Class<?>) o;
		init();
		applicationContext = DataSave.context;
		for (Iterator<?> iterator = DataSave.initClassList(c).iterator(); iterator.hasNext();) {
			Class<?> cls = (Class<?>) iterator.next();
			if (cls.isAnnotationPresent(Cache.class)) {
				Cache cache = cls.getAnnotation(Cache.class);
				// The key is the @Cache annotation's hashCode in decimal; an annotation's hash
				// comes from its member values, so two classes with identical value and type get
				// the same key and the later one scanned replaces the earlier. A bean that is not
				// a CacheModel makes the cast throw ClassCastException.
				map.put(cache.hashCode() + "", (CacheModel) applicationContext.getBean(cls));
			}
		}
		return false;
	}

	@Override
	public boolean clear() {
		if (map != null)
			map.clear();
		return true;
	}

	@Override
	public boolean is(String s) {
		if (map == null)
			throw new NullPointerException("please run init");
		// False for an empty map or an absent key.
		return !map.isEmpty() && map.get(s) != null;
	}

	@Override
	public CacheModel del(String s) {
		if (map == null)
			throw new NullPointerException("please run init");
		return map.remove(s);
	}

	@Override
	public CacheModel get(String s) {
		if (map == null)
			throw new NullPointerException("please run init");
		return map.get(s);
	}

	@Override
	public boolean add(String s, CacheModel model) {
		if (map == null)
			throw new NullPointerException("please run init");
		return true;
	}

	@Override
	public boolean isInit() {
		return false;
	}
}
