package obriZa.core.memory;

import java.util.HashMap;

/**
 * The shared model memory. Records built from an address alone read and write here, and the
 * 16-bit references stored in records decode to addresses in this memory. It spans the whole
 * 32-bit address range, is allocated in 4 KB pages on first write and reads 0 where nothing was
 * written.
 */
public class ModelRegistry extends ModelBuffer {

    private static final ModelRegistry INSTANCE = new ModelRegistry();

    private final HashMap<Integer, byte[]> pages = new HashMap<Integer, byte[]>();

    public static ModelRegistry getInstance() {
        return INSTANCE;
    }

    @Override
    public byte readByte(int address) {
        byte[] page = pages.get(address >>> 12);
        return page == null ? 0 : page[address & 0xFFF];
    }

    @Override
    public void writeByte(int address, byte value) {
        pages.computeIfAbsent(address >>> 12, p -> new byte[0x1000])[address & 0xFFF] = value;
    }
}
