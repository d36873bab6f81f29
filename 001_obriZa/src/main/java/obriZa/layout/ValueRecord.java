/*
 * Views a record whose value char sits at 0x06, ending at 0x08, stored either raw or packed
 * depending on a long-form flag kept through AllocationSupport. getValue uses that flag to choose
 * between returning the raw char and decoding it, so each setter sets the flag before writing.
 */
package obriZa.layout;

import com.fenreren.microjvm.allocation.AllocationSupport;
import obriZa.core.memory.ModelBuffer;
import obriZa.model.image.util.address.ModelTables;

public class ValueRecord extends ObjectHeader {

    public static final int OFFSET_VALUE  = 0x06;
    public static final int OFFSET_END    = 0x08;

    public ValueRecord(char offset) {
        super(offset);
    }

    public ValueRecord(int offset) {
        super(offset);
    }

    public ValueRecord(ModelBuffer e, char offset) {
        super(e, offset);
    }

    public ValueRecord(ModelBuffer e, int offset) {
        super(e, offset);
    }

    public static int getValue(ValueRecord v) {
        final char value = v.readChar(OFFSET_VALUE);
        return AllocationSupport.isLongForm(v) ? value : ModelTables.decode(value);
    }

    public static void setValue(ModelBuffer e, int offset, int value) {
        final ValueRecord v = new ValueRecord(e, offset);
        AllocationSupport.setLongForm(v, true);
        // The value is truncated to 16 bits with no check, so 0x12345 stores 0x2345.
        v.writeChar(OFFSET_VALUE, (char) value);
    }

    public static boolean trySetValue(ModelBuffer e, int offset, int value) {
        final ValueRecord v = new ValueRecord(e, offset);
        AllocationSupport.setLongForm(v, false);
        // Packed as a quarter of the value: 40 stores 10 and returns true, while 42 also stores 10
        // and returns false.
        final char stored = (char) (value == 0 ? 0 : (value >> 2));
        v.writeChar(OFFSET_VALUE, stored);
        return value == (stored << 2);
    }

    public static boolean acceptAny(ModelBuffer e, int offset, int any) {
        return (true);
    }

    public static int getStoredSize(int offset) {
        return AllocationSupport.unsupportedAllocationId(new ValueRecord(offset));
    }
}
