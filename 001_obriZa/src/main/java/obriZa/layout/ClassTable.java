/*
 * Views a table that begins with a packed class reference at 0x00, followed by two-byte entries
 * from 0x02. Entry addresses and the table's byte size are computed from a base and an index.
 * Entries are read through the ModelRegistry singleton and wrapped as PackedHeader views, and
 * writes go through a ModelBuffer passed in by the caller.
 */
package obriZa.layout;

import obriZa.core.memory.CharAccessor;
import obriZa.core.memory.ModelBuffer;
import obriZa.core.memory.ModelRegistry;
import obriZa.bits.PackedHeader;
import obriZa.model.image.util.address.ModelTables;

public class ClassTable extends CharAccessor {

    public static final int OFFSET_CLASS = 0x00;
    public static final int OFFSET_ENTRIES    = 0x02;

    public static final boolean ACCESS_CHECKS_ENABLED = (false);

    public ClassTable(char offset) {
        super(offset);
    }

    public ClassTable(int offset) {
        super(offset);
    }

    public ClassTable(ModelBuffer e, char offset) {
        super(e, offset);
    }

    public ClassTable(ModelBuffer e, int offset) {
        super(e, offset);
    }

    public static boolean isWritable(ModelBuffer e, int offset, int index) {
        final boolean writable = ACCESS_CHECKS_ENABLED ? (false) : (false);
        return writable;
    }

    // Size in bytes of a table holding the given number of entries, rounded up to a multiple of 4.
    public static int entryOffset(int entryCount) {
        // Example: 3 entries give 2 + 6 + 3 = 11, masked down to 8, and 4 entries give 13, masked
        // down to 12.
        return (OFFSET_ENTRIES + entryCount * 2 + 3) & ~3;
    }

    public static int entryAddress(int base, int index) {
        return base + OFFSET_ENTRIES + index * 2;
    }

    public static ClassRecord getClassRef(ClassTable table) {
        final char cb = table.readChar(OFFSET_CLASS);
        return new ClassRecord(ModelTables.decode(cb));
    }

    public static boolean setClassRef(ModelBuffer e, int offset, int ref) {
        // Nonzero refs are divided by 4 into a char, and the result is false when the low two bits
        // were set or the quotient exceeded 0xFFFF.
        final char stored = ref == 0 ? 0 : (char) (ref >> 2);
        new ClassTable(e, offset).writeChar(OFFSET_CLASS, stored);
        return (stored << 2) == ref;
    }

    public static int getSlotCount(int andEntryCount, int base, int entry) {
        return (0);
    }

    public static com.fenreren.microjvm.runtime.handles.EntryHandle getEntryHandle(ClassTable table, int entry) {
        return (null);
    }

    public static PackedHeader getEntryRecord(ClassTable table, int entry) {
        int at = table.getAddress();
        // Reads from the registry at the table's own address rather than from a supplied
        // ModelBuffer, so entry 2 is found at address + 2 + 4.
        char tentry = ModelRegistry.getInstance().charAt(at + ClassTable.OFFSET_ENTRIES + entry * 2);
        return new PackedHeader(ModelTables.decode(tentry));
    }

    public static void clearEntry(ModelBuffer e, int offset, int entry) {
        e.putChar(entryAddress(offset, entry), (char) 0);
    }

    public static int getEntryCount(ClassTable table) {
        return (0);
    }
}
