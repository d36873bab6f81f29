package ej.microui.event;

/**
 * Reads the fields of an event.
 * <p>
 * An event is an int whose bits 24-31 give its type. The display's own (system) events have type 15.
 */
public class Event {

	private Event() {
	}

	/**
	 * Gets the type of an event.
	 *
	 * @param event
	 *            the event.
	 * @return the type, bits 24-31 of the event.
	 */
	public static int getType(int event) {
		return (event >>> 24) & 0xFF;
	}

}
