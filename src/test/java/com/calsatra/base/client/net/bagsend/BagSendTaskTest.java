/*
 * Checks that a BagSendTask whose worker thread has already finished still runs a newly added job
 * within 10 seconds. TaskManager is started first.
 */
package com.calsatra.base.client.net.bagsend;

import com.calsatra.base.client.net.task.TaskManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class BagSendTaskTest {
    @Test
    public void aTaskWhoseWorkerDiedStartsAgainWithItsQueue() throws Exception {
        TaskManager.getTaskManager().init();
        BagSendTask task = new BagSendTask();
        Thread dead = new Thread(() -> {
        });
        dead.start();
        dead.join();
        // The field now holds a thread that has run to its end, as if the worker had died.
        task.thread = dead;
        CountDownLatch ran = new CountDownLatch(1);
        task.add(ran::countDown);
        assertTrue(ran.await(10, TimeUnit.SECONDS));
    }
}
