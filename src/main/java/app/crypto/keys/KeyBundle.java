package app.crypto.keys;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.Parser;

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

    public static void setKeyValue( KeyBundle keyBundle, ByteString value )
    {
        keyBundle.getClass();
        keyBundle.keyValue_ = value;
    }

    public static KeyEnvelopeBuilder newBuilder()
    {
        return (KeyEnvelopeBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    // Runtime hooks requested by the message base class
    @Override
    protected final Object dynamicMethod( GeneratedMessageLite.MethodToInvoke methodToInvoke, Object arg0, Object arg1 )
    {
        switch ( methodToInvoke.ordinal() )
        {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
            {
                Object[] fieldNames = {"version_", "keyValue_"};
                GeneratedMessageLite defaultInstance = DEFAULT_INSTANCE;
                return newMessageInfo( defaultInstance, "\u0000\u0002\u0000\u0000\u0001\u0003\u0002\u0000\u0000\u0000\u0001\u000b\u0003\n", fieldNames );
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
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser( DEFAULT_INSTANCE );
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
