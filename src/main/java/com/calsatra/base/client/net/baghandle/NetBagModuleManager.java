/*
 * Builds the registry that maps "name.type" keys to module adapters, and starts the filter,
 * listener, cache, auto-load and task subsystems from one root class. init(Object) must be called
 * first with a Class. It resets the registry, initialises each manager with that class, scans the
 * classes DataSave finds from it, registers each @Module class and starts each @AutoTask bean.
 * When the scan ends it sets the system property that request handlers wait on before they
 * dispatch. The lookup methods then read the registry, and the getters give the request path the
 * filter, listener and cache managers.
 */
package com.calsatra.base.client.net.baghandle;

import com.calsatra.base.Calsatra;
import com.calsatra.base.base.ApplicationContext;
import com.calsatra.base.base.Component;
import com.calsatra.base.client.net.auto.AutoLoadManager;
import com.calsatra.base.client.net.auto.AutoTask;
import com.calsatra.base.client.net.base.ModelInterface;
import com.calsatra.base.client.net.base.ModelManagerInterface;
import com.calsatra.base.client.net.base.Module;
import com.calsatra.base.client.net.base.TaskInterface;
import com.calsatra.base.client.net.cache.CacheMessage;
import com.calsatra.base.client.net.classutil.DataSave;
import com.calsatra.base.client.net.filter.FilterManager;
import com.calsatra.base.client.net.listener.ListenerManager;
import com.calsatra.base.client.net.task.TaskManager;

import java.lang.reflect.Method;
import java.util.HashMap;

@Component
public class NetBagModuleManager implements ModelManagerInterface {

    /**
     * Static, so every instance shares one registry; it stays null until init() runs, and is, del,
     * get and add throw NullPointerException before that.
     */
    private static HashMap<String, ModelInterface> map;
    private FilterManager filterMessage = null;
    private ListenerManager listenerMessage = null;
    private CacheMessage cacheMessage = null;

    private ApplicationContext applicationContext = null;

    /**
     * Empties the earlier registry before replacing it, so modules from a previous scan are
     * dropped.
     */
    public void init() {
        clear();
        map = new HashMap<>();
    }

    public <T> T getModelManager(Class<T> clazz) {
        return applicationContext.getBean(clazz);
    }

    @Override
    public boolean init(Object class_message) {
        // The argument must be a Class; anything else fails this cast with ClassCastException.
        Class<?> clazz = (Class) class_message;
        init();
        TaskManager taskManager = TaskManager.getTaskManager();
        taskManager.init();
        applicationContext = DataSave.context;
        filterMessage = applicationContext.getBean(FilterManager.class);
        filterMessage.init(clazz);
        listenerMessage = applicationContext.getBean(ListenerManager.class);
        listenerMessage.init(clazz);
        cacheMessage = applicationContext.getBean(CacheMessage.class);
        cacheMessage.init(clazz);

        AutoLoadManager autoLoadManager = applicationContext.getBean(AutoLoadManager.class);

        autoLoadManager.init(clazz);

        Iterable<Class<?>> scannedClasses = DataSave.initClassList(clazz);
        for (Class<?> clas : scannedClasses) {

            if (clas.isAnnotationPresent(Module.class)) {
                try {
                    System.out.println("module加载：" + clas.getName());
                    // A failing module registration is rethrown and aborts the whole init, so
                    // system_lock is then not set and waiting requests keep waiting.
                    handleModule(clas);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            }
            if (clas.isAnnotationPresent(AutoTask.class)) {
                TaskInterface task = (TaskInterface) applicationContext.getBean(clas);
                try {
                    // Each auto task is started through its public no-argument init method; a
                    // missing or failing init is only printed, and the task is still added to the
                    // TaskManager.
                    Method m = task.getClass().getMethod("init");
                    m.invoke(task);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                taskManager.add(task);
            }

        }

        // Any non-null value releases requests: NetHandle polls until this property exists, so
        // false also counts as ready.
        System.getProperties().put("system_lock", false);

        return true;
    }

    /**
     * Modules must implement Calsatra; otherwise init fails with a RuntimeException naming the class.
     */
    private void handleModule(Class<?> clas)
            throws InstantiationException, IllegalAccessException, Exception {

        if (Calsatra.class.isAssignableFrom(clas)) {
            Module module = clas.getAnnotation(Module.class);

            // Duplicate keys keep the first class scanned, and a later module with the same name
            // and type is skipped. With name "user" and type "auth" the key is "user.auth", which
            // NetHandle finds for func "user.auth.login".
            if (null == map.get(module.name() + "." + module.type())) {

                ModelInterface model = map.get(module.name() + "." + module.type());
                // The key was just found absent, so this lookup yields null and a new adapter is
                // created.
                if (model == null) {
                    model = new NetBagModule();
                }

                // The adapter's init is found reflectively by its Calsatra parameter; creating the
                // instance needs an accessible no-argument constructor, and any failure propagates
                // and aborts init.
                Method m = model.getClass().getMethod("init", Calsatra.class);
                // The new instance only supplies its class; NetBagModule.init(Calsatra) takes the
                // bean from the context.
                m.invoke(model, clas.newInstance());
                map.put(module.name() + "." + module.type(), model);


            }

        } else {
            throw new RuntimeException("Module  not implements Calsatra of " + clas.getName());

        }
    }


    @Override
    public boolean clear() {
        if (map != null) {
            map.clear();
        }
        return true;
    }

    @Override
    public boolean is(String name) {
        if (map == null) {
            throw new NullPointerException("please run init");
        }
        // An empty registry answers false without a lookup; otherwise a name counts only when it
        // maps to a non-null adapter.
        if (map.isEmpty()) {
            return false;
        }

        return map.get(name) != null;
    }

    @Override
    public ModelInterface del(String name) {
        if (map == null) {
            throw new NullPointerException("please run init");
        }
        return map.remove(name);
    }

    @Override
    public ModelInterface get(String name) {
        if (map == null) {
            throw new NullPointerException("please run init");
        }

        return map.get(name);
    }

    @Override
    public boolean add(String name, ModelInterface model) {
        if (map == null) {
            throw new NullPointerException("please run init");
        }
        return true;
    }

    @Override
    public boolean isInit() {
        return false;
    }

    public FilterManager getFilterMessage() {
        return filterMessage;
    }

    public ListenerManager getListenerMessage() {
        return listenerMessage;
    }

    public CacheMessage getCacheMessage() {
        return cacheMessage;
    }


}
