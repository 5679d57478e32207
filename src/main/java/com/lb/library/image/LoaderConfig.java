/*
 * Holds the loader settings, with setters that return this for chaining; ImageLoader.init reads
 * them and passes the whole config on to ImageCache.init. By default the disk cache is on, the
 * memory cache is off, the thread priority is normal and the queue is FIFO.
 */
package com.lb.library.image;

import com.lb.library.image.queue.QueueType;

public class LoaderConfig {

	/**
	 * Stays 0 unless set; ImageLoader.init then uses threadPriority as the pool size.
	 */
	private int threadCount;

	private long timeout;

	private String cacheDir;

	private boolean diskCache;

	private boolean memoryCache;

	/**
	 * Has no setter here, so it stays Thread.NORM_PRIORITY, which is 5.
	 */
	private int threadPriority;

	private QueueType queueType;

	/**
	 * Copied into BitmapDecoder.logEnabled by ImageLoader.init.
	 */
	private boolean debug;

	public LoaderConfig() {
		diskCache = true;
		memoryCache = false;
		threadPriority = Thread.NORM_PRIORITY;
		queueType = QueueType.FIFO;
	}

	public int getThreadCount() {
		return threadCount;
	}

	public LoaderConfig setThreadCount(int threadCount) {
		this.threadCount = threadCount;

		return this;
	}

	public LoaderConfig setTimeout(long timeout) {
		this.timeout = timeout;
		return this;
	}

	public LoaderConfig setCacheDir(String cacheDir) {
		this.cacheDir = cacheDir;
		return this;
	}

	public LoaderConfig setMemoryCache(boolean memoryCache) {
		this.memoryCache = memoryCache;
		return this;
	}

	public long getTimeout() {
		return timeout;
	}

	public boolean isDiskCache() {
		return diskCache;
	}

	public boolean isMemoryCache() {
		return memoryCache;
	}

	public int getThreadPriority() {
		return threadPriority;
	}

	public String getCacheDir() {
		return cacheDir;
	}

	public boolean isDebug() {
		return debug;
	}

	public QueueType getQueueType() {
		return queueType;
	}
}
