/*
 * Lays out the common record header: a flag byte at 0x04 and an unsigned count byte at 0x05, with
 * subclass fields starting at 0x06. Instance methods update the flag byte in place by
 * read-modify-write, and static predicates test single flag bits. Static setters write through a
 * fresh view over the caller's ModelBuffer.
 */
package obriZa.layout;

import obriZa.core.memory.ModelBuffer;

public class ObjectHeader extends BaseHeader {

    public static final byte FLAG_1 = 0x01;
    public static final byte FLAG_2 = 0x02;
    public static final byte FLAG_4 = 0x04;
    public static final byte FLAG_8 = 0x08;
    public static final byte FLAG_16 = 0x10;
    public static final byte FLAG_32 = 0x20;
    public static final byte FLAG_64 = 0x40;
    public static final byte FLAG_128 = (byte) 0x80;

    /**
     * Bytes 0x04 and 0x05 hold the flags and the count.
     */
    public static final int OFFSET_FLAGS = 0x04;
    public static final int OFFSET_COUNT = 0x05;
    public static final int OFFSET_SIZE  = 0x06;

    public ObjectHeader(char offset) {
        super(offset);
    }

    public ObjectHeader(int offset) {
        super(offset);
    }

    public ObjectHeader(ModelBuffer e, char offset) {
        super(e, offset);
    }

    public ObjectHeader(ModelBuffer e, int offset) {
        super(e, offset);
    }

    public byte maskFlags(int fl) {
        // Keeps only the flag bits also set in fl, so masking with ~FLAG_2 clears the locked bit
        // and leaves the others; the result of writeByte is returned.
        return writeByte(OFFSET_FLAGS, (byte) (readByte(OFFSET_FLAGS) & fl));
    }

    public byte addFlags(byte fl) {
        return writeByte(OFFSET_FLAGS, (byte) (readByte(OFFSET_FLAGS) | fl));
    }

    public static int getFlags(ObjectHeader h) {
        // The byte is not masked, so a header with FLAG_128 set returns a negative int; the
        // single-bit tests below are unaffected.
        return h.readByte(OFFSET_FLAGS);
    }

    public static boolean isActive(ObjectHeader h) {
        return (h.readByte(OFFSET_FLAGS) & FLAG_1) != 0;
    }

    public static boolean isActiveAt(int o) {
        return isActive(new ObjectHeader(o));
    }

    public static boolean isLocked(ObjectHeader h) {
        return (h.readByte(OFFSET_FLAGS) & FLAG_2) != 0;
    }

    public static boolean isMarked(ObjectHeader h) {
        return (h.readByte(OFFSET_FLAGS) & FLAG_32) != 0;
    }

    public static boolean isPinned(ObjectHeader h) {
        return (h.readByte(OFFSET_FLAGS) & FLAG_64) != 0;
    }

    public static void setFlags(ModelBuffer e, int offset, int fl) {
        new ObjectHeader(e, offset).writeByte(OFFSET_FLAGS, (byte) fl);
    }

    public static int getCount(ObjectHeader h) {
        return h.readByte(OFFSET_COUNT) & 255;
    }

    public static boolean setCount(ModelBuffer e, int offset, int count) {
        new ObjectHeader(e, offset).writeByte(OFFSET_COUNT, (byte) count);
        // True for 0 to 255 only. For -1, the byte 0xFF is stored, but 0xFF & 255 gives 255, which
        // is not -1, so it returns false.
        return count == (((byte) count) & 255);
    }

    public static int roundUpTo16(int o) {
        // Example: 0x21 becomes 0x30 and 0x20 stays 0x20, matching the 16 returned by
        // getBlockSize.
        return (o + 0xF) & ~0xF;
    }

    public static int getBlockSize() {
        return 16;
    }

    public static boolean isExtended() {
        return (false);
    }

    public static boolean acceptsAnyValue(ModelBuffer e, int offset, int any) {
        return (true);
    }

    public static int getDefaultValue() {
        return (0);
    }

    public static int getInvalidIndex() {
        return (-1);
    }
}
