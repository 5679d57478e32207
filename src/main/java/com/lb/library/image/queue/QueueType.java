package com.lb.library.image.queue;

/**
 * Order in which queued image tasks run.
 */
public enum QueueType {
	/**
	 * FIFO runs the oldest queued task first, LIFO the newest.
	 */
	FIFO, LIFO
}
