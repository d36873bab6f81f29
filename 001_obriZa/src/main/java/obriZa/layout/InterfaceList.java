/*
 * Views a list whose char count sits at 0x00 and whose two-byte entries start at 0x02. Entries are
 * read through the ModelRegistry singleton at the list's own address and wrapped as ClassRecord
 * views, while count updates and entry clearing write to the caller's ModelBuffer.
 */
package obriZa.layout;

import obriZa.core.memory.CharAccessor;
import obriZa.core.memory.ModelBuffer;
import obriZa.core.memory.ModelRegistry;
import obriZa.model.image.util.address.ModelTables;

public class InterfaceList extends CharAccessor {

    public static final int OFFSET_COUNT = 0x00;
    public static final int OFFSET_ENTRIES = 0x02;

    public InterfaceList(char offset) {
        super(offset);
    }

    public InterfaceList(int offset) {
        super(offset);
    }

    public InterfaceList(ModelBuffer e, char offset) {
        super(e, offset);
    }

    public InterfaceList(ModelBuffer e, int offset) {
        super(e, offset);
    }

    public static int getCount(InterfaceList i) {
        return i.readChar(OFFSET_COUNT);
    }

    public static boolean setCount(ModelBuffer e, int offset, int count) {
        new InterfaceList(e, offset).writeChar(OFFSET_COUNT, (char) count);
        // Counts above 0xFFFF are truncated when stored, so 0x10000 writes 0 and returns false.
        return (char) count == count;
    }

    // Size in bytes of a list holding the given number of entries, rounded up to a multiple of 4.
    public static int entryOffset(int entryCount) {
        return (OFFSET_ENTRIES + 2 * entryCount + 3) & ~3;
    }

    public static int entryAddress(int base, int index) {
        return base + OFFSET_ENTRIES + index * 2;
    }

    public static ClassRecord getEntryRecord(InterfaceList i, int entry) {
        int at = i.getAddress();
        // Entry 3 of a list at address A is read from A + 2 + 6.
        char tentry = ModelRegistry.getInstance().charAt(at + InterfaceList.OFFSET_ENTRIES + entry * 2);
        return new ClassRecord(ModelTables.decode(tentry));
    }

    public static void clearEntry(ModelBuffer e, int offset, int entry) {
        e.putChar(entryAddress(offset, entry), (char) 0);
    }
}
