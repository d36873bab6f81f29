/*
 * Addresses flat tables of two-byte entries with no header, so entry i sits at base + 2i. Reads go
 * through the ModelRegistry singleton and wrap the decoded char as ObjectHeader or PackedHeader
 * views. Clears write zero through the caller's ModelBuffer.
 */
package obriZa.layout;

import obriZa.core.memory.ModelBuffer;
import obriZa.core.memory.ModelRegistry;
import obriZa.bits.PackedHeader;
import obriZa.model.image.util.address.ModelTables;

public class RecordLayout {

    public static ObjectHeader readHeader(int table, int index) {
        final char tentry = ModelRegistry.getInstance().charAt(table + index * 2);
        return new ObjectHeader(ModelTables.decode(tentry));
    }

    // Size in bytes of a table with the given number of entries, rounded up to a multiple of 4.
    public static int alignSize(int entryCount) {
        // Example: 5 entries take 10 bytes, and (10 + 3) & ~3 gives 12; alignBlock returns the
        // same value.
        return (entryCount * 2 + 3) & ~3;
    }

    public static PackedHeader readRecord(int table, int index) {
        final char tentry = ModelRegistry.getInstance().charAt(table + index * 2);
        return new PackedHeader(ModelTables.decode(tentry));
    }

    public static int alignBlock(int entryCount) {
        return alignSize(entryCount);
    }

    public static int entryAddress(int base, int index) {
        return base + index * 2;
    }

    public static int entryOffsetAt(int offset, int entry) {
        return offset + entry * 2;
    }

    public static void clearEntry(ModelBuffer e, int offset, int entry) {
        // clearEntry and clearRecord write the same zero char at the same address.
        e.putChar(entryAddress(offset, entry), (char) 0);
    }

    public static void clearRecord(ModelBuffer e, int offset, int entry) {
        e.putChar(entryAddress(offset, entry), (char) 0);
    }
}
