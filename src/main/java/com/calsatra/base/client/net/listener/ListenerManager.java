/*
 * Builds a registry of listener beans. init(Object) casts its argument to a Class, resets the
 * static map, and reads the class queue through DataSave.initClassList. Each class annotated with
 * @Listener has its ApplicationContext bean stored under the decimal string of the annotation's
 * hashCode. Every ListenerManager instance shares the one static map, and is, get, del and add
 * throw NullPointerException while init has never run.
 */
package com.calsatra.base.client.net.listener;

import com.calsatra.base.base.ApplicationContext;
import com.calsatra.base.base.Component;
import com.calsatra.base.client.net.base.Listener;
import com.calsatra.base.client.net.base.ManagerInterface;
import com.calsatra.base.client.net.classutil.DataSave;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

@Component
public class ListenerManager implements ManagerInterface<String, ListenerModel> {
      private static ConcurrentHashMap<String, ListenerModel> map;
      private ApplicationContext applicationContext=null;

      /**
       * The old map is emptied before being replaced, so any entry set handed out earlier by
       * entrySet ends up empty.
       */
      public void init() {
        clear();
        map = new ConcurrentHashMap<>();
    }
    public  Set<Map.Entry<String, ListenerModel>> entrySet() {
        return map.entrySet();
    }

    @Override
    public boolean init(Object clazzt) {
        Class<?> clazz = (Class<?>) clazzt;

        init();
        applicationContext=DataSave.context;
        final ConcurrentLinkedQueue<Class<?>> classNameList = DataSave.initClassList(clazz);
        for (Class<?> aClass : classNameList) {
            if (aClass.isAnnotationPresent(Listener.class)) {
                System.out.println("监听器：" + aClass.getName());
                final Listener annotation = aClass.getAnnotation(Listener.class);
                // The key comes only from the annotation's member values, so @Listener without
                // members gives "0" every time, and two classes with equal members share a key,
                // with the later one in the queue kept.
                map.put(annotation.hashCode()+"",(ListenerModel)applicationContext.getBean(aClass));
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
    public ListenerModel del(String s) {
        if (map==null)throw new NullPointerException("please run init");
        return map.remove(s);
    }

    @Override
    public boolean isInit() {
        return false;
    }

    @Override
    public ListenerModel get(String s) {
        if (map==null)throw new NullPointerException("please run init");
        return map.get(s);
    }

    @Override
    public boolean add(String s, ListenerModel listenerModel) {
        if (map==null)throw new NullPointerException("please run init");
        return true;
    }
}
