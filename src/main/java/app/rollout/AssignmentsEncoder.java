/*
 * Encodes a RolloutsState through the Firebase encoders API: encode casts its first argument to
 * RolloutsState and its second to ObjectEncoderContext, then adds the assignment list under a
 * descriptor that is built once and shared by every call.
 */
package app.rollout;

import java.io.IOException;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.Session.Event.RolloutsState;

/**
 * Singleton that writes only the assignments of a RolloutsState under one field.
 */
public final class AssignmentsEncoder implements ObjectEncoder {
    public static final AssignmentsEncoder INSTANCE = new AssignmentsEncoder();
    public static final FieldDescriptor assignments = FieldDescriptor.of("assignments");

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        ((ObjectEncoderContext) obj2).add(assignments, ((RolloutsState) obj).getRolloutAssignments());
    }
}
