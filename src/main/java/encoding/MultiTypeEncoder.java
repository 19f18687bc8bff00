package encoding;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import encoders.EncodingException;
import encoders.FieldWriter;
import encoders.ObjectEncoder;
import proto.EncoderContext;

/**
 * Only kind 1 encodes. Every other kind throws EncodingException naming the value's class.
 */
public final class MultiTypeEncoder implements ObjectEncoder {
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
                // value must be a Map.Entry and context a FieldWriter; the entry becomes MAP_KEY
                // and MAP_VALUE fields.
                Map.Entry entry = (Map.Entry) value;
                FieldWriter fieldWriter = (FieldWriter) context;
                Charset charset = EncoderContext.CHARSET;
                Object key = entry.getKey();
                fieldWriter.writeObject(EncoderContext.MAP_KEY, key);
                fieldWriter.writeObject(EncoderContext.MAP_VALUE, entry.getValue());
                return;
            default:
                throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
        }
    }
}
