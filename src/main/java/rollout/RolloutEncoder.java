/*
 * The encoder is stateless, so a single shared INSTANCE serves every call. encode casts both
 * arguments and adds each Rollout field to the context under its own FieldDescriptor.
 */
package rollout;

import java.io.IOException;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

/**
 * Singleton that writes a Rollout under the same five keys RolloutParser reads.
 */
public final class RolloutEncoder implements ObjectEncoder {
    public static final RolloutEncoder INSTANCE = new RolloutEncoder();
    public static final FieldDescriptor rolloutId = FieldDescriptor.of("rolloutId");
    public static final FieldDescriptor parameterKey = FieldDescriptor.of("parameterKey");
    public static final FieldDescriptor parameterValue = FieldDescriptor.of("parameterValue");
    public static final FieldDescriptor variantId = FieldDescriptor.of("variantId");
    public static final FieldDescriptor templateVersion = FieldDescriptor.of("templateVersion");

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        // The first argument must be a Rollout and the second an ObjectEncoderContext, or the cast
        // throws a ClassCastException. Fields are added in the order rolloutId, parameterKey,
        // parameterValue, variantId, templateVersion. templateVersion, being a long, goes through
        // the long overload of add.
        Rollout rollout = (Rollout) obj;
        ((ObjectEncoderContext) obj2).add(rolloutId, rollout.rolloutId);
        ((ObjectEncoderContext) obj2).add(parameterKey, rollout.parameterKey);
        ((ObjectEncoderContext) obj2).add(parameterValue, rollout.parameterValue);
        ((ObjectEncoderContext) obj2).add(variantId, rollout.variantId);
        ((ObjectEncoderContext) obj2).add(templateVersion, rollout.templateVersion);
    }
}
