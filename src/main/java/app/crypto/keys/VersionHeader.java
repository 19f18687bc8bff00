package app.crypto.keys;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.Parser;

public final class VersionHeader extends GeneratedMessageLite
{
    private static final VersionHeader DEFAULT_INSTANCE;
    private static volatile Parser PARSER;
    public static final int VERSION_FIELD_NUMBER = 1;
    private int version_;

    static
    {
        VersionHeader defaultInstance = new VersionHeader();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(VersionHeader.class, defaultInstance);
    }

    public VersionHeader()
    {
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
                Object[] fieldNames = {"version_"};
                GeneratedMessageLite defaultInstance = DEFAULT_INSTANCE;
                return newMessageInfo( defaultInstance, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u000b", fieldNames );
            }
            case 3:
                return new VersionHeader();
            case 4:
                return new VersionHeaderBuilder( DEFAULT_INSTANCE );
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
            {
                Parser parser = PARSER;
                if ( parser == null )
                {
                    synchronized ( VersionHeader.class )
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

    public static VersionHeader getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static VersionHeader getDefaultInstanceValue()
    {
        return DEFAULT_INSTANCE;
    }

    public static VersionHeader parseFrom( ByteString input, ExtensionRegistryLite extensionRegistry ) throws InvalidProtocolBufferException
    {
        return (VersionHeader) GeneratedMessageLite.parseFrom( DEFAULT_INSTANCE, input, extensionRegistry );
    }
}
