/*
 * Writes the RolloutVariant object that RolloutVariantEncoder adds under its rolloutVariant field;
 * encode keeps no state and reuses the two static descriptors built at class load.
 */
package app.rollout;

import java.io.IOException;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.Session.Event.RolloutAssignment.RolloutVariant;

/**
 * Singleton that writes rolloutId and variantId of a RolloutVariant. Any other object fails the
 * cast.
 */
public final class RolloutVariantIdEncoder implements ObjectEncoder {
    public static final RolloutVariantIdEncoder INSTANCE = new RolloutVariantIdEncoder();
    public static final FieldDescriptor rolloutId = FieldDescriptor.of("rolloutId");
    public static final FieldDescriptor variantId = FieldDescriptor.of("variantId");

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        // The cast of obj comes before any add, so a wrong type leaves the context untouched.
        RolloutVariant rolloutVariantId = (RolloutVariant) obj;
        ((ObjectEncoderContext) obj2).add(rolloutId, rolloutVariantId.getRolloutId());
        ((ObjectEncoderContext) obj2).add(variantId, rolloutVariantId.getVariantId());
    }
}
