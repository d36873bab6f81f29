package obriZa.model.image.config.limits;

/**
 * Size limits of the image's records.
 */
public class SizeLimits {

    /**
     * The largest size a record's count byte holds: a signed byte counted in 4-byte units.
     */
    public static int maxSize() {
        return Byte.MAX_VALUE << 2;
    }
}
