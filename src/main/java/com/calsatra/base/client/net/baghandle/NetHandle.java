/*
 * Handles one request NetBag, from HTTP or from a websocket, and returns its serialised result.
 * resolveNetBag runs a fixed pipeline: check func and hash, try a forward, run matching filters,
 * try matching caches, then either run the caller's callbacks on the supplied data or dispatch to
 * the registered module, save the result to the caches and notify matching listeners. Filter,
 * listener and cache lists are chosen per func from their annotation patterns and kept in
 * concurrent maps, so each func's selection is computed once. Main-thread callbacks are posted to
 * the Android main looper while the request thread blocks on a MessageRunnable until they finish.
 */
package com.calsatra.base.client.net.baghandle;

import android.os.Environment;
import android.os.Handler;

import com.calsatra.base.Calsatra;
import com.calsatra.base.base.ApplicationContext;
import com.calsatra.base.base.Autowired;
import com.calsatra.base.base.Component;
import com.calsatra.base.client.net.bagsend.NetCall;
import com.calsatra.base.client.net.bagsend.WSUtil;
import com.calsatra.base.client.net.base.Cache;
import com.calsatra.base.client.net.base.Filter;
import com.calsatra.base.client.net.base.Listener;
import com.calsatra.base.client.net.base.ModelInterface;
import com.calsatra.base.client.net.bean.Message;
import com.calsatra.base.client.net.bean.NetBag;
import com.calsatra.base.client.net.cache.CacheModel;
import com.calsatra.base.client.net.classutil.DataSave;
import com.calsatra.base.client.net.filter.FilterModel;
import com.calsatra.base.client.net.listener.ListenerModel;
import com.calsatra.base.util.Other;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

@Component
public class NetHandle {
    @Autowired
    private Environment env;
    /**
     * Replaces each * in a pattern; the class admits letters, digits, space, dot and underscore,
     * so "user.*" matches "user.get_info" but not "user.a-b".
     */
    static final String MATCH_STR = "[a-z A-Z 0-9 . _]*";

    @Autowired
    private NetBagModuleManager moduleManager = null;

    /**
     * Monitor for the startup wait: only one waiting request polls at a time while the others
     * block on it.
     */
    private final byte[] lock = new byte[0];

