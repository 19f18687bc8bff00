package app.rollout;

import java.io.IOException;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

/**
 * Singleton that writes a PlatformInfoValue. platform is written as an int and jailbroken as a
 * boolean. Any other object fails the cast.
 */
public final class PlatformInfoEncoder implements ObjectEncoder {
    public static final PlatformInfoEncoder INSTANCE = new PlatformInfoEncoder();
    public static final FieldDescriptor platform = FieldDescriptor.of("platform");
    public static final FieldDescriptor version = FieldDescriptor.of("version");
    public static final FieldDescriptor buildVersion = FieldDescriptor.of("buildVersion");
    public static final FieldDescriptor jailbroken = FieldDescriptor.of("jailbroken");

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        PlatformInfoValue platformInfoValue = (PlatformInfoValue) ((PlatformInfo) obj);
        ((ObjectEncoderContext) obj2).add(platform, platformInfoValue.platform);
        ((ObjectEncoderContext) obj2).add(version, platformInfoValue.version);
        ((ObjectEncoderContext) obj2).add(buildVersion, platformInfoValue.buildVersion);
        ((ObjectEncoderContext) obj2).add(jailbroken, platformInfoValue.jailbroken);
    }
}
