package ej.microui;

import java.nio.charset.StandardCharsets;

/**
 * Arrays that the natives read, made once and shared. Callers hold an array's lock while they fill it and while the
 * natives read it.
 */
public class Immortal {

	/** Holds the path of a resource for the natives. */
	public static final byte[] Bytes = new byte[256];

	/** Holds the x/y values of four points for the natives. */
	public static final int[] Ints = new int[8];

	private Immortal() {
	}

	/**
	 * Copies a path into {@link #Bytes}, one byte per character in UTF-8 (a trailing "\0" is copied as a 0 byte).
	 *
	 * @param path
	 *            the path to copy.
	 * @return the number of bytes written, or -1 when the path does not fit.
	 */
	public static int copyPath(String path) {
		byte[] bytes = path.getBytes(StandardCharsets.UTF_8);
		if (bytes.length > Bytes.length) {
			return -1;
		}
		System.arraycopy(bytes, 0, Bytes, 0, bytes.length);
		return bytes.length;
	}

}
