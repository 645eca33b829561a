/*
 * Wraps a Calsatra bean so a dispatcher can call one of its methods by the last segment of a
 * NetBag's func. init(Calsatra) must run before runFunc, because it takes the bean from the shared
 * application context that runFunc then calls reflectively.
 */
package com.calsatra.base.client.net.baghandle;

import com.calsatra.base.Calsatra;
import com.calsatra.base.base.ApplicationContext;
import com.calsatra.base.client.net.base.ModelInterface;
import com.calsatra.base.client.net.bean.Message;
import com.calsatra.base.client.net.bean.NetBag;
import com.calsatra.base.client.net.classutil.DataSave;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Adapts one Calsatra bean to ModelInterface so the manager can dispatch a NetBag by name; start,
 * stop and isrun do nothing here.
 */
public class NetBagModule implements ModelInterface {

    private ApplicationContext applicationContext = null;
    Calsatra object = null;

    @Override
    public void init() {
        if (applicationContext == null) {
            applicationContext = DataSave.context;
        }
    }

    /**
     * Only the argument's class is used; the stored object is the context's bean for that class,
     * so the context must already hold one.
     */
    public void init(Calsatra object) {
        init();
        this.object = applicationContext.getBean(object.getClass());
    }

    public Message runFunc(NetBag bag) throws IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        // Splitting on a literal dot takes the method name from the last segment: func
        // "shop.order.create" calls create(NetBag) on the bean.
        String[] s = bag.getFunc().split(
                "[.]");
        Method m;
        try {
            // getMethod finds only public methods whose one parameter is exactly the bag's runtime
            // class; a missing method, or a failure inside it, comes out as a RuntimeException.
            m = this.object.getClass().getMethod(s[s.length - 1], bag.getClass());

            return (Message) m.invoke(object, bag);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public boolean isrun() {

        return false;
    }

}
