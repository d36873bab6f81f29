package obriZa.vm.types.refs;

import obriZa.core.memory.CharAccessor;
import obriZa.core.memory.ModelBuffer;

/**
 * An object seen from its reference R. Two words lie in front of R: the module word at R - 8 and
 * the class offset at R - 4. The word at R is the heap block word, whose bits 8..31 hold the type
 * index. From R + 4 on the bytes are the object's own; for a type they hold its record.
 */
public class ObjectRef extends CharAccessor {

    public static final int MODULE_WORD_OFFSET = -8;
    public static final int CLASS_OFFSET_OFFSET = -4;
    /**
     * Bytes in front of the reference: the module word and the class offset.
     */
    public static final int HEADER_SIZE = 8;

    public ObjectRef(ModelBuffer buffer, int offset) {
        super(buffer, offset);
    }

    /**
     * Bit 0 is a tag; the word with bit 0 cleared is the module record's address, 0 for none.
     */
    public static int readModuleWord(ObjectRef ref) {
        return ref.readInt(MODULE_WORD_OFFSET);
    }

    /**
     * Signed offset of the object's descriptor from its base: the module's type table base, or
     * the null object.
     */
    public static int readClassOffset(ObjectRef ref) {
        return ref.readInt(CLASS_OFFSET_OFFSET);
    }

    public static int readTypeIndex(ObjectRef ref) {
        return ref.readInt(0) >>> 8;
    }
}
