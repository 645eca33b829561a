/*
 * Fires 40 requests at NetHandle at once, each with its own NetCall callback. Every request must
 * get back the answer that its own callback made, and the race filter must see every request. It
 * then checks that a forward with no target is answered with an error. Finally it calls the
 * uncaught-exception handler on the current thread, which must not throw. The static counter is
 * shared between the test and the filter.
 */
package com.calsatra.base.client.net.baghandle;

import cn.net.calsatra.chat.android.App;

import com.calsatra.base.client.net.bagsend.NetCall;
import com.calsatra.base.client.net.base.Filter;
import com.calsatra.base.client.net.bean.Message;
import com.calsatra.base.client.net.bean.NetBag;
import com.calsatra.base.client.net.classutil.DataSave;
import com.calsatra.base.client.net.filter.FilterManager;
import com.calsatra.base.client.net.filter.FilterModel;

import host.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainCallbackTest {
    /**
     * Incremented from many request threads at once, hence atomic.
     */
    static final AtomicInteger filtered = new AtomicInteger();

    /**
     * Its pattern covers race.get, as the final count of 40 shows.
     */
    @Filter("race.*")
    public static class Counting implements FilterModel {
        public NetBag filter(NetBag bag) {
            filtered.incrementAndGet();
            return bag;
        }
    }

    @Test
    public void concurrentRequestsEachGetTheirOwnAnswerAndFilters() throws Exception {
        // Goes on only if Host.until reports App.app set within 20000 ms.
        assertTrue(Host.until(() -> App.app != null, 20000));
        // callbacks declared in this class count as the app's
        DataSave.context.putBean(this);
        DataSave.context.putBean(new Counting());
        DataSave.context.getBean(FilterManager.class).init(MainCallbackTest.class);
        NetHandle handle = DataSave.context.getBean(NetHandle.class);

        int requests = 40;
        // One latch holds every worker until all 40 are submitted, so the requests overlap instead
        // of running one after another.
        CountDownLatch start = new CountDownLatch(1);
        // One thread per request, so no request waits for a free worker.
        ExecutorService pool = Executors.newFixedThreadPool(requests);
        List<Future<Object>> answers = new ArrayList<>();
        for (int i = 0; i < requests; i++) {
            String name = "r" + i;
            answers.add(pool.submit(() -> {
                start.await();
                // Each ok callback answers with its own name, so a reply routed to the wrong
                // request would show another r-number.
                NetCall call = new NetCall().main(new NetCall.Call() {
                    public Message ok(Message message) {
                        return Message.ok(name);
                    }

                    public Message err(Message message) {
                        return message;
                    }
                });
                // The hash is set to the request's name so each request is distinct. The resolved
                // bag's data is a Message whose getDate holds the callback's answer.
                return ((Message) handle.resolveNetBag(new NetBag().setFunc("race.get").setHash(name).setData(Message.ok()), call).getData()).getDate();
            }));
        }
        start.countDown();
        // Waits for every future, so get below returns at once.
        assertTrue(Host.until(() -> answers.stream().allMatch(Future::isDone), 20000));
        for (int i = 0; i < requests; i++) assertEquals("r" + i, answers.get(i).get());
        // Every request passed the filter exactly once, 40 in all.
        assertEquals(requests, filtered.get());

        // a forward with no target is answered with an error
        NetBag forwarded = handle.resolveNetBag(new NetBag().setFunc("&forward.insert.copy").setHash("f").setData(Message.ok()), null);
        // Message.error("") is built only for its type code.
        assertEquals(Message.error("").getType(), ((Message) forwarded.getData()).getType());
        // the main thread's handler of uncaught errors wakes the waiting request without failing itself
        handle.uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), new RuntimeException("on the main thread"));
    }
}
