/*
 * Builds a registry of filter beans. init(Object) casts its argument to a Class, empties and
 * recreates the static map, and fetches the class queue through DataSave.initClassList. For each
 * class carrying @Filter it stores the ApplicationContext bean under the string form of the
 * annotation's hashCode. Because the map is static, all FilterManager instances share it; is, get,
 * del and add throw NullPointerException until init has created it.
 */
package com.calsatra.base.client.net.filter;

import com.calsatra.base.base.ApplicationContext;
import com.calsatra.base.base.Component;
import com.calsatra.base.client.net.base.Filter;
import com.calsatra.base.client.net.base.ManagerInterface;
import com.calsatra.base.client.net.classutil.DataSave;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

@Component
public class FilterManager implements ManagerInterface<String, FilterModel> {
    private static ConcurrentHashMap<String, FilterModel> map;
    private ApplicationContext applicationContext=null;

    public FilterManager() {
    }
    /**
     * Clearing before reassigning also empties the old map, so entry sets that entrySet returned
     * earlier become empty.
     */
    public void init() {
        clear();
        map = new ConcurrentHashMap<>();
    }
    public  Set<Map.Entry<String, FilterModel>> entrySet() {
        return map.entrySet();
    }

    @Override
    public boolean init(Object obj) {
        Class<?> clazz = (Class<?>) obj;

        init();
        applicationContext=DataSave.context;
        final ConcurrentLinkedQueue<Class<?>> classNameList = DataSave.initClassList(clazz);
        for (Class<?> aClass : classNameList) {
            if (aClass.isAnnotationPresent(Filter.class)) {
                System.out.println("过滤器：" + aClass.getName());
                final Filter annotation = aClass.getAnnotation(Filter.class);
                // Annotation.hashCode depends only on member values. A @Filter without members
                // therefore always yields key "0", and classes with equal members overwrite one
                // another, leaving the last in queue order.
                map.put(annotation.hashCode()+"",(FilterModel)applicationContext.getBean(aClass));
            }
        }

        return false;
    }

    @Override
    public boolean clear() {
        if (map!=null)map.clear();
        return true;
    }

    @Override
    public boolean is(String s) {
        if (map==null)throw new NullPointerException("please run init");
      return !map.isEmpty()&&map.get(s)!=null;
    }

    @Override
    public FilterModel del(String s) {
        if (map==null)throw new NullPointerException("please run init");
        return map.remove(s);
    }

    @Override
    public boolean isInit() {
        return false;
    }

    @Override
    public FilterModel get(String s) {
        if (map==null)throw new NullPointerException("please run init");
        return map.get(s);
    }

    @Override
    public boolean add(String s, FilterModel filterModel) {
        if (map==null)throw new NullPointerException("please run init");
        return true;
    }
}
