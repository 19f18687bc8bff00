/*
 * A Firebase ObjectEncoder whose behavior is picked by kind. Kind 1 writes a Map.Entry as two
 * fields, MAP_KEY and MAP_VALUE from EncoderContext. Kind 0 and every other kind throw an
 * EncodingException naming the value's canonical class name, so the value is never written.
 */
package encoding;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import proto.EncoderContext;

public final class MultiTypeEncoder implements ObjectEncoder {
    /**
     * Fixed at construction; only 1 has behavior of its own.
     */
    public final int kind;

    public MultiTypeEncoder(int kind) {
        this.kind = kind;
    }

    @Override
    public final void encode(Object value, Object context) throws IOException {
        switch (this.kind) {
            case 0:
                throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
            case 1:
                // value must be a Map.Entry and context an ObjectEncoderContext; the entry becomes MAP_KEY
                // and MAP_VALUE fields.
                Map.Entry entry = (Map.Entry) value;
                ObjectEncoderContext fieldWriter = (ObjectEncoderContext) context;
                Charset charset = EncoderContext.CHARSET;
                Object key = entry.getKey();
                // Key first, then value, each passed as an Object so the context decides how to
                // write it.
                fieldWriter.add(EncoderContext.MAP_KEY, key);
                fieldWriter.add(EncoderContext.MAP_VALUE, entry.getValue());
                return;
            default:
                throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
        }
    }
}
