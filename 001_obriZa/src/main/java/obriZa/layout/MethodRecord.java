/*
 * Extends the field record layout with a signature reference at 0x0A, parameter and return counts
 * in single bytes at 0x0C and 0x0D, and a target reference at 0x0E, ending at 0x10. References and
 * counts are both stored divided by 4. Getters shift counts back left by 2, and setters report
 * whether the value fit.
 */
package obriZa.layout;

import com.fenreren.microjvm.allocation.AllocationSupport;
import obriZa.core.memory.ModelBuffer;
import obriZa.bits.PackedHeader;
import obriZa.model.image.config.limits.SizeLimits;
import obriZa.model.image.util.address.ModelTables;

public class MethodRecord extends FieldRecord {

    public static final int OFFSET_HEADER = 0x00;
    public static final int OFFSET_SIGNATURE  = 0x0A;
    public static final int OFFSET_PARAM_COUNT = 0x0C;
    public static final int OFFSET_RETURN_COUNT = 0x0D;
    public static final int OFFSET_TARGET  = 0x0E;
    public static final int OFFSET_END = 0x10;

    public MethodRecord(char offset) {
        super(offset);
    }

    public MethodRecord(int offset) {
        super(offset);
    }

    public MethodRecord(ModelBuffer e, char offset) {
        super(e, offset);
    }

    public MethodRecord(ModelBuffer e, int offset) {
        super(e, offset);
    }

    public static int getSignature(MethodRecord m) {
        return ModelTables.decode(m.readChar(OFFSET_SIGNATURE));
    }

    public static int getParamCount(MethodRecord m) {
        // A stored 0x05 yields 20.
        return m.readByte(OFFSET_PARAM_COUNT) << 2;
    }

    public static int getReturnCount(MethodRecord m) {
        return m.readByte(OFFSET_RETURN_COUNT) << 2;
    }

    public static PackedHeader getTarget(MethodRecord m) {
        return new PackedHeader(ModelTables.decode(m.readChar(OFFSET_TARGET)));
    }

    public static boolean setReturnCount(ModelBuffer e, int offset, int count) {
        // Counts must be multiples of 4 and, once divided by 4, must fit in a signed byte. 20
        // stores 5 and returns true, 22 also stores 5 and returns false, and 512 wraps to -128 and
        // returns false.
        final byte count_shrink = (byte) (count >> 2);
        final MethodRecord m = new MethodRecord(e, offset);
        m.writeByte(OFFSET_RETURN_COUNT, count_shrink);
        // The return count must also not exceed SizeLimits.maxSize(), which setParamCount does not
        // check.
        return (count_shrink << 2) == count && count <= SizeLimits.maxSize();
    }

    public static boolean setParamCount(ModelBuffer e, int offset, int count) {
        final byte count_shrink = (byte) (count >> 2);
        final MethodRecord m = new MethodRecord(e, offset);
        m.writeByte(OFFSET_PARAM_COUNT, count_shrink);
        return (count_shrink << 2) == count;
    }

    public static boolean setSignature(ModelBuffer e, int offset, int sig) {
        final char stored = sig == 0 ? 0 : (char) (sig >> 2);
        final MethodRecord m = new MethodRecord(e, offset);
        m.writeChar(OFFSET_SIGNATURE  , stored);
        return (stored << 2) == sig;
    }

    public static boolean setTarget(ModelBuffer e, int offset, int target) {
        // A zero target is stored as zero; 0x40000 shifts to 0x10000, truncates to char 0 and
        // returns false.
        final char stored = target == 0 ? 0 : (char) (target >> 2);
        final MethodRecord m = new MethodRecord(e, offset);
        m.writeChar(OFFSET_TARGET, stored);
        return (stored << 2) == target;
    }

    public static boolean isValidSlot(ModelBuffer e, int offset, int other) {
        return true;
    }

    public static boolean isValidParamSlot(ModelBuffer e, int offset, int other) {
        return (true);
    }

    public static int sizeOf(int offset) {
        return AllocationSupport.unsupportedAllocationId(new MethodRecord(offset));
    }
}
