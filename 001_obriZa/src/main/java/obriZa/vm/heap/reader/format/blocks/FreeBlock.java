package obriZa.vm.heap.reader.format.blocks;

import obriZa.core.memory.ModelBuffer;

/**
 * A free block: bits 8..31 of its block word give its size in bytes, counted from its reference to
 * the start of the next block.
 */
public class FreeBlock extends HeapBlockHeader {

    public FreeBlock(ModelBuffer buffer, int offset) {
        super(buffer, offset);
    }

    public static int getFreeSize(FreeBlock block) {
        return block.readInt(0) >>> 8;
    }
}
