package app.rollout;

import java.io.IOException;

import encoders.EncoderContext;
import encoders.EncoderRegistry;
import encoders.FieldDescriptor;

/**
 * Singleton that writes a PlatformInfoValue. platform is written as an int and jailbroken as a
 * boolean. Any other object fails the cast.
 */
public final class PlatformInfoEncoder implements EncoderRegistry {
    public static final PlatformInfoEncoder INSTANCE = new PlatformInfoEncoder();
    public static final FieldDescriptor platform = FieldDescriptor.of("platform");
    public static final FieldDescriptor version = FieldDescriptor.of("version");
    public static final FieldDescriptor buildVersion = FieldDescriptor.of("buildVersion");
    public static final FieldDescriptor jailbroken = FieldDescriptor.of("jailbroken");

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        PlatformInfoValue platformInfoValue = (PlatformInfoValue) ((PlatformInfo) obj);
        ((EncoderContext) obj2).addInt(platform, platformInfoValue.platform);
        ((EncoderContext) obj2).add(version, platformInfoValue.version);
        ((EncoderContext) obj2).add(buildVersion, platformInfoValue.buildVersion);
        ((EncoderContext) obj2).addBoolean(jailbroken, platformInfoValue.jailbroken);
    }
}
