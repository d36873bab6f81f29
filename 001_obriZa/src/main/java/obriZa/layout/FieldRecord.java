/*
 * Views a field record as an ObjectHeader with a name index at 0x06, a type reference at 0x08 and
 * data from 0x0A. Getters pass the stored char through ModelTables.decode, and the type getter
 * wraps the result as a RangeTable view. Setters write through a new view over the caller's
 * ModelBuffer.
 */
package obriZa.layout;

import obriZa.core.memory.ModelBuffer;
import obriZa.model.image.util.address.ModelTables;

public class FieldRecord extends ObjectHeader {

    public static final int OFFSET_NAME = 0x06;
    public static final int OFFSET_TYPE = 0x08;
    public static final int OFFSET_DATA = 0x0A;

    public FieldRecord(char offset) {
        super(offset);
    }

    public FieldRecord(int offset) {
        super(offset);
    }

    public FieldRecord(ModelBuffer e, char offset) {
        super(e, offset);
    }

    public FieldRecord(ModelBuffer e, int offset) {
        super(e, offset);
    }

    public static int getNameIndex(FieldRecord f) {
        return ModelTables.decode(f.readChar(OFFSET_NAME));
    }

    public static RangeTable getTypeRef(FieldRecord f) {
        return new RangeTable(ModelTables.decode(f.readChar(OFFSET_TYPE)));
    }

    // References are stored divided by 4; returns false if the value was not representable.
    public static boolean setNameIndex(ModelBuffer e, int offset, int name) {
        final char stored = name == 0 ? 0 : (char) (name >> 2);
        new FieldRecord(e, offset).writeChar(OFFSET_NAME, stored);
        return (stored << 2) == name;
    }

    public static boolean setTypeRef(ModelBuffer e, int offset, int type) {
        final char stored = type == 0 ? 0 : (char) (type >> 2);
        new FieldRecord(e, offset).writeChar(OFFSET_TYPE, stored);
        return (stored << 2) == type;
    }

    public static int getSlotCount(FieldRecord f) {
        // The count byte is masked with 0xFF, so a stored 0xC8 reads as 200 rather than -56.
        return f.readByte(OFFSET_COUNT) & 0xFF;
    }

    public static boolean setSlotCount(ModelBuffer e, int offset, int count) {
        final MethodRecord f = new MethodRecord(e, offset);
        f.writeByte(OFFSET_COUNT, (byte) count);
        // True only for counts 0 to 255; 256 writes 0 and reports false.
        return count == (0xFF & ((byte) count));
    }
}
