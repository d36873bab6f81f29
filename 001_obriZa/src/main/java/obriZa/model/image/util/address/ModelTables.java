package obriZa.model.image.util.address;

/**
 * Decodes the 16-bit references that records store. A reference is stored as address / 4, so it
 * decodes to stored * 4, with 0 left as 0 (null) and 0x3FFFC the highest address reached.
 */
public class ModelTables {

    public static final ModelTables INSTANCE = new ModelTables();

    public static int decode(int stored) {
        return stored << 2;
    }

    public int resolveAddress(char index) {
        return decode(index);
    }

    public int resolveHeaderAddress(char index) {
        return decode(index);
    }

    /**
     * References decode to absolute addresses of the model memory, so the tables start at 0.
     */
    public int baseAddress() {
        return 0;
    }
}
