package obriZa.vm.heap.reader.format.blocks;

import obriZa.core.memory.CharAccessor;
import obriZa.core.memory.ModelBuffer;

/**
 * The word at the heap start: the number of words in front of the first block's reference.
 */
public class HeapHeader extends CharAccessor {

    public HeapHeader(ModelBuffer buffer, int offset) {
        super(buffer, offset);
    }

    public static int getHeaderWords(HeapHeader header) {
        return header.readInt(0);
    }
}
