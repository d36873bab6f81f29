/*
 * Unchecked exception for failed image creation; callers pass a negative native error code as
 * text, or a message.
 */
package ej.microui.display;

import ej.annotation.Nullable;

/**
 * Thrown when a creation image fails.
 */
@SuppressWarnings("javadoc")
public class ImageCreationException extends RuntimeException {

	private static final long serialVersionUID = -6786967399358365561L;

	/**
	 * Leaves the message null.
	 */
	public ImageCreationException() {
	}

	public ImageCreationException(@Nullable String message) {
		super(message);
	}

}
