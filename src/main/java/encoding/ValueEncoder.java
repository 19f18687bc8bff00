package encoding;

import java.io.IOException;

import encoders.ScalarEncoder;
import encoders.ValueWriter;

/**
 * Kind 0 writes value as a String. Any other kind casts to Boolean, so a non-Boolean throws
 * ClassCastException.
 */
public final class ValueEncoder implements ScalarEncoder {
    public final int kind;

    public ValueEncoder(int kind) {
        this.kind = kind;
    }

    @Override
    public final void encode(Object value, Object context) throws IOException {
        switch (this.kind) {
            case 0:
                ((ValueWriter) context).value((String) value);
                return;
            default:
                ((ValueWriter) context).value(((Boolean) value).booleanValue());
                return;
        }
    }
}
