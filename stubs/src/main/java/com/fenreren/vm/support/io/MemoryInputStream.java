/*
 * Stand-in for the runtime's com.fenreren.vm.support.io.MemoryInputStream: a stream over a block of memory that
 * the display natives can read in place (resources on the device). Here the block is a byte array.
 */
package com.fenreren.vm.support.io;

import java.io.InputStream;

/**
 * Reads the bytes of a block of memory, from its start to its end.
 */
public class MemoryInputStream extends InputStream {

	private final byte[] memory;
	private final int end;
	private int position;

	/**
	 * @param memory
	 *            the memory holding the block.
	 * @param offset
	 *            where the block starts.
	 * @param length
	 *            the block's length in bytes.
	 */
	public MemoryInputStream(byte[] memory, int offset, int length) {
		this.memory = memory;
		this.position = offset;
		this.end = offset + length;
	}

	@Override
	public int read() {
		return this.position < this.end ? this.memory[this.position++] & 0xFF : -1;
	}

}
