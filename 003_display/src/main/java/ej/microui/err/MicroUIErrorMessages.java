package ej.microui.err;

/**
 * The category of the library's error messages, passed to {@code ej.error.Message.at} with a message number. It holds
 * no texts: the text names this category and the number.
 */
public class MicroUIErrorMessages {

	/**
	 * Creates the category.
	 */
	public MicroUIErrorMessages() {
	}

}
