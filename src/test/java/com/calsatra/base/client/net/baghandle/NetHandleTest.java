/*
 * Registers three filters and two listeners and traces, for four funcs, which of them run and in
 * what order. The room filters run heavier first, so Heavy (weight 5) comes before Light (weight
 * 2). The REVERSE filter is expected to run only where its pattern does not match. A filter
 * returning null ends the request before anything after it runs. Listeners follow the filters, and
 * the one with weight 4 comes before the one with weight 9.
 */
package com.calsatra.base.client.net.baghandle;

import cn.net.calsatra.chat.android.App;

import com.calsatra.base.client.net.base.Filter;
import com.calsatra.base.client.net.base.Listener;
import com.calsatra.base.client.net.bean.Message;
import com.calsatra.base.client.net.bean.NetBag;
import com.calsatra.base.client.net.classutil.DataSave;
import com.calsatra.base.client.net.filter.FilterManager;
import com.calsatra.base.client.net.filter.FilterModel;
import com.calsatra.base.client.net.listener.ListenerManager;
import com.calsatra.base.client.net.listener.ListenerModel;

import host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetHandleTest {
    /**
     * Shared log of which model ran, in order; it is cleared before each request.
     */
    static final List<String> calls = new ArrayList<>();

    @Filter(value = "room.*", weight = 5)
    public static class Heavy implements FilterModel {
        public NetBag filter(NetBag bag) {
            calls.add("heavy");
            // Returning null for room.stop ends that request, so nothing after Heavy runs.
            return bag.getFunc().equals("room.stop") ? null : bag;
        }
    }

    @Filter(value = "room.*", weight = 2)
    public static class Light implements FilterModel {
        public NetBag filter(NetBag bag) {
            calls.add("light");
            return bag;
        }
    }

    @Filter(value = "room.*", type = Filter.REVERSE, weight = 3)
    public static class Others implements FilterModel {
        public NetBag filter(NetBag bag) {
            calls.add("others");
            return bag;
        }
    }

    @Listener(weight = 9)
    public static class Last implements ListenerModel {
        public void listener(Message msg, NetBag bag) {
            calls.add("last");
        }
    }

    @Listener(value = "room.get", weight = 4)
    public static class First implements ListenerModel {
        public void listener(Message msg, NetBag bag) {
            calls.add("first");
        }
    }

    /**
     * Clears the log, sends one bag through resolveNetBag with no callback, and returns a copy so
     * that the next request's clear cannot change a list still under assertion.
     */
    private static List<String> handle(String func) throws Exception {
        calls.clear();
        DataSave.context.getBean(NetHandle.class).resolveNetBag(new NetBag().setFunc(func).setHash("h").setData(Message.ok()), null);
        return new ArrayList<>(calls);
    }

    @Test
    public void filtersRunByWeightOnMatchingFuncsAndANullEndsTheRequest() throws Exception {
        assertTrue(Host.until(() -> App.app != null, 20000));
        // The models go into the context first; both managers are then initialised with this
        // class.
        for (Object model : new Object[]{new Heavy(), new Light(), new Others(), new Last(), new First()}) {
            DataSave.context.putBean(model);
        }
        DataSave.context.getBean(FilterManager.class).init(NetHandleTest.class);
        DataSave.context.getBean(ListenerManager.class).init(NetHandleTest.class);

        // room.get runs both room filters, heavier first, then the listener bound to room.get
        // before the unbound one. Others is skipped because its pattern matches.
        assertEquals(Arrays.asList("heavy", "light", "first", "last"), handle("room.get"));
        assertEquals(Arrays.asList("heavy"), handle("room.stop"));
        // user.get matches no room pattern, so only the REVERSE filter runs, and only the unbound
        // listener follows.
        assertEquals(Arrays.asList("others", "last"), handle("user.get"));
        // The test expects room.a-b not to match room.*, so the REVERSE filter runs and no
        // listener runs at all.
        assertEquals(Arrays.asList("others"), handle("room.a-b"));
    }
}
