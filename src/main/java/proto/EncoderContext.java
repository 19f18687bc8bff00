package proto;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.proto.AtProtobuf;

import java.nio.charset.Charset;

/**
 * Constants of the protobuf encoder context: its charset and the key (tag 1) and value (tag 2)
 * fields that a map entry is written as.
 */
public final class EncoderContext {
    /**
     * Same charset as StandardCharsets.UTF_8.
     */
    public static final Charset CHARSET = Charset.forName("UTF-8");
    /**
     * A protobuf map entry is a nested message with the key at tag 1 and the value at tag 2.
     */
    public static final FieldDescriptor MAP_KEY = FieldDescriptor.builder("key").withProperty(AtProtobuf.builder().tag(1).build()).build();
    public static final FieldDescriptor MAP_VALUE = FieldDescriptor.builder("value").withProperty(AtProtobuf.builder().tag(2).build()).build();

    private EncoderContext() {
    }
}
