/*
 * A protobuf-lite builder whose behaviour is all inherited from GeneratedMessageLite.Builder.
 */
package app.crypto.keys;

import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder;

/**
 * Builder of KeyEnvelope messages (the protobuf-lite builder of that message).
 */
public final class KeyValueBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder
{
    /**
     * The default instance passed in decides which message type this builder builds.
     */
    public KeyValueBuilder( GeneratedMessageLite defaultInstance )
    {
        super( defaultInstance );
    }

    @Override
    public final GeneratedMessageLite getDefaultInstanceForType()
    {
        return super.getDefaultInstanceForType();
    }

    @Override
    public final GeneratedMessageLite.Builder clone()
    {
        // Returns the superclass copy, typed as the raw Builder.
        return super.clone();
    }
}
