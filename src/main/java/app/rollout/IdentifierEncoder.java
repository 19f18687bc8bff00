package app.rollout;

import java.io.IOException;

import encoders.EncoderContext;
import encoders.EncoderRegistry;
import encoders.FieldDescriptor;

/**
 * Singleton that writes only the identifier of an IdentifierHolderValue under one field.
 */
public final class IdentifierEncoder implements EncoderRegistry {
    public static final IdentifierEncoder INSTANCE = new IdentifierEncoder();
    public static final FieldDescriptor identifier = FieldDescriptor.of("identifier");

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        ((EncoderContext) obj2).add(identifier, ((IdentifierHolderValue) ((IdentifierHolder) obj)).identifier);
    }
}
