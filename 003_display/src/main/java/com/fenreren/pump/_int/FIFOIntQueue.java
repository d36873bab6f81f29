package com.fenreren.pump._int;

/**
 * A first-in first-out queue of ints in a circular buffer.
 * <p>
 * The buffer has one slot more than the queue holds, and that slot is always free: equal pointers mean the queue is
 * empty, so setting both to 0 empties it. The buffer is the lock of the queue; subclasses take it to keep other
 * work together with an offer or a poll.
 */
public class FIFOIntQueue {

	/** The slots; also the lock of the queue. */
	protected final int[] buffer;

	/** The slot of the next event to poll. */
	protected int ptrBegin;

	/** The slot the next offer writes. */
	protected int ptrEnd;

	/**
	 * Creates an empty queue.
	 *
	 * @param maxSize
	 *            the number of ints the queue can hold.
	 */
	public FIFOIntQueue(int maxSize) {
		this.buffer = new int[maxSize + 1];
	}

	/**
	 * Adds an int at the end of the queue, without waiting.
	 *
	 * @param value
	 *            the int to add.
	 * @return true if it was added, false if the queue is full.
	 */
	public boolean offer(int value) {
		int[] buffer = this.buffer;
		synchronized (buffer) {
			int next = this.ptrEnd + 1;
			if (next == buffer.length) {
				next = 0;
			}
			if (next == this.ptrBegin) {
				return false;
			}
			buffer[this.ptrEnd] = value;
			this.ptrEnd = next;
			buffer.notifyAll();
			return true;
		}
	}

	/**
	 * Takes the int at the head of the queue, waiting until there is one.
	 *
	 * @return the int taken.
	 * @throws InterruptedException
	 *             if the thread is interrupted while it waits.
	 */
	public int poll() throws InterruptedException {
		int[] buffer = this.buffer;
		synchronized (buffer) {
			while (this.ptrBegin == this.ptrEnd) {
				buffer.wait();
			}
			int value = buffer[this.ptrBegin];
			int next = this.ptrBegin + 1;
			this.ptrBegin = (next == buffer.length) ? 0 : next;
			return value;
		}
	}

}
