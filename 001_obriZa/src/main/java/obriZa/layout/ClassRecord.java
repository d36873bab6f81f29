/*
 * Views a class record as an ObjectHeader with class, super and interface slots at 0x06, 0x08 and
 * 0x0A, ending at 0x0C. Static getters read through an existing record. Setters build a fresh
 * ClassRecord over the given ModelBuffer and offset, write one field, and return whether the value
 * survived the packing.
 */
package obriZa.layout;

import obriZa.core.memory.ModelBuffer;
import obriZa.model.image.util.address.ModelTables;

public class ClassRecord extends ObjectHeader {

    public static final int OFFSET_CLASS = 0x06;
    public static final int OFFSET_SUPER = 0x08;
    public static final int OFFSET_INTERFACES = 0x0A;
    public static final int OFFSET_END = 0x0C;

    public ClassRecord(char offset) {
        super(offset);
    }

    public ClassRecord(int offset) {
        super(offset);
    }

    public ClassRecord(ModelBuffer e, char offset) {
        super(e, offset);
    }

    public ClassRecord(ModelBuffer e, int offset) {
        super(e, offset);
    }

    /**
     * The interface list reference is read from and written to 0x0A (OFFSET_INTERFACES). getInterfaces
     * and setInterfaces must change together to keep using the same slot.
     */
    public static InterfaceList getInterfaces(ClassRecord c) {
        return new InterfaceList(ModelTables.decode(c.readChar(OFFSET_INTERFACES)));
    }

    public static boolean setInterfaces(ModelBuffer e, int offset, int interfaces) {
        // A zero reference stays zero, and any other is shifted right by 2 and truncated to a
        // char. So 0x1234 stores 0x48D and reports true, while 0x1235 also stores 0x48D and
        // reports false.
        final char stored = interfaces == 0 ? 0 : (char) (interfaces >> 2);
        final ClassRecord c = new ClassRecord(e, offset);
        c.writeChar(OFFSET_INTERFACES, stored);
        return (stored << 2) == interfaces;
    }

    public static int getSlotCount(ClassRecord c) {
        return c.readByte(OFFSET_COUNT) & 0xFF;
    }

    public static boolean setSlotCount(ModelBuffer e, int offset, int count) {
        final ClassRecord c = new ClassRecord(e, offset);
        c.writeByte(OFFSET_COUNT, (byte) count);
        return count == (0xFF & ((byte) count));
    }

    public static com.fenreren.microjvm.runtime.handles.Handler getHandler(ClassRecord c) {
        return null;
    }

    public static int getNoneIndex() {
        return -1;
    }
}
