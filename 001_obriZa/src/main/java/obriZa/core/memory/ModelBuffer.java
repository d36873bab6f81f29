package obriZa.core.memory;

/**
 * Byte-addressed memory that the records read and write. Subclasses supply the single byte access;
 * wider values are assembled from it, low byte first.
 */
public abstract class ModelBuffer {

    public abstract byte readByte(int address);

    public abstract void writeByte(int address, byte value);

    public short readShort(int address) {
        return (short) (readByte(address) & 0xFF | readByte(address + 1) << 8);
    }

    public char charAt(int address) {
        return (char) readShort(address);
    }

    public int readInt(int address) {
        return charAt(address) | charAt(address + 2) << 16;
    }

    public void putChar(int address, char value) {
        writeByte(address, (byte) value);
        writeByte(address + 1, (byte) (value >> 8));
    }

    public void putInt(int address, int value) {
        putChar(address, (char) value);
        putChar(address + 2, (char) (value >>> 16));
    }
}
