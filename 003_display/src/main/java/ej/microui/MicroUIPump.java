package ej.microui;

/**
 * A pump that runs in its own thread and executes the events it is given.
 */
public interface MicroUIPump extends Runnable {

	/**
	 * Sets the priority of the pump's thread.
	 *
	 * @param priority
	 *            the new priority.
	 */
	void setPriority(int priority);

	/**
	 * Gets the priority of the pump's thread.
	 *
	 * @return the priority.
	 */
	int getPriority();

	/**
	 * Starts the pump's thread.
	 */
	void start();

	/**
	 * Stops the pump.
	 */
	void stop();

	/**
	 * Tells whether the pump's thread has ended.
	 *
	 * @return true if the thread is no longer alive.
	 */
	boolean isDone();

}
