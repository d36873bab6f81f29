package obriZa.vm.types.refs;

import obriZa.core.memory.ModelBuffer;

/**
 * An array seen from its reference: the element count is the int at R + 4, and the elements start
 * at R + 8.
 */
public class ArrayRef extends ObjectRef {

    public static final int LENGTH_OFFSET = 4;
    public static final int ELEMENTS_OFFSET = 8;

    public ArrayRef(ModelBuffer buffer, int offset) {
        super(buffer, offset);
    }

    public static int readLength(ArrayRef ref) {
        return ref.readInt(LENGTH_OFFSET);
    }
}
