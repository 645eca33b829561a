/*
 * Scans the classes that DataSave.initClassList returns for a given class, takes each one marked
 * AutoManager from the application context, records it by class name in a static map and calls its
 * init(Object) with that same class. The map is null until init runs, so is, get, del and add
 * throw NullPointerException if called first. invokeFunction reaches this manager's public methods
 * by name, picking one whose parameters accept the argument classes.
 */
package com.calsatra.base.client.net.auto;

import com.calsatra.base.base.ApplicationContext;
import com.calsatra.base.base.Component;
import com.calsatra.base.client.net.base.ManagerInterface;
import com.calsatra.base.client.net.classutil.DataSave;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@Component
public class AutoLoadManager implements ManagerInterface<String, ManagerInterface> {

    /**
     * Static, so every instance shares one registry; it stays null until init() creates it.
     */
    private static ConcurrentHashMap<String, ManagerInterface> map;

    private ApplicationContext applicationContext=null;

    /**
     * Empties the previous map first, so a caller still holding its entrySet view sees it empty,
     * then installs a fresh map.
     */
    public void init() {
        clear();
        map = new ConcurrentHashMap<>();
    }

    public Set<Map.Entry<String, ManagerInterface>> entrySet() {
        return map.entrySet();
    }

    @Override
    public boolean init(Object obj) {
        // The argument must be a Class; any other object fails this cast with ClassCastException
        // before any state changes.
        Class clz=(Class)obj;
        init();
        applicationContext = DataSave.context;

        for (Iterator iterator = DataSave.initClassList(clz).iterator(); iterator.hasNext();) {
            Class<?> clazz = (Class<?>) iterator.next();
            if(clazz.isAnnotationPresent(AutoManager.class)){
                AutoManager autoManager = clazz.getAnnotation(AutoManager.class);
                try {
                    // A failure in the lookup or in the bean's init is printed and the loop moves
                    // on; since the put comes before the init call, a bean whose init throws stays
                    // registered.
                    ManagerInterface bean = (ManagerInterface)applicationContext.getBean(clazz);
                    // The key is the class name, so each manager found keeps its own entry.
                    map.put(clazz.getName(), bean);
                    System.out.println(clazz+"初始化");
                    // Each manager's public init(Object) receives the same class this method was
                    // given.
                    bean.getClass().getMethod("init",Object.class).invoke(bean,clz);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    public boolean clear() {
        if (map != null) {
            map.clear();
        }

        return true;
    }

    @Override
    public boolean is(String key) {
        if (null == map) {
            throw new NullPointerException("please run init");
        }

        return !map.isEmpty() && map.get(key) != null;
    }

    @Override
    public ManagerInterface del(String key) {
        if (null == map) {
            throw new NullPointerException("please run init");
        }

        return map.remove(key);
    }

    @Override
    public ManagerInterface get(String key) {
        if (null == map) {
            throw new NullPointerException("please run init");
        }

        return map.get(key);
    }

    @Override
    public boolean add(String s, ManagerInterface managerInterface) {
        // Only checks that init has run and returns true; the pair is not stored, so entries come
        // from init(Object) alone.
        if (null == map) {
            throw new NullPointerException("please run init");
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object invokeFunction(String fnName, Object... args) throws Exception {

        Method method = null;
        Class<?>[] parameterType = null;

        if (args != null && args.length > 0) {
            parameterType = new Class<?>[args.length];
            for (int i = 0; i < args.length; i++) {
                if (args[i] == null) {
                    parameterType[i] = null;
                } else {
                    parameterType[i] = args[i].getClass();
                }
            }
        }

        if (parameterType == null) {
            // Throws NoSuchMethodException when no public no-argument method of that name exists,
            // unlike the NullPointerException used on the other path.
            method = this.getClass().getMethod(fnName);
        } else {
            nextMethod:
            for (Method me : this.getClass().getMethods()) {
                // 首先检查 fnName 相同
                if (!me.getName().equals(fnName)) {
                    continue;
                }

                // 其次检查 parameterType
                Class<?>[] parameter = me.getParameterTypes();
                // Each candidate starts from the arguments' own classes, not from a primitive that
                // an earlier candidate put in their place.
                for (int i = 0; i < parameterType.length; i++) {
                    parameterType[i] = args[i] == null ? null : args[i].getClass();
                }
                if ((parameter.length == 0) || (parameterType.length != parameter.length)) {
                    continue;
                } else {
                    for (int i = 0; i < parameter.length; i++) {
                        // A null argument matches any parameter. Otherwise an argument whose class
                        // does not fit is unboxed and tried again: an Integer 5 against an int
                        // parameter fails the first test, becomes int.class, then passes.
                        if (parameterType[i] != null && !parameter[i].isAssignableFrom(parameterType[i])) {
                            if (Number.class.isAssignableFrom(parameterType[i])) {
                                if (parameterType[i] == Integer.class) {
                                    parameterType[i] = int.class;
                                } else if (parameterType[i] == Double.class) {
                                    parameterType[i] = double.class;
                                } else if (parameterType[i] == Long.class) {
                                    parameterType[i] = long.class;
                                } else if (parameterType[i] == Float.class) {
                                    parameterType[i] = float.class;
                                } else if (parameterType[i] == Byte.class) {
                                    parameterType[i] = byte.class;
                                }
                            } else {
                                if (parameterType[i] == Character.class) {
                                    parameterType[i] = char.class;
                                } else if (parameterType[i] == Boolean.class) {
                                    parameterType[i] = boolean.class;
                                }
                            }
                            if (!parameter[i].isAssignableFrom(parameterType[i])) {
                                continue nextMethod;
                            }
                        }
                    }
                }

                // The first method found wins; getMethods returns them in no set order, so when
                // two overloads both accept the arguments either may be chosen.
                method = me;
                break;
            }
        }

        if (method == null) {
            throw new NullPointerException(this.getClass().getName() + " not find Method: " + fnName);
        }

        method.setAccessible(true);
        if (parameterType == null) {
            return method.invoke(this);
        } else {
            return method.invoke(this, args);
        }


    }

    @Override
    public boolean isInit() {
        // Always reports false, even after init has filled the map.
        return false;
    }
}
