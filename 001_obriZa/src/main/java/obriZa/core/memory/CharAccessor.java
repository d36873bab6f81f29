package obriZa.core.memory;

import obriZa.core.access.ModelRef;

/**
 * Reads and writes a record's fields by their offset from the record's address. A record made
 * from an address alone works on the shared ModelRegistry.
 */
public class CharAccessor extends ModelRef {

    public CharAccessor(char address) {
        super(ModelRegistry.getInstance(), address);
    }

    public CharAccessor(int address) {
        super(ModelRegistry.getInstance(), address);
    }

    public CharAccessor(ModelBuffer buffer, char offset) {
        super(buffer, offset);
    }

    public CharAccessor(ModelBuffer buffer, int offset) {
        super(buffer, offset);
    }

    public int getAddress() {
        return offset;
    }

    public byte readByte(int off) {
        return buffer.readByte(offset + off);
    }

    /**
     * Returns the byte written.
     */
    public byte writeByte(int off, byte value) {
        buffer.writeByte(offset + off, value);
        return value;
    }

    public char readChar(int off) {
        return buffer.charAt(offset + off);
    }

    public void writeChar(int off, char value) {
        buffer.putChar(offset + off, value);
    }

    public void putChar(int off, char value) {
        writeChar(off, value);
    }

    public int readInt(int off) {
        return buffer.readInt(offset + off);
    }

    public int getInt(int off) {
        return readInt(off);
    }

    public void writeInt(int off, int value) {
        buffer.putInt(offset + off, value);
    }

    public void putInt(int off, int value) {
        writeInt(off, value);
    }
}
