/*
 * Checks TaskManager's scheduling. One-shot tasks run in due order whatever order they were added
 * in, and a CYCLE task repeats. stop ends the thread named outTimeThread even with an empty queue.
 * add refuses a class without @Task and refuses the same instance twice. All tests share the
 * singleton manager and the static runs list.
 */
package com.calsatra.base.client.net.task;

import com.calsatra.base.client.net.base.Task;
import com.calsatra.base.client.net.base.TaskInterface;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class TaskManagerTest {
    /**
     * Written from task threads and read by the test thread; CopyOnWriteArrayList allows both at
     * once.
     */
    static final List<String> runs = new CopyOnWriteArrayList<>();

    @Task(time = 1500)
    public static class Late implements TaskInterface {
        public void run() {
            runs.add("late");
        }
    }

    @Task(time = 100)
    public static class Early implements TaskInterface {
        public void run() {
            runs.add("early");
        }
    }

    /**
     * A CYCLE task with time 50 and blank 100; the test expects at least four runs within 2300 ms.
     */
    @Task(value = Task.CYCLE, time = 50, blank = 100)
    public static class Tick implements TaskInterface {
        public void run() {
            runs.add("tick");
        }
    }

    /**
     * Due only after 5000 ms, so it is still queued when added a second time.
     */
    @Task(time = 5000)
    public static class Waiting implements TaskInterface {
        public void run() {
        }
    }

    public static class Unmarked implements TaskInterface {
        public void run() {
        }
    }

    @Test
    public void tasksRunWhenDueAndCyclesRepeat() throws Exception {
        TaskManager manager = TaskManager.getTaskManager();
        manager.init();
        // Late is added before Early, yet early must be logged first.
        manager.add(new Late());
        manager.add(new Early());
        manager.add(new Tick());
        // a task's own thread may take up to 500 ms to pick it up
        Thread.sleep(2300);
        List<String> once = runs.stream().filter(run -> !run.equals("tick")).collect(java.util.stream.Collectors.toList());
        assertEquals(Arrays.asList("early", "late"), once);
        assertTrue(runs.stream().filter(run -> run.equals("tick")).count() >= 4);
    }

    @Test
    public void stopEndsTheSchedulerAlsoWithNothingQueued() throws Exception {
        TaskManager manager = TaskManager.getTaskManager();
        for (int round = 0; round < 2; round++) {
            // the second round's scheduler is new, with nothing queued
            manager.init();
            // Finds the live scheduler by its thread name; get throws if none is running.
            Thread scheduler = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("outTimeThread") && t.isAlive()).findFirst().get();
            manager.stop();
            scheduler.join(5000);
            assertFalse(scheduler.isAlive());
        }
        // Leaves a running scheduler for the other tests on the singleton.
        manager.init();
    }

    @Test
    public void aTaskMustBeMarkedAndQueuedOnlyOnce() {
        TaskManager manager = TaskManager.getTaskManager();
        manager.init();
        try {
            manager.add(new Unmarked());
            fail();
        } catch (NullPointerException e) {
            assertEquals("未添加注解@Task", e.getMessage());
        }
        Waiting waiting = new Waiting();
        manager.add(waiting);
        try {
            manager.add(waiting);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().startsWith("反复运行的相同任务"));
        }
    }
}
