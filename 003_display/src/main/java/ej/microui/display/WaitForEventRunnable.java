package ej.microui.display;

/**
 * A runnable that a thread sends to the pump and then waits for: once it has run, every event queued before it has
 * been executed.
 */
class WaitForEventRunnable implements Runnable {

	/** Set once {@link #run()} has completed. */
	private boolean executed;

	@Override
	public synchronized void run() {
		this.executed = true;
		notifyAll();
	}

	/**
	 * Waits until {@link #run()} has completed, at once if it already has. An interrupt ends the wait early and is
	 * kept on the thread.
	 */
	void waitForExecution() {
		try {
			synchronized (this) {
				while (!this.executed) {
					wait();
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

}
