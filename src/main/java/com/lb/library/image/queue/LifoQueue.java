package com.lb.library.image.queue;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Unbounded last-in first-out work queue: new elements go to the head, so take/poll return the
 * newest first.
 */
public class LifoQueue<E> extends LinkedBlockingDeque<E> {

	private static final long serialVersionUID = 1L;

	public LifoQueue() {
		super();
	}

	@Override
	public boolean offer(E e) {
		// Insertions go to the head, and take/poll also remove from the head, so the newest comes
		// out first.
		return offerFirst(e);
	}

	@Override
	public boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException {
		return offerFirst(e, timeout, unit);
	}

	@Override
	public boolean add(E e) {
		addFirst(e);
		// Unbounded, so addFirst doesn't throw for lack of room.
		return true;
	}

	@Override
	public void put(E e) throws InterruptedException {
		putFirst(e);
	}
}
