package com.lb.library.image.queue;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Unbounded first-in first-out work queue.
 */
public class FifoQueue<E> extends LinkedBlockingQueue<E> {

	private static final long serialVersionUID = 1L;

	public FifoQueue() {
		// Capacity is Integer.MAX_VALUE, so offer and put never refuse or block.
		super();
	}
}
