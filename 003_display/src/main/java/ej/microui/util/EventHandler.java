package ej.microui.util;

/**
 * Receives events.
 */
public interface EventHandler {

	/**
	 * Handles an event.
	 *
	 * @param event
	 *            the event.
	 * @return true if the event was handled.
	 */
	boolean handleEvent(int event);

}
