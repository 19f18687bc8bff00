package app.crypto.keys;

import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.Y_2;
import com.google.crypto.tink.shaded.protobuf.y_2;

public final class KeyEnvelopeBuilder extends y_2 implements Y_2
{
    public KeyEnvelopeBuilder( GeneratedMessageLite defaultInstance )
    {
        super( defaultInstance );
    }

    @Override
    public final GeneratedMessageLite a()
    {
        return b;
    }

    @Override
    public final Object clone()
    {
        return d_3();
    }
}
