package obriZa.vm.heap.reader.format.blocks;

import obriZa.core.memory.CharAccessor;
import obriZa.core.memory.ModelBuffer;

/**
 * Byte 0 of the block word at a block's reference: bit 0 marks a free block, and bits 1..7 give
 * the number of words that lie in front of the next block's reference.
 */
public class HeapBlockHeader extends CharAccessor {

    public HeapBlockHeader(ModelBuffer buffer, int offset) {
        super(buffer, offset);
    }

    public static boolean isFree(HeapBlockHeader header) {
        return (header.readByte(0) & 1) != 0;
    }

    public static int getNextReservedWords(HeapBlockHeader header) {
        return (header.readByte(0) & 0xFF) >>> 1;
    }
}
