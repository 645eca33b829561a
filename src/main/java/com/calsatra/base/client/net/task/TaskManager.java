/*
 * Schedules TaskInterface objects annotated with @Task by due time and runs them on worker
 * threads, one worker per task class. add fills @Autowired fields, wraps the task with an absolute
 * deadline and hands it to the single scheduler thread. The scheduler's TaskQueue keeps entries
 * sorted by deadline at indices 1..size. The scheduler waits on the queue's monitor until the head
 * is due, removes it and passes it to TaskThread, so tasks of one class run one after another.
 * CYCLE tasks are queued again with a new deadline; init must run before add or remove.
 */
package com.calsatra.base.client.net.task;

import com.calsatra.base.Calsatra;
import com.calsatra.base.base.ApplicationContext;
import com.calsatra.base.base.Autowired;
import com.calsatra.base.base.Component;
import com.calsatra.base.client.net.base.Task;
import com.calsatra.base.client.net.base.TaskInterface;
import com.calsatra.base.client.net.classutil.DataSave;
import com.calsatra.base.util.Other;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 任务运行管理器
 */

public class TaskManager implements Calsatra {

	private static TaskManager taskManager;
    /**
     * Lazily creates one shared instance on first call; init must still be called on it to start
     * the scheduler.
     */
    public static final TaskManager getTaskManager() {
        if (taskManager == null) {
            taskManager = new TaskManager();
        }
        return taskManager;
    }
	// 任务运行线程
	private static TaskRunThread outTimeThread;
	/*按任务类型保存的执行线程*/
	private static final ConcurrentHashMap<Class<? extends TaskInterface>, TaskThread> taskThreads = new ConcurrentHashMap<>();
	/**依赖注入字段缓存**/
	private static ConcurrentHashMap<Class<? extends TaskInterface>,Field[]> autowiredFields=new ConcurrentHashMap<>();
	private volatile boolean isrun = true;
	
	private ApplicationContext applicationContext=null;
	public void stop() {
		this.isrun = false;
		// wakes the scheduler, so that it sees the flag at once
		if (outTimeThread != null) {
			synchronized (outTimeThread.outTimeQueue) {
				outTimeThread.outTimeQueue.notifyAll();
			}
		}
	}

	public void init() {
		// A new scheduler starts only when none exists or the previous one has ended; isrun is
		// reset so that it does not leave its loop at once after an earlier stop.
		if (outTimeThread == null || !outTimeThread.isAlive()) {
			isrun = true;
			outTimeThread = new TaskRunThread();
			outTimeThread.setName("outTimeThread");
			outTimeThread.start();
		}

	}


	/**
	 * The first TaskThread for a task class is registered in taskThreads. Later ones hand their
	 * task to the registered instance's worker, which is replaced if it has ended.
	 */
	public class TaskThread {

		private TempThread worker = null;

		public TaskThread(TaskInterface task) {
			TaskThread old = taskThreads.get(task.getClass());
			if (old == null) {
				taskThreads.put(task.getClass(), this);
				old = this;
			}

			if (old.worker == null || !old.worker.isAlive()) {
				old.worker = new TempThread();
				old.worker.setName(task.getClass().getName());
				
				old.worker.start();
			}

			old.worker.add(task);
		}
	}
	
	/**
	 * A TempThread takes its tasks in queue order and never leaves its loop; an exception from one
	 * task is printed and the next one runs.
	 */
	private class TempThread extends Thread {
		private ConcurrentLinkedQueue<TaskInterface> list = new ConcurrentLinkedQueue<>();

		public void add(TaskInterface t) {

			list.add(t);

		}

