/*
 * Wraps a ThreadPoolExecutor whose work queue is a FifoQueue or a LifoQueue chosen by QueueType,
 * so queued loads run oldest-first or newest-first. Threads are named from a per-instance counter,
 * and core threads also expire after the keep-alive time. execute removes a queued task equal to
 * the new one before submitting it. With ImageLoader's tasks, that means a newer load for a view
 * replaces its pending one.
 */
package com.lb.library.image;

import com.lb.library.image.queue.FifoQueue;
import com.lb.library.image.queue.LifoQueue;
import com.lb.library.image.queue.QueueType;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorManager {

	private ThreadPoolExecutor executor;

	private BlockingQueue<Runnable> workQueue;

	/**
	 * Names threads ExecutorManager:1, ExecutorManager:2 and so on; the counter belongs to this
	 * manager, so two managers both start at 1.
	 */
	private final ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger counter = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "ExecutorManager:" + counter.getAndIncrement());
		}
	};

	public ExecutorManager(int corePoolSize, int maxPoolSize, long keepAliveSeconds, QueueType order) {
		if (QueueType.FIFO == order) {
			this.workQueue = new FifoQueue<Runnable>();
		} else {
			this.workQueue = new LifoQueue<Runnable>();
		}

		executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS, workQueue, threadFactory);
		// Lets idle core threads end after keepAliveSeconds too, so an idle pool holds no threads;
		// ThreadPoolExecutor throws here if the keep-alive is 0.
		executor.allowCoreThreadTimeOut(true);
	}

	public ExecutorManager(int poolSize, QueueType order) {
		// Fixed-size pool: core and maximum are both poolSize, with a 10-second keep-alive.
		this(poolSize, poolSize, 10, order);
	}
	
    public static final ExecutorManager createDefault(){
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        // Four processors give a core of 5 threads and a maximum of 9, in FIFO order.
        return new ExecutorManager(availableProcessors + 1, availableProcessors * 2 + 1, 10, QueueType.FIFO);
    }

	public void execute(Runnable r) {
		// Equality is the task's own equals; for BitmapLoadTask that means the same loader and
		// view, so a still-queued load for that view is removed before the new one is queued. A
		// task that is already running is no longer in the queue and is not affected.
		if (workQueue.contains(r)) {
			workQueue.remove(r);
		}
		executor.execute(r);
	}

	public Executor getExecutor() {
		return executor;
	}
}