    /**
     * Installed on the main thread by MessageRunnable.run, so an uncaught error there still wakes
     * a request thread blocked in call().
     */
    Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            e.printStackTrace();
            // wakes the request waiting on the last main callback, if there is one
            MessageRunnable runnable = messageRunnable;
            if (runnable != null) {
                synchronized (runnable.lock) {
                    runnable.lock.notifyAll();
                }
            }

        }
    };
    Calsatra object = null;
    private NetBagModuleManager manager = null;
    private ApplicationContext applicationContext = null;
    private Handler handler = null;
    private ConcurrentHashMap<String, List<FilterModel>> filterMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, List<ListenerModel>> listenerMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, List<CacheModel>> cacheMap = new ConcurrentHashMap<>();
    /**
     * Carries the cache models chosen by handleAddCache over to saveCache within the same request
     * thread.
     */
    private ThreadLocal<List<CacheModel>> cacheLocal = new ThreadLocal<>();

    public String httpHandle(NetBag bag, NetCall call) {
        // Requests block until NetBagModuleManager.init has set system_lock, checking every 200
        // ms; once any value is present they go on without waiting.
        Object object = System.getProperties().get("system_lock");
        if (object == null) {
            synchronized (lock) {
                while ((object = System.getProperties().get("system_lock")) == null) {
                    System.out.println("等待！！！！！！！！");
                    Other.sleep(200);
                }
            }
        }

        try {
            NetBag result = resolveNetBag(bag, call);
            if (null == result) {
                throw new RuntimeException("" + bag);
            }
            return result.toString();
        } catch (Exception e) {
            // Every failure, a null result included, leaves as a RuntimeException wrapping the
            // cause.
            throw new RuntimeException(e);
        }
    }

    public String wsHandle(NetBag bag) {

        String r = null;
        // A bag without func returns null before the startup wait.
        if (bag.getFunc() == null) {
            return null;
        }
        Object object = System.getProperties().get("system_lock");
        if (object == null) {
            synchronized (lock) {
                while ((object = System.getProperties().get("system_lock")) == null) {
                    System.out.println("等待！！！！！！！！");
                    Other.sleep(200);
                }
            }
        }

        try {
            // Type 3 marks a websocket bag; its NetCall comes from WSUtil by func, and any
            // Throwable yields null instead of a result.
            bag.setType(3);
            bag = resolveNetBag(bag, WSUtil.getWsNetCall(bag.getFunc()));
            if (bag != null) {
                r = bag.toString();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        return r;
    }

    public NetBag resolveNetBag(NetBag bag, NetCall call) throws Exception {
        // Lazy setup runs on each call and throws when the context holds no NetBagModuleManager.
        init();
        if (bag == null) {
            bag = new NetBag();
        }

        // A missing func or hash ends the request with code 503 before any forward, filter or
        // listener runs.
        if (StringUtils.isBlank(bag.getFunc()) || StringUtils.isBlank(bag.getHash())) {
            bag.setCode(503);
            bag.setData(Message.error("参数错误"));
            return bag;
        }
        String server_type = bag.getServer_type();
        if (server_type == null) {
            bag.setServer_type(StringUtils.isBlank("") ? "default" : server_type);
        }
        // Forward and filter results return early with ret_data cleared; they skip the listener
        // step, which covers only the try block below.
        NetBag forward = handleAddForward(bag);
        if (null != forward) {
            forward.setRet_data(null);
            return forward;
        }
        NetBag filtered = handleAddFilter(bag);
        if (null != filtered) {
            filtered.setRet_data(null);

            return filtered;
        }
        // the listeners get the message only once it has been fully produced
        Message m = null;
        try {
            // A cache hit returns before saveCache, and the listeners then get a null message.
            NetBag cached = handleAddCache(bag);
            if (null != cached) {
                return cached;
            }

            // The bag's data becomes a Message; when the caller supplied a callable NetCall, its
            // callbacks replace the module call, the son callback running on this thread and its
            // result feeding the main callback.
            Message data = Message.newBean(Message.class, bag.getData());
            if (call != null && data != null && call.isCall()) {
                if (call.getSon() != null) {
                    NetCall.Call callback = call.getSon();
                    // A callback runs only while its enclosing class is still a bean in the
                    // context; ok handles a SUCCESS message and err any other.
                    if (callback != null && isOwnerAlive(callback)) {

                        if (data.getType() == Message.SUCCESS) {
                            data = callback.ok(data);
                        } else {
                            data = callback.err(data);
                        }
                    }
                }
                if (call.getMain() != null) {
                    NetCall.Call callback = call.getMain();
                    if (callback != null && isOwnerAlive(callback)) {
                        // The main callback runs on the main looper, and this thread blocks in
                        // call() until it finishes and sets a result.
                        // Each request waits on its own runnable; the field only keeps the last.
                        MessageRunnable messageRunnable = new MessageRunnable(callback, data);
                        this.messageRunnable = messageRunnable;
                        handler.post(messageRunnable);
                        data = messageRunnable.call();
                    }
                }
                m = data;
                saveCache(m, bag);
                bag.setCode(200);

                bag.setData(m);
                bag.setRet_data(null);
                return bag;
            }
            // Module keys are "name.type", so func "user.auth.login" first tries "user.auth", then
            // the whole func. A func with no dot gives lastIndexOf -1, substring throws, and the
            // catch answers 503.
            ModelInterface module = moduleManager.get(bag.getFunc().substring(0, bag.getFunc().lastIndexOf(".")));
            if (module == null) {
                module = moduleManager.get(bag.getFunc());
            }

            if (module == null) {
                bag.setCode(503);
                bag.setData(Message.error("参数错误"));
                return bag;
            }
            // Invoked reflectively; an exception from the module reaches the catch, which replaces
            // the data with an error and sets code 503.
            Method runFunc = module.getClass().getMethod("runFunc", bag.getClass());
            m = (Message) runFunc.invoke(module, bag);


            saveCache(m, bag);


            bag.setCode(200);

            bag.setData(m);
            bag.setRet_data(null);
            return bag;
        } catch (Exception e) {
            e.printStackTrace();
            bag.setCode(503);
            bag.setData(Message.error("数据传输错误"));
            return bag;

        } finally {
            // Runs on every exit from the try, cache hits and errors included, with m null when no
            // message was produced.
            handleAddListener(bag, m);
        }
    }


    /**
     * The text before the first $ in an inner or anonymous class name is its enclosing class, e.g.
     * com.x.Page$1 gives com.x.Page. That class and each superclass below Object are tried as bean
     * names in the context. A name without $ makes substring throw and yields false.
     */
    private boolean isOwnerAlive(NetCall.Call callback) {
        try {
            String name = callback.getClass().getName();

            Class<?> clazz = Class.forName(name.substring(0, name.indexOf('$')));
            do {
                if (DataSave.context.getBean(clazz.getName()) != null) {
                    return true;
                }

                clazz = clazz.getSuperclass();
            } while (clazz != Object.class);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return false;

    }

    /**
     * Fills the context and the main-looper handler once; the manager is fetched again on each
     * call while the context exists.
     */
    public void init() {
        if (applicationContext == null) {
            applicationContext = DataSave.context;
        }
        if (applicationContext != null) {
            manager = applicationContext.getBean(NetBagModuleManager.class);
        }
        if (handler == null) {
            handler = new Handler(DataSave.app.getApplicationContext().getMainLooper());
        }
        if (manager == null) {
            throw new RuntimeException("启动错误：" + NetBagModuleManager.class + " 未初始化");
        }

    }

    /**
     * Patterns are tried in order. For REVERSE any match excludes the model and no match includes
     * it; for POSITIVE the first match includes it and no match excludes it; any other type
     * includes it. With value {"user.*"} and REVERSE, func "user.login" is excluded and
     * "shop.list" included.
     */
    private boolean handleFilterModel(String f, FilterModel model) {
        Filter filter = model.getClass().getAnnotation(Filter.class);
        for (String s : filter.value()) {
            String pattern = s.replaceAll("[*]", MATCH_STR);
            boolean match = f.matches(pattern);
            switch (filter.type()) {
                case Filter.REVERSE:
                    if (match) {
                        return false;
                    }
                    break;
                case Filter.POSITIVE:
                    if (match) {
                        return true;
                    }
                    break;
            }
        }
        return filter.type() != Filter.POSITIVE;
    }

    /**
     * Same selection rule as handleFilterModel, read from the Listener annotation.
     */
    private boolean handleListenerModel(String f, ListenerModel model) {
        Listener listener = model.getClass().getAnnotation(Listener.class);
        for (String s : listener.value()) {
            String pattern = s.replaceAll("[*]", MATCH_STR);
            boolean match = f.matches(pattern);
            switch (listener.type()) {
                case Listener.REVERSE:
                    if (match) {
                        return false;
                    }
                    break;
                case Listener.POSITIVE:
                    if (match) {
                        return true;
                    }
                    break;
            }
        }
        return listener.type() != Listener.POSITIVE;
    }

    /**
     * Same selection rule, read from the Cache annotation.
     */
    private boolean handleCacheModel(String f, CacheModel model) {
        Cache cache = model.getClass().getAnnotation(Cache.class);
        for (String s : cache.value()) {
            String pattern = s.replaceAll("[*]", MATCH_STR);
            boolean match = f.matches(pattern);
            switch (cache.type()) {
                case Cache.REVERSE:
                    if (match) {
                        return false;
                    }
                    break;
                case Cache.POSITIVE:
                    if (match) {
                        return true;
                    }
                    break;
            }
        }
        return cache.type() != Cache.POSITIVE;
    }

    /**
     * The per-func list is built once under the map lock with double-checked lookup, and put in
     * the map only when filled, then reused for that func.
     */
    private void handleAddListener(NetBag bag, Message m) {
        List<ListenerModel> listener = listenerMap.get(bag.getFunc());
        if (listener == null) {
            synchronized (listenerMap) {
                listener = listenerMap.get(bag.getFunc());
                if (listener == null) {
                    listener = new LinkedList<>();
                    if (manager.getListenerMessage() != null) {
                        for (Map.Entry<String, ListenerModel> f : manager.getListenerMessage().entrySet()) {
                            if (handleListenerModel(bag.getFunc(), f.getValue())) {
                                listener.add(f.getValue());
                            }
                        }
                        Collections.sort(listener, new Comparator<ListenerModel>() {
                            @Override
                            public int compare(ListenerModel arg0, ListenerModel arg1) {
                                Listener f1 = arg0.getClass().getAnnotation(Listener.class);
                                Listener f2 = arg1.getClass().getAnnotation(Listener.class);

                                // Listeners run in ascending weight, weight 1 before weight 5; an
                                // exception from one listener is printed and the rest still run.
                                return f1.weight() - f2.weight();
                            }
                        });
                    }
                    listenerMap.put(bag.getFunc(), listener);
                }
            }
        }
        for (ListenerModel model : listener) {

            try {
                model.listener(m, bag);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Needs handleAddCache to have set cacheLocal on this thread first; remove() then clears it so
     * the list does not carry over to the thread's next request.
     */
    private void saveCache(Message msg, NetBag bag) {
        List<CacheModel> c = cacheLocal.get();
        for (CacheModel m : c) {
            try {
                m.save(msg, bag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cacheLocal.remove();
    }

    private NetBag handleAddCache(NetBag bag) {

        // Models are selected once per func with double-checked locking on cacheMap, and the list
        // is published only when complete.
        List<CacheModel> list = cacheMap.get(bag.getFunc());
        if (list == null) {
            synchronized (cacheMap) {
                list = cacheMap.get(bag.getFunc());
                if (list == null) {
                    list = new LinkedList<>();
                    if (manager.getCacheMessage() != null) {
                        for (Map.Entry<String, CacheModel> c : manager.getCacheMessage().entrySet()) {
                            if (handleCacheModel(bag.getFunc(), c.getValue())) {
                                list.add(c.getValue());
                            }
                        }

                    }
                    cacheMap.put(bag.getFunc(), list);
                }
            }
        }
        cacheLocal.set(list);
        for (CacheModel m : list) {
            try {
                // The first model whose load returns null ends the request with the bag as it
                // stands; a model that throws is skipped. With no such model the method returns
                // null and dispatch goes on.
                if (m.load(bag) == null) {
                    return bag;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;

    }

    private NetBag handleAddFilter(NetBag bag) {
        List<FilterModel> filters = filterMap.get(bag.getFunc());
        if (filters == null) {
            synchronized (filterMap) {
                filters = filterMap.get(bag.getFunc());
                if (filters == null) {
                    filters = new LinkedList<>();
                    if (manager.getFilterMessage() != null) {
                        for (Map.Entry<String, FilterModel> f : manager.getFilterMessage().entrySet()) {
                            if (handleFilterModel(bag.getFunc(), f.getValue())) {
                                filters.add(f.getValue());
                            }
                        }
                        Collections.sort(filters, new Comparator<FilterModel>() {
                            @Override
                            public int compare(FilterModel arg0, FilterModel arg1) {
                                Filter f1 = arg0.getClass().getAnnotation(Filter.class);
                                Filter f2 = arg1.getClass().getAnnotation(Filter.class);

                                // Filters run in descending weight, the reverse of listeners:
                                // weight 5 before weight 1.
                                return f2.weight() - f1.weight();
                            }
                        });
                    }
                    filterMap.put(bag.getFunc(), filters);
                }
            }
        }
        for (FilterModel model : filters) {
            try {
                // A null from filter stops the request and returns the bag without module
                // dispatch; an exception is printed and the next filter runs.
                if (model.filter(bag) == null) {
                    return bag;
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return null;
    }

    /**
     * 重定向
     */
    private NetBag handleAddForward(NetBag bag) {

        String[] s = bag.getFunc().split("[.]");

        // Only funcs starting with "&forward.insert." are forwarded, to the method named by the
        // last segment on object: "&forward.insert.save" calls save(NetBag).
        if (bag.getFunc().startsWith("&forward.insert.")) {
            Message msg;
            try {
                Method m;

                m = this.object.getClass().getMethod(s[s.length - 1], bag.getClass());

                msg = (Message) m.invoke(object, bag);

            } catch (Exception e) {
                e.printStackTrace();
                // A failure becomes an error Message, yet the bag still gets code 200 like a
                // success.
                msg = Message.error(e.getMessage());
            }
            bag.setCode(200);
            bag.setData(msg);

            return bag;

        }

        return null;
    }

    /**
     * Holds only the latest main-callback runnable, for the uncaught-exception handler to wake.
     */
    MessageRunnable messageRunnable = null;

    /**
     * Passes a main-looper callback's result back to the waiting request thread through its own
     * lock and result field.
     */
    private class MessageRunnable implements Runnable {
        Message ret_msg = null;
        byte[] lock = new byte[0];
        NetCall.Call main;

        Message message;

        public MessageRunnable(NetCall.Call main, Message message) {
            this.main = main;

            this.message = message;

        }

        @Override
        public void run() {

            // Set on the thread running the callback, which is the main looper thread when posted
            // through handler.
            Thread.currentThread().setUncaughtExceptionHandler(uncaughtExceptionHandler);
            try {
                if (message.getType() == Message.SUCCESS) {
                    ret_msg = main.ok(message);
                } else {
                    ret_msg = main.err(message);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                ret_msg = Message.error("处理失败" + throwable.getMessage());
            } finally {

                // Notifies under the lock after ret_msg is set, and puts an error in place of a
                // null callback result, so the waiting call() gets a non-null message.
                synchronized (lock) {
                    lock.notifyAll();
                    if (ret_msg == null) {
                        ret_msg = Message.error("处理失败");
                    }
                }
            }

        }

        /**
         * Waits only while no result is set, so a runnable that finished before call() returns at
         * once; an interrupt is printed and the current ret_msg, possibly null, is returned.
         */
        public Message call() {
            synchronized (lock) {
                try {
                    if (ret_msg == null) {
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return ret_msg;
        }
    }

}
