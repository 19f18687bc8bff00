/*
 * Encodes an OperatingSystem for a Firebase encoders context by adding four fields in order:
 * platform, version, buildVersion and jailbroken. The descriptors are static and built once, and
 * encode keeps no state of its own between calls.
 */
package app.rollout;

import java.io.IOException;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.Session.OperatingSystem;

/**
 * Singleton that writes an OperatingSystem. platform is written as an int and jailbroken as a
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
        // obj is cast before anything is added, so a wrong type throws before any field reaches
        // the context.
        OperatingSystem platformInfoValue = (OperatingSystem) obj;
        ((ObjectEncoderContext) obj2).add(platform, platformInfoValue.getPlatform());
        ((ObjectEncoderContext) obj2).add(version, platformInfoValue.getVersion());
        ((ObjectEncoderContext) obj2).add(buildVersion, platformInfoValue.getBuildVersion());
        ((ObjectEncoderContext) obj2).add(jailbroken, platformInfoValue.isJailbroken());
    }
}