		public void run() {
			while (true)
				try {
					TaskInterface task;
					if ((task = list.poll()) == null) {
						Other.sleep(500);
					} else {
						task.run();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

		}
	}
	
	
	private class TempBean {
		private long out_time;
		private Task task;
		private TaskInterface object;

	}

	private class TaskRunThread extends Thread {
		private TaskQueue outTimeQueue = new TaskQueue();

		public void run() {
			schedule: while (isrun)
				try {
					TempBean tempBean = null;
					synchronized (outTimeQueue) {
						// Waits while empty; the 15 s timeout rechecks, also whether stop was
						// called, and notifyAll from add wakes it sooner.
						while (isrun && outTimeQueue.size() == 0) {
							outTimeQueue.wait(15 * 1000);
						}
						// poll only peeks at index 1, the earliest deadline. If that entry is not
						// due, the thread waits the remaining time and looks again, and an add
						// wakes it sooner.
						TempBean t = outTimeQueue.poll();
						if (t == null)
							continue schedule;
						long wait = t.out_time - System.currentTimeMillis();
						if (wait > 0) {
							outTimeQueue.wait(wait);
							continue schedule;
						}
						tempBean = outTimeQueue.remove();
					}
					if (tempBean == null)
						continue schedule;

					try {

						// Only hands the task over; it runs on its class's worker, so a slow task
						// holds up neither the scheduler nor other classes.
						new TaskThread(tempBean.object);

					} catch (Exception e) {
						e.printStackTrace();
					}

					// Only CYCLE repeats; it is rescheduled blank ms later, or 1000 ms when
					// blank is 0.
					if (tempBean.task.value() == Task.CYCLE) {
						int blank = tempBean.task.blank() == 0 ? 1000 : tempBean.task.blank();

						tempBean.out_time = System.currentTimeMillis() + blank;
						addMapBodyBean(tempBean);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

		}

		public void addMapBodyBean(TempBean m) {
			synchronized (outTimeQueue) {
				outTimeQueue.add(m);
				outTimeQueue.notifyAll();

			}
		}

		public void removeMapBodyBean(TempBean m) {
			synchronized (outTimeQueue) {
				outTimeQueue.remove(m);
				outTimeQueue.notifyAll();

			}

		}

		/**
		 * Sorted by out_time at indices 1..size, earliest first; slot 0 holds no element and
		 * serves as the swap buffer. Moves compare strictly, so equal deadlines keep insertion
		 * order.
		 */
		private class TaskQueue {
			TempBean[] queue = new TempBean[128];

			private final byte REMOVE = 1;
			private final byte FIXUP = 2;
			private final byte FIXDOWN = 3;

			int size = 0;

			int size() {
				return size;
			}

			TempBean remove() {
				return handle(1, REMOVE);
			}

			TempBean remove(int i) {
				return handle(i, REMOVE);
			}

			/**
			 * Shifts later entries down one slot and nulls the old last slot: with size 3 and i 1,
			 * slots 2 and 3 move to 1 and 2, and slot 3 becomes null.
			 */
			TempBean remove0(int i) {
				TempBean result = queue[i];
				while (i < size)
					queue[i] = queue[(i++) + 1];
				queue[size] = null;// 释放内存

				size--;

				return result;
			}

			/**
			 * 在同步下按操作类型执行删除、上移或下移
			 */
			private TempBean handle(int i, byte handle) {
				synchronized (queue) {
					switch (handle) {
					case REMOVE:
						return remove0(i);

					case FIXUP:
						return fixUp0(i);
					case FIXDOWN:
						return fixDown0(i);
					default:
						break;
					}
					return null;
				}
			}

			/**
			 * A second entry for the same task instance is rejected. Growth happens when the new
			 * size reaches the length, so index size stays inside the array: at size 128 the array
			 * grows to 256 slots.
			 */
			void add(TempBean tempBean) {

				for (int i = 1; i <= size; i++) {
					TempBean temp = queue[i];
					if (temp != null && temp.object == tempBean.object) {
						throw new RuntimeException("反复运行的相同任务" + tempBean.object);
					}

				}
				size = size + 1;

				if (queue.length == size)
					queue = Arrays.copyOf(queue, size * 2);
				queue[size] = tempBean;
				fixUp(size);
			}

			/**
			 * 将指定位置的任务按到期时间向前移动，空位会被删除
			 */
			private TempBean fixUp0(int index) {

				// Example: deadlines 100 and 300 with 200 added at index 3; 200 swaps with 300, is
				// not below 100, and the order is 100, 200, 300.
				for (int i = index; i > 1; i--) {
					if (queue[i] == null) {
						remove0(i);
					} else {

						if (queue[i - 1] != null) {
							if (queue[i].out_time < queue[i - 1].out_time) {
								queue[0] = queue[i];
								queue[i] = queue[i - 1];
								queue[i - 1] = queue[0];
							} else {
								break;
							}
						} else {
							throw new NullPointerException("i - 1=" + (i - 1)+" index="+index);
						}

					}

				}
				return null;
			}

			/**
			 * 新增任务后向前调整位置
			 */
			private void fixUp(int index) {

				handle(index, FIXUP);

			}

			/**
			 * 将指定位置的任务按到期时间向后移动
			 */
			public TempBean fixDown0(int index) {
				for (int i = index; i < size; i = i + 1) {
					if (queue[i].out_time > queue[i + 1].out_time) {
						queue[0] = queue[i];
						queue[i] = queue[i + 1];
						queue[i + 1] = queue[0];
					} else {
						break;
					}

				}
				return null;
			}

			/**
			 * 向后调整位置
			 */
			public void fixDown(int index) {
				handle(index, FIXDOWN);

			}

			/**
			 * Returns null when empty, because remove0 clears the vacated slot.
			 */
			public TempBean poll() {
				return queue[1];
			}

			public void remove(TempBean m) {

				// Matches on task object identity, not on the TempBean itself; items sit at 1..size.
				for (int i = 1; i <= this.size; i++) {
					TempBean tempBean = queue[i];
					if (tempBean != null && tempBean.object == m.object) {
						remove(i);
						return;
					}
				}

			}

		}

	}

	public void add(TaskInterface task) {
		if(applicationContext==null) {
			applicationContext=DataSave.context;
		}
		if (!task.getClass().isAnnotationPresent(Task.class)) {
			throw new NullPointerException("未添加注解@Task");
		}
		Task t = task.getClass().getAnnotation(Task.class);
		// 依赖注入
		Field[] fields = null;

		try {
			// Fields are collected once per class, only for @Component classes, and cached in
			// finally even when an injection throws.
			fields = autowiredFields.get(task.getClass());
			if (fields == null&&task.getClass().isAnnotationPresent(Component.class)) {
				fields = task.getClass().getDeclaredFields();
				List<Field> arrayList = new ArrayList<>();
				for (Field field : fields) {
					if (field.isAnnotationPresent(Autowired.class)) {
						arrayList.add(field);
					}
				}
				fields = arrayList.toArray(new Field[0]);
			}
			if (fields != null) {
				for (Field field : fields) {
					field.setAccessible(true);
					// Each value is copied from the container's bean of the same class, so the
					// task receives whatever that bean holds.
					field.set(task, field.get(applicationContext.getBean(task.getClass())));
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}finally {
			if (fields != null) {
				autowiredFields.put(task.getClass(), fields);
			}
		}
		// 依赖注入结束

		TempBean m = new TempBean();
		m.task = t;
		m.object = task;
		// time 0 becomes 1000, so the first run is due one second after add.
		int delay = t.time();
		if (delay == 0) {
			delay = 1000;
		}
		m.out_time = System.currentTimeMillis() + delay;
		outTimeThread.addMapBodyBean(m);

	}

	@Deprecated
	public void remove(TaskInterface task) {
		if (!task.getClass().isAnnotationPresent(Task.class))
			throw new NullPointerException("未添加注解@Task");
		Task t = task.getClass().getAnnotation(Task.class);
		TempBean m = new TempBean();
		m.task = t;
		m.object = task;
		outTimeThread.removeMapBodyBean(m);

	}
}
