/*
 * Encodes a RolloutAssignment for a Firebase encoders context by adding, in order, its
 * rolloutVariant, parameterKey, parameterValue and templateVersion, each under its own static
 * descriptor built once at class load.
 */
package app.rollout;

import java.io.IOException;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.Session.Event.RolloutAssignment;

/**
 * Singleton that writes a RolloutAssignment under four named fields. Any other object
 * fails the cast with ClassCastException.
 */
public final class RolloutVariantEncoder implements ObjectEncoder {
    public static final RolloutVariantEncoder INSTANCE = new RolloutVariantEncoder();
    public static final FieldDescriptor rolloutVariant = FieldDescriptor.of("rolloutVariant");
    public static final FieldDescriptor parameterKey = FieldDescriptor.of("parameterKey");
    public static final FieldDescriptor parameterValue = FieldDescriptor.of("parameterValue");
    public static final FieldDescriptor templateVersion = FieldDescriptor.of("templateVersion");

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        // Casting obj first means a wrong type throws before any field is added; the
        // rolloutVariant value is handed to the context as returned, a RolloutVariant of the kind
        // RolloutVariantIdEncoder writes.
        RolloutAssignment rolloutVariantParameterValue = (RolloutAssignment) obj;
        ((ObjectEncoderContext) obj2).add(rolloutVariant, rolloutVariantParameterValue.getRolloutVariant());
        ((ObjectEncoderContext) obj2).add(parameterKey, rolloutVariantParameterValue.getParameterKey());
        ((ObjectEncoderContext) obj2).add(parameterValue, rolloutVariantParameterValue.getParameterValue());
        ((ObjectEncoderContext) obj2).add(templateVersion, rolloutVariantParameterValue.getTemplateVersion());
    }
}
