package com.alibaba.mobileim.log;

import java.util.ArrayDeque;

/**
 * A queue holding at most limit elements: offering to a full queue drops the oldest one.
 * Its methods are synchronized, as entries may be logged from several threads at once.
 */
public class LimitQueue<E> {
	private final int limit;
	private final ArrayDeque<E> queue = new ArrayDeque<E>();

	public LimitQueue(int limit) {
		this.limit = limit;
	}

	public synchronized boolean offer(E e) {
		if (queue.size() >= limit) {
			queue.pollFirst();
		}
		return queue.offerLast(e);
	}

	/**
	 * Oldest first. When the array is larger than the queue, the slots after the last element
	 * are left as they were (null in a new array).
	 */
	public synchronized <T> T[] toArray(T[] array) {
		return queue.toArray(array);
	}
}
