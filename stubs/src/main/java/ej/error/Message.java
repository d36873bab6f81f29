/*
 * Stand-in for the outside library's ej.error.Message: the texts of errors that the code names by number.
 */
package ej.error;

/**
 * Error texts by category and number. The categories hold no texts here, so a text names the category and the
 * number only.
 */
public class Message {

	private Message() {
	}

	/**
	 * @param category
	 *            the category of the message, an instance of its class.
	 * @param id
	 *            the number of the message in its category.
	 * @return a text naming the category and the number, such as "MicroUIErrorMessages:17".
	 */
	public static String at(Object category, int id) {
		return category.getClass().getSimpleName() + ':' + id;
	}

}
