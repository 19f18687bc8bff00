/*
 * Builder for the KeyBundle message: KeyBundle.newBuilder casts to this type, and KeyBundle's
 * builder hook creates it from the default instance. Both overrides delegate to the protobuf base
 * builder unchanged.
 */
package app.crypto.keys;

import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder;

public final class KeyEnvelopeBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder
{
    /**
     * The default instance passed in is the template the base builder copies before applying
     * changes.
     */
    public KeyEnvelopeBuilder( GeneratedMessageLite defaultInstance )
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
        return super.clone();
    }
}
