/*
 * Holds process-wide state for the managers: the Application, its ApplicationContext and a cached
 * queue of component classes. initClassList fills the queue from the context's bean definitions
 * the first time it sees a given class and returns the existing queue afterwards, so context must
 * be set before the first call. handle instead scans the classpath location of a class through
 * ClassTool.
 */
package com.calsatra.base.client.net.classutil;

import android.app.Application;

import com.calsatra.base.base.ApplicationContext;

import java.io.File;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DataSave {
   public static ConcurrentLinkedQueue<Class<?>> CLASS_LIST;
   public static ConcurrentHashMap<Class<?>, Boolean> map = new ConcurrentHashMap<>();
   public static Application app;
   public static ApplicationContext context;
   
   public static ConcurrentLinkedQueue<Class<?>> initClassList(Class<?> clazz) {
       // A later call with a different class replaces CLASS_LIST with a new queue, and earlier
       // callers keep the old one.
       if (map.get(clazz) != null) return CLASS_LIST;
       // 注册组件清单缓存
       map.put(clazz, true);
       // 存储类
       CLASS_LIST = new ConcurrentLinkedQueue<>();
       final ApplicationContext applicationContext = DataSave.context;
       for (String beanName : applicationContext.getBeanDefinitionNames()) {
           CLASS_LIST.add(applicationContext.getType(beanName));
       }
       return CLASS_LIST;
   }

	public static ConcurrentLinkedQueue<Class<?>> handle(Class<?> clazz) {

		// Protocols other than "file" and "jar" leave the returned queue empty.
		final URL url = clazz.getClassLoader().getResource(clazz.getName().replaceAll("[.]", "/") + ".class");
		String protocol = url.getProtocol();
		ConcurrentLinkedQueue<Class<?>> classList = new ConcurrentLinkedQueue<>();
		// 判断是文件，还是jar包
		if (protocol.equals("file")) {
			File file = new File(url.getPath());
			classList.addAll(ClassTool.getClassNameByFile(file.getParentFile(), null, clazz.getName()));
		} else if (protocol.equals("jar")) {
			classList.addAll(ClassTool.getClassNameByJar(url.getPath(), clazz.getName()));
		}
		return classList;

	}

}
