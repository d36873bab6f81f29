/*
 * Stand-in for the runtime's java.io.ByteArrayInputStreamUtils: reads the buffer and the position of a
 * ByteArrayInputStream. It must live in java.io to reach the stream's protected fields, so it is compiled apart and
 * patched into java.base (--patch-module java.base=stubs/target/patch-classes).
 */
package java.io;

/**
 * Access to the buffer and the position of a {@link ByteArrayInputStream}.
 */
public class ByteArrayInputStreamUtils {

	private ByteArrayInputStreamUtils() {
	}

	/**
	 * @param in
	 *            the stream.
	 * @return the stream's buffer itself, not a copy.
	 */
	public static byte[] getByteArray(ByteArrayInputStream in) {
		return in.buf;
	}

	/**
	 * @param in
	 *            the stream.
	 * @return the index in the buffer of the next byte the stream reads.
	 */
	public static int getOffset(ByteArrayInputStream in) {
		return in.pos;
	}

}
