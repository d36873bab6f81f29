/*
 * Stand-in for the outside library's ej.bon.Constants: a constant is read from the system property of the same name.
 */
package ej.bon;

/**
 * Boolean constants, set at launch as system properties.
 */
public class Constants {

	private Constants() {
	}

	/**
	 * @param name
	 *            the constant's name.
	 * @return true if the system property of that name is "true".
	 */
	public static boolean getBoolean(String name) {
		return Boolean.getBoolean(name);
	}

}
