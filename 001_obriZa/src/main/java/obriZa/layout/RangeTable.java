/*
 * Views a table indexed by a contiguous range: unsigned min and max bytes at 0x00 and 0x01, then
 * two-byte entries from 0x02, with entry 0 holding index min. getEntry rebases the index and
 * resolves the entry through the ModelRegistry singleton to a ClassTable view. setMin, setMax and
 * setEntry write through the caller's ModelBuffer.
 */
package obriZa.layout;

import obriZa.core.memory.CharAccessor;
import obriZa.core.memory.ModelBuffer;
import obriZa.core.memory.ModelRegistry;
import obriZa.model.image.util.address.ModelTables;

public class RangeTable extends CharAccessor {

    public static final int OFFSET_MIN = 0x00;
    public static final int OFFSET_MAX = 0x01;
    public static final int OFFSET_ENTRIES  = 0x02;

    public RangeTable(char offset) {
        super(offset);
    }

    public RangeTable(int offset) {
        super(offset);
    }

    public RangeTable(ModelBuffer e, char offset) {
        super(e, offset);
    }

    public RangeTable(ModelBuffer e, int offset) {
        super(e, offset);
    }

    public static int getMin(RangeTable t)
    {
        return t.readByte(OFFSET_MIN) & 255;
    }

    public static int getMax(RangeTable t)
    {
        return t.readByte(OFFSET_MAX) & 255;
    }

    // Size in bytes of a table holding the given number of entries, rounded up to a multiple of 4.
    public static int entryOffset(int entryCount) {
        return (OFFSET_ENTRIES + entryCount * 2 + 3) & ~3;
    }

    public static int entryAddress(int base, int index) {
        return base + OFFSET_ENTRIES + index * 2;
    }

    public static boolean setMin(ModelBuffer e, int offset, int newMin) {
        new RangeTable(e, offset).writeByte(OFFSET_MIN, (byte) newMin);
        return newMin == (((byte) newMin) & 255);
    }

    public static boolean setMax(ModelBuffer e, int offset, int newMax) {
        new RangeTable(e, offset).writeByte(OFFSET_MAX, (byte) newMax);
        return newMax == (((byte) newMax) & 255);
    }

    public static ClassTable getEntry(RangeTable t, int index) {

        int min = getMin(t);
        int max = getMax(t);

        // Indices outside min..max inclusive give null. With min 3 and max 7, index 5 reads the
        // char at address + 2 + 4, and index 8 returns null.
        if (index < min || index > max) {
            return (null);
        } else {
            int t_entries = t.getAddress() + OFFSET_ENTRIES + (index - min) * 2;
            return new ClassTable(ModelTables.decode(ModelRegistry.getInstance().charAt(t_entries)));
        }
    }

    // References are stored divided by 4; returns false if the value was not representable.
    public static boolean setEntry(ModelBuffer e, int offset, int index, int ref) {

        // setEntry takes an index that is already rebased, because entryAddress does not subtract
        // min as getEntry does. Zero needs no special case here, since 0 >> 2 is still 0.
        final int stored = (char) (ref >> 2);
        final int at = entryAddress(offset, index);

        e.putChar(at, (char) stored);
        return stored << 2 == ref;
    }
}
