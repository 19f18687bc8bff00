package app.rollout;

import java.io.IOException;

import encoders.EncoderContext;
import encoders.EncoderRegistry;
import encoders.FieldDescriptor;

/**
 * Singleton that writes a RolloutVariantParameterValue under four named fields. Any other object
 * fails the cast with ClassCastException.
 */
public final class RolloutVariantEncoder implements EncoderRegistry {
    public static final RolloutVariantEncoder INSTANCE = new RolloutVariantEncoder();
    public static final FieldDescriptor rolloutVariant = FieldDescriptor.of("rolloutVariant");
    public static final FieldDescriptor parameterKey = FieldDescriptor.of("parameterKey");
    public static final FieldDescriptor parameterValue = FieldDescriptor.of("parameterValue");
    public static final FieldDescriptor templateVersion = FieldDescriptor.of("templateVersion");

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        RolloutVariantParameterValue rolloutVariantParameterValue = (RolloutVariantParameterValue) ((RolloutVariantParameter) obj);
        ((EncoderContext) obj2).add(rolloutVariant, rolloutVariantParameterValue.rolloutVariant);
        ((EncoderContext) obj2).add(parameterKey, rolloutVariantParameterValue.parameterKey);
        ((EncoderContext) obj2).add(parameterValue, rolloutVariantParameterValue.parameterValue);
        ((EncoderContext) obj2).addLong(templateVersion, rolloutVariantParameterValue.templateVersion);
    }
}
