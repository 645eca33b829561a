/*
 * Turns compiled-class locations into loaded Class objects, either by walking a directory tree or
 * by enumerating the entries of a jar. Each method builds a dotted name by swapping separators for
 * dots, dropping the ".class" extension and cutting everything through a "classes" segment, then
 * loads it. A name that fails to load is printed and skipped. The directory walk uses
 * Class.forName, the two-argument jar scan uses the thread's context class loader, and the
 * three-argument one uses the loader it is given and keeps each class once.
 */
package com.calsatra.base.client.net.classutil;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ClassTool {


    /**
     * Recurses into every subdirectory and adds its result to this call's list, so the returned
     * list covers the whole tree under file; each name is printed before it is loaded.
     */
    @SuppressWarnings({"unused", "rawtypes"})
    public static List<Class<?>> getClassNameByFile(File file, List<Class<?>> classList, String filePath) {
        List<Class<?>> classes = new ArrayList<>();
        File[] childFiles = file.listFiles();
        for (File childFile : childFiles) {
            if (childFile.isDirectory()) {
                classes.addAll(getClassNameByFile(childFile, classes, filePath));
            } else {
                String childFilePath = childFile.getPath();

                if (childFilePath.endsWith(".class")) {
                    // Keeps only the part after "classes" and the separator, before the extension,
                    // so ".../classes/a/b/C.class" gives "a.b.C"; a path without it yields indexOf
                    // -1 plus 8, which cuts off its first seven characters.
                    childFilePath = childFilePath.substring(childFilePath.indexOf("classes" + File.separator) + 8,
                            childFilePath.lastIndexOf("."));
                    childFilePath = childFilePath.replace(File.separator, ".");
                    try {
                        System.out.println(childFilePath);
                        // Class.forName initializes the class, so static initializers run during
                        // the scan.
                        classes.add(Class.forName(childFilePath));

                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return classes;

    }

    /**
     * Expects a jar URL path such as "file:/app/x.jar!/com/a/B.class". The text from the first "/"
     * before "!" is the jar file ("/app/x.jar"). The text after "!", without its leading slash
     * and, when it names a class file, without its last segment, is the package prefix ("com/a").
     */
    @SuppressWarnings({"unused", "rawtypes"})
    public static List<Class<?>> getClassNameByJar(String jarPath, String filePath) {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        String[] jarInfo = jarPath.split("!");
        String jarFilePath = jarInfo[0].substring(jarInfo[0].indexOf("/"));
        String packagePath = jarInfo[1].substring(1);
        if (packagePath.endsWith(".class"))
            packagePath = packagePath.substring(0, packagePath.lastIndexOf("/"));
        // A failure opening or reading the jar is printed, and the classes gathered so far are
        // returned.
        try (JarFile jarFile = new JarFile(jarFilePath)) {
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry jarEntry = entries.nextElement();
                String entryName = jarEntry.getName();

                if (entryName.endsWith(".class")) {
                    System.out.println(entryName);
                    // A plain prefix test on the slash form, so "com/a" also admits
                    // "com/a/b/D.class" and "com/ab/E.class".
                    if (entryName.startsWith(packagePath)) {
                        // Replacing "/" with "." keeps the length, so the last-dot index taken
                        // from the original name still marks ".class": "com/a/C.class" becomes
                        // "com.a.C".
                        entryName = entryName.replace("/", ".").substring(0, entryName.lastIndexOf("."));
                        int indexOf = entryName.indexOf("classes.");
                        if (indexOf > -1)
                            entryName = entryName.substring(indexOf + 8);
                        try {
                        	
                        	 System.out.println(entryName);

                            // ClassLoader.loadClass does not initialize the class, unlike the
                            // Class.forName call in the directory walk.
                            classes.add(Thread.currentThread().getContextClassLoader().loadClass(entryName));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return classes;
    }

    /**
     * @Description 运行环境是java jar
     * @param jarPath : jar包路径
     * @param filePath: 所需文件包路径
     * @param classLoader 类加载器
     */
    public static List<Class<?>> getClassNameByJar(String jarPath, String filePath, ClassLoader classLoader) {
        /* 已加载的类（用作去重集合） */
        ConcurrentHashMap<Class<?>, Boolean> classHashMap = new ConcurrentHashMap<>();
        String[] jarInfo = jarPath.split("!");
        // Starts the jar path at the first "/", or at the first "\" when there is none, so
        // "file:/app/x.jar!/..." gives "/app/x.jar".
        String jarFilePath = jarInfo[0].substring(jarInfo[0].indexOf("/") == -1 ? jarInfo[0].indexOf("\\") : jarInfo[0].indexOf("/"));
        String packagePath = null;
        if (jarInfo.length != 1) {
            packagePath = jarInfo[1].substring(1);
        }
        try (JarFile jarFile = new JarFile(jarFilePath)) {
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry jarEntry = entries.nextElement();
                String entryName = jarEntry.getName();
                if (entryName.endsWith(".class")) {
                    // filePath is searched for anywhere in the slash-separated entry name, and the
                    // name is cut from there: filePath "com/a" turns "lib/com/a/B.class" into
                    // "com/a/B.class" and then "com.a.B".
                    int indexOf = entryName.indexOf(filePath);
                    if (indexOf >= 0) {
                        entryName = entryName.substring(indexOf);
                        entryName = entryName.replace("/", ".");
                        entryName = entryName.substring(0, entryName.lastIndexOf("."));
                        int classesIndex = entryName.indexOf("classes.");
                        if (classesIndex > -1)
                            entryName = entryName.substring(classesIndex + 8);
                        try {
                            Class<?> loadClass = classLoader.loadClass(entryName);

                            // 每个类只记录一次
                            if (classHashMap.get(loadClass) == null) {
                                classHashMap.put(loadClass, true);
                            }
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list follows the map's iteration order, not the order of entries in the jar.
        return new ArrayList<>(classHashMap.keySet());
    }


}
