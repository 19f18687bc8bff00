package app.crypto.keys;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.Parser;
import com.google.crypto.tink.shaded.protobuf.RawMessageInfo;
import com.google.crypto.tink.shaded.protobuf.k_2;
import com.google.crypto.tink.shaded.protobuf.z_2;

import util.CallEventType;

public final class KeyBundle extends GeneratedMessageLite
{
    public static final int KEY_VALUE_FIELD_NUMBER = 3;
    public static final int VERSION_FIELD_NUMBER = 1;
    private static final KeyBundle DEFAULT_INSTANCE;
    private static volatile Parser PARSER;
    private ByteString keyValue_;
    private int version_;

    static
    {
        KeyBundle defaultInstance = new KeyBundle();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(KeyBundle.class, defaultInstance);
    }

    public KeyBundle()
    {
        this.keyValue_ = ByteString.EMPTY;
    }

    public static void setKeyValue( KeyBundle keyBundle, k_2 value )
    {
        keyBundle.getClass();
        keyBundle.keyValue_ = value;
    }

    public static KeyEnvelopeBuilder newBuilder()
    {
        return (KeyEnvelopeBuilder) DEFAULT_INSTANCE.k();
    }

    // Runtime hooks requested by the message base class
    @Override
    public final Object l( int methodToInvoke )
    {
        switch ( CallEventType.ordinal( methodToInvoke ) )
        {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
            {
                Object[] fieldNames = {"version_", "keyValue_"};
                GeneratedMessageLite defaultInstance = DEFAULT_INSTANCE;
                return new RawMessageInfo( defaultInstance, "",fieldNames );
            }
            case 3:
                return new KeyBundle();
            case 4:
                return new KeyEnvelopeBuilder( DEFAULT_INSTANCE );
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
            {
                Parser parser = PARSER;
                if ( parser == null )
                {
                    synchronized ( KeyBundle.class )
                    {
                        parser = PARSER;
                        if ( parser == null )
                        {
                            parser = new z_2();
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            default:
                throw new UnsupportedOperationException();
        }
    }

    public final ByteString getKeyValue()
    {
        return keyValue_;
    }

    public final int getVersion()
    {
        return version_;
    }

    public static void clearVersion( KeyBundle keyBundle )
    {
        keyBundle.version_ = 0;
    }

    public static KeyBundle parseFrom( ByteString input, ExtensionRegistryLite extensionRegistry ) throws InvalidProtocolBufferException
    {
        return (KeyBundle) GeneratedMessageLite.parseFrom( DEFAULT_INSTANCE, input, extensionRegistry );
    }
}
