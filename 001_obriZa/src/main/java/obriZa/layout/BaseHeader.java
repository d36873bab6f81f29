package obriZa.layout;

import obriZa.core.memory.CharAccessor;
import obriZa.core.memory.ModelBuffer;

/**
 * Base of the object header family. It owns bytes 0x00..0x03; the flags byte at 0x04 and what
 * follows belong to ObjectHeader and its records.
 */
public class BaseHeader extends CharAccessor {

    public BaseHeader(char offset) {
        super(offset);
    }

    public BaseHeader(int offset) {
        super(offset);
    }

    public BaseHeader(ModelBuffer e, char offset) {
        super(e, offset);
    }

    public BaseHeader(ModelBuffer e, int offset) {
        super(e, offset);
    }
}
