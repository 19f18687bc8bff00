package app.rollout;

import java.io.IOException;

import encoders.EncoderContext;
import encoders.EncoderRegistry;
import encoders.FieldDescriptor;

/**
 * Singleton that writes only the assignments of a RolloutsStateValue under one field.
 */
public final class AssignmentsEncoder implements EncoderRegistry {
    public static final AssignmentsEncoder INSTANCE = new AssignmentsEncoder();
    public static final FieldDescriptor assignments = FieldDescriptor.of("assignments");

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        ((EncoderContext) obj2).add(assignments, ((RolloutsStateValue) ((RolloutsState) obj)).assignments);
    }
}
