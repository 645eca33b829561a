/*
 * Keeps one instance per class name in a map. The map is filled by scanning a dex file for public
 * classes marked Component, and their Autowired fields are then filled from the same map. getBean
 * creates and registers a missing Component class on demand through putBean. removeBean also drops
 * Activity entries that are finishing or destroyed. The constructor stores the new context in
 * DataSave.context, so the most recently built context is the one held there.
 */
package com.calsatra.base.base;

import android.app.Activity;

import cn.hutool.core.util.ReflectUtil;

import com.calsatra.base.client.net.classutil.DataSave;

import dalvik.system.DexFile;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

public class ApplicationContext {


    /**
     * Keyed by fully qualified class name; an Autowired field is filled only from the entry keyed
     * by its declared type's name.
     */
    private ConcurrentHashMap<String, Object> hashMap;
    public ApplicationContext(){
        DataSave.context =this;
        hashMap =new ConcurrentHashMap<>();
    }
    /**
     * 这个函数用来管理对象的初始化，掌握对象的生命周期
     */
    public void init(String path,String... packageNames) {
        try {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            int l=packageNames.length;
            DexFile dex = new DexFile(path);
            Enumeration<String> entries = dex.entries();
            String child=null;
            while (entries.hasMoreElements()) {
                child = entries.nextElement();
                // A class whose name contains several of the package names is loaded and
                // instantiated once per match, and the last instance replaces the earlier ones.
                for (int i = 0; i < l; i++)
                    try {
                        if (child.indexOf(packageNames[i]) > -1) {
                            Class<?> clazz = dex.loadClass(child, classLoader);
                            // Modifiers must equal PUBLIC exactly, so public final, abstract or
                            // interface types are skipped; continue only moves on to the next
                            // package name.
                            if (clazz == null||clazz.getModifiers()!= Modifier.PUBLIC) {
                                continue;
                            }
                                            if(clazz.isAnnotationPresent(Component.class)) {
                                System.out.println("加载： name="+clazz.getName() + "   class=" + clazz.getName());
                                Object temp = clazz.newInstance();
                                hashMap.put(clazz.getName(), temp);
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
            }
            dex.close();
            // Wiring runs only after every class is registered, so discovery order does not
            // matter; a field whose type has no entry is set to null.
            for(Entry<String, Object> entry:hashMap.entrySet()){
                Object object=entry.getValue();
                System.out.println("初始化："+object);
                //初始化成员变量
                Field[] fields = ReflectUtil.getFieldsDirectly(object.getClass(), true);
                for(Field field:fields) {
                    if(field.isAnnotationPresent(Autowired.class)) {
                        field.setAccessible(true);
                        System.out.println("name="+field.getName()+" 对象名"+hashMap.get(field.getType().getName()));
                        field.set(object, hashMap.get(field.getType().getName()));
                    }
                }
            }
            System.out.println("木鬼： 初始化完毕");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取指定对象
     */
    public <T> T getBean(Class<T>clazz){
        return  getBean(clazz.getName());
    }

    /**
     * 获取指定对象
     */
    public <T> T getBean(String name){
        Object temp= hashMap.get(name);
        if(temp!=null) {
            return (T) temp;
        }
        // Only classes marked Component are built here; otherwise null is returned.
        try {
            //有些变量没有加入到列表当中，需要单独处理
            Class<?> clazz=Class.forName(name);
            if(clazz.isAnnotationPresent(Component.class)) {
                System.out.println("加载： name="+clazz.getName() + "   class=" + clazz.getName());
                temp = clazz.newInstance();
                putBean(temp);
                return (T) temp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 指定移除某个对象
     */
    public void removeBean(String name){
        hashMap.remove(name);
        clearActivity();
    }

    public void removeBean(Object bean){
        removeBean(bean.getClass().getName());
    }

    /**
     * 加入指定对象
     */
    public void putBean(Object object){
        try {
            // The object is stored before its fields are wired, so a field pointing back to this
            // class finds it through getBean instead of recursing again.
            if(hashMap.get(object.getClass().getName())!=null){
                hashMap.remove(object.getClass().getName());
            }
            hashMap.put(object.getClass().getName(),object);
            for(Field field:object.getClass().getDeclaredFields()){
                if(field.isAnnotationPresent(Autowired.class)){
                    field.setAccessible(true);
                    System.out.println("初始化对象： name="+field.getName()+" 对象名"+field.getType().getName());
                    Object temp=getBean( field.getType().getName());
                    // Unlike init, a field with no resolvable bean keeps its current value.
                    if(temp!=null) {
                        field.set(object, temp);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取全部注册的名字
     */
    public String[]  getBeanDefinitionNames(){
        return  hashMap.keySet().toArray(new String[0]);
    }
    public Class<?> getType(String name) {
        // Throws NullPointerException when no bean has that name.
        return hashMap.get(name).getClass();
    }

    public void clearActivity() {
        // The ConcurrentHashMap iterator allows removal while walking the entries.
        Iterator<Entry<String, Object>> it = hashMap.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Object> entry = it.next();
            if (entry.getValue() instanceof Activity) {
                Activity a = (Activity) entry.getValue();
                if (a.isFinishing() || a.isDestroyed()) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Returns the live map, so changes made by callers affect every later lookup.
     */
    public ConcurrentHashMap<String, Object> getHashMap() {
        return hashMap;
    }
}
