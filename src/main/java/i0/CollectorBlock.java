package i0;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.channels.ReceiveChannel;

import video.meetings.WebSocketWriter;

/**
 * The consumer a queued writer launches: it hands each pending message of the writer's channel
 * to the writer's consumer until the pending count drops to zero, stopping if the scope ends.
 */
public final class CollectorBlock implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final WebSocketWriter writer;

    public CollectorBlock(WebSocketWriter writer, Continuation<? super Unit> completion) {
        this.writer = writer;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        // Each pass takes one from the shared count. The loop ends only when the count reaches
        // zero, so messages counted meanwhile keep this consumer running.
        java.util.concurrent.atomic.AtomicInteger remaining = (java.util.concurrent.atomic.AtomicInteger) writer.counter;
        do {
            // This is checked before each message, so a cancelled scope stops the loop by
            // throwing.
            JobKt.ensureActive(scope.getCoroutineContext());
            Object message = ((ReceiveChannel) writer.callback).poll();
            // A poll that finds nothing still uses up one count.
            if (message != null) {
                ((Function1) writer.state).invoke(message);
            }
        } while (remaining.decrementAndGet() != 0);
        return Unit.INSTANCE;
    }
}
