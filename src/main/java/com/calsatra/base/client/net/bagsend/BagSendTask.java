/*
 * Runs as a long-lived task that drains a queue of runnables handed in by add and hands each one
 * to a pool of ten threads. The loop and add share the lock monitor: add enqueues and notifies,
 * and the loop polls and waits while the queue is empty. If the loop thread dies, its
 * uncaught-exception handler or the next add resubmits this task to TaskManager.
 */
package com.calsatra.base.client.net.bagsend;

import com.calsatra.base.base.Component;
import com.calsatra.base.client.net.auto.AutoTask;
import com.calsatra.base.client.net.base.Task;
import com.calsatra.base.client.net.base.TaskInterface;
import com.calsatra.base.client.net.task.TaskManager;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

@Component
@AutoTask
@Task(value = Task.SINGLE, time = 0)
public class BagSendTask implements TaskInterface {

    public static byte[] lock = new byte[0];
    /**
     * Up to ten runnables run at once, so queued sends do not finish in the order they were added.
     */
    ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(10);
    Thread thread = null;

    public void init() {
        System.out.println(BagSendTask.class.getName() + "初始化");
    }


    @Override
    public void run() {

        thread = Thread.currentThread();
        Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                e.printStackTrace();
                // this same task starts again, with the runnables still in its queue
                thread = null;
                TaskManager.getTaskManager().add(BagSendTask.this);
            }
        });

        while (true) {
            try {

                Runnable runnable = null;
                // Polling and waiting under the same monitor that add uses means a notify cannot
                // slip in between an empty poll and the wait.
                synchronized (lock) {
                    runnable = queue.poll();
                    if (runnable == null) {
                        lock.wait();
                        continue;
                    }
                }
                scheduledExecutorService.execute(runnable);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<Runnable>();

    public void add(Runnable runnable) {
        synchronized (lock) {
            queue.add(runnable);
            lock.notifyAll();
            // Before its first run the task is already queued; a worker that died is started again.
            if (thread != null && !thread.isAlive()) {
                TaskManager.getTaskManager().add(this);
            }
        }
    }
}
