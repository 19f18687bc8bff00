package app.crypto.keys;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.Parser;

public final class KeySizeParams extends GeneratedMessageLite
{
    private static final KeySizeParams DEFAULT_INSTANCE;
    public static final int KEY_SIZE_FIELD_NUMBER = 2;
    private static volatile Parser PARSER;
    public static final int VERSION_FIELD_NUMBER = 3;
    private int keySize_;
    private int version_;

    static
    {
        KeySizeParams defaultInstance = new KeySizeParams();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance( KeySizeParams.class, defaultInstance );
    }

    public KeySizeParams()
    {
    }

    public static void setKeySize( KeySizeParams keySizeParams, int keySize )
    {
        keySizeParams.keySize_ = keySize;
    }

    public static KeyBundleBuilder newBuilder()
    {
        return (KeyBundleBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public final int getKeySize()
    {
        return keySize_;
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
                Object[] fieldNames = {"keySize_", "version_"};
                GeneratedMessageLite defaultInstance = DEFAULT_INSTANCE;
                return newMessageInfo( defaultInstance, "\u0000\u0002\u0000\u0000\u0002\u0003\u0002\u0000\u0000\u0000\u0002\u000b\u0003\u000b", fieldNames );
            }
            case 3:
                return new KeySizeParams();
            case 4:
                return new KeyBundleBuilder( DEFAULT_INSTANCE );
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
            {
                Parser parser = PARSER;
                if ( parser == null )
                {
                    synchronized ( KeySizeParams.class )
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

    public static KeySizeParams parseFrom( ByteString input, ExtensionRegistryLite extensionRegistry ) throws InvalidProtocolBufferException
    {
        return (KeySizeParams) GeneratedMessageLite.parseFrom( DEFAULT_INSTANCE, input, extensionRegistry );
    }
}
