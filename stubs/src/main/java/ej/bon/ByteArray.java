/*
 * Stand-in for the outside library's ej.bon.ByteArray: reads and writes numbers in byte arrays.
 */
package ej.bon;

/**
 * Numbers in byte arrays. Without an order argument the bytes are big-endian; the order {@link #LITTLE_ENDIAN} gives
 * little-endian bytes.
 */
public class ByteArray {

	public static final int BIG_ENDIAN = 0;
	public static final int LITTLE_ENDIAN = 1;

	private ByteArray() {
	}

	public static void writeInt(byte[] bytes, int offset, int value) {
		writeInt(bytes, offset, value, BIG_ENDIAN);
	}

	public static void writeInt(byte[] bytes, int offset, int value, int order) {
		for (int i = 0; i < 4; i++) {
			bytes[offset + (order == LITTLE_ENDIAN ? i : 3 - i)] = (byte) (value >> (i * 8));
		}
	}

	public static int readInt(byte[] bytes, int offset) {
		return readInt(bytes, offset, BIG_ENDIAN);
	}

	public static int readInt(byte[] bytes, int offset, int order) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			value |= (bytes[offset + (order == LITTLE_ENDIAN ? i : 3 - i)] & 0xFF) << (i * 8);
		}
		return value;
	}

	public static void writeShort(byte[] bytes, int offset, short value) {
		writeShort(bytes, offset, value, BIG_ENDIAN);
	}

	public static void writeShort(byte[] bytes, int offset, short value, int order) {
		bytes[offset + (order == LITTLE_ENDIAN ? 0 : 1)] = (byte) value;
		bytes[offset + (order == LITTLE_ENDIAN ? 1 : 0)] = (byte) (value >> 8);
	}

	public static short readShort(byte[] bytes, int offset) {
		return readShort(bytes, offset, BIG_ENDIAN);
	}

	public static short readShort(byte[] bytes, int offset, int order) {
		return (short) readChar(bytes, offset, order);
	}

	public static char readChar(byte[] bytes, int offset) {
		return readChar(bytes, offset, BIG_ENDIAN);
	}

	public static char readChar(byte[] bytes, int offset, int order) {
		int first = bytes[offset] & 0xFF;
		int second = bytes[offset + 1] & 0xFF;
		return (char) (order == LITTLE_ENDIAN ? (second << 8) | first : (first << 8) | second);
	}

}
