package ej.microui.display;

/**
 * Thrown when an event is sent to a pump whose queue is full.
 */
public class OutOfEventsException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception.
	 */
	public OutOfEventsException() {
	}

}
