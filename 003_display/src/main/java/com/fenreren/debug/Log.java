package com.fenreren.debug;

/**
 * Records trace events, each record as one line on the standard output.
 * <p>
 * A record gives an event id and its values: <code>[Log] event 4: 16 3</code>; the end of an event gives its id and
 * one value: <code>[Log] end 4: 16</code>.
 */
public class Log {

	/** The logger of the library. */
	public static final Log Logger = new Log();

	private Log() {
	}

	/**
	 * Records an event.
	 *
	 * @param eventId
	 *            the id of the event.
	 * @param values
	 *            the values recorded with it.
	 */
	public void recordEvent(int eventId, int... values) {
		StringBuilder line = new StringBuilder("[Log] event ").append(eventId).append(':');
		for (int value : values) {
			line.append(' ').append(value);
		}
		System.out.println(line);
	}

	/**
	 * Records the end of an event.
	 *
	 * @param eventId
	 *            the id of the event.
	 * @param value
	 *            the value recorded with the end.
	 */
	public void recordEventEnd(int eventId, int value) {
		System.out.println("[Log] end " + eventId + ": " + value);
	}

}
