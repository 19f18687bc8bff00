/*
 * Encodes a session User through the Firebase encoders API by casting the first argument to User
 * and the second to ObjectEncoderContext; the descriptor is built once and reused by every call.
 */
package app.rollout;

import java.io.IOException;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.Session.User;

/**
 * Singleton that writes only the identifier of a session User under one field.
 */
public final class IdentifierEncoder implements ObjectEncoder {
    public static final IdentifierEncoder INSTANCE = new IdentifierEncoder();
    public static final FieldDescriptor identifier = FieldDescriptor.of("identifier");

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        ((ObjectEncoderContext) obj2).add(identifier, ((User) obj).getIdentifier());
    }
}
