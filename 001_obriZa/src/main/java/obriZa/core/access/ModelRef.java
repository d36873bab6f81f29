package obriZa.core.access;

import obriZa.core.memory.ModelBuffer;

/**
 * A position in a ModelBuffer: the buffer and the address of the record's byte 0.
 */
public class ModelRef {

    public final ModelBuffer buffer;
    public final int offset;

    public ModelRef(ModelBuffer buffer, int offset) {
        this.buffer = buffer;
        this.offset = offset;
    }

    public int getPointer() {
        return offset;
    }

    /**
     * Names the record's class and its address in hex, for example MethodRecord@0x1040.
     */
    @Override
    public String toString() {
        return getClass().getSimpleName() + "@0x" + Integer.toHexString(offset);
    }
}
