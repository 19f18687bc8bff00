package video.meetings;

import kotlinx.coroutines.flow.internal.NullSurrogateKt;

import androidx.room.RoomDatabase;
import database.MeetingDao;

import okhttp3.WebSocket;

import okio.ByteString;

import io.socket.engineio.parser.Parser;

import kotlinx.coroutines.channels.ClosedSendChannelException;
import com.google.android.gms.tasks.Task;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

import app.dispatch.WebSocketTransport;

import i0.CollectorBlock;

import kotlinx.coroutines.CoroutineScope;

import kotlinx.coroutines.channels.SendChannel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds state for several unrelated roles; which field has which type depends on the method
 * called, so every cast below assumes the constructor or caller set that field up for that role.
 */
public final class WebSocketWriter implements Parser.EncodeCallback {
    public Object target;
    public Object state;
    public Object callback;
    public Object counter;

    // Mode 3 leaves the fields empty and sets the default marker; any other mode starts with an empty list.
    public WebSocketWriter(int mode) {
        if (mode != 3) {
            target = null;
            state = new ArrayList<>();
            callback = null;
            counter = "";
            return;
        }
        target = null;
        state = null;
        callback = null;
        counter = NullSurrogateKt.NULL;
    }

    @Override
    public final void call(Object message) {
        try {
            if (message instanceof String) {
                WebSocket sink = (WebSocket) target;
                String text = (String) message;
                ByteString empty = ByteString.EMPTY;
                sink.send(text);
            } else if (message instanceof byte[]) {
                WebSocket sink = (WebSocket) target;
                byte[] data = (byte[]) message;
                ByteString empty = ByteString.EMPTY;
                byte[] copy = Arrays.copyOf(data, data.length);
                ByteString payload = ByteString.of(copy);
                sink.send(payload);
            }
        } catch (IllegalStateException closed) {
            // The socket is already closed; the message is dropped but still counted.
            WebSocketTransport.logger.fine("websocket closed before we could write");
        }
        // Counts down a shared pending-send total even when the write failed or the message was
        // neither text nor bytes; the callback runs only once, when the count reaches exactly
        // zero.
        if (--((int[]) state)[0] == 0) {
            ((Runnable) callback).run();
        }
    }

    public final void collect(Object item) {
        // offer rethrows the cause of a channel closed with one; one closed normally gives false
        // and a ClosedSendChannelException.
        boolean result = ((SendChannel) callback).offer(item);
        if (!result && ((SendChannel) callback).isClosedForSend()) {
            throw rethrow(new ClosedSendChannelException("Channel was closed normally"));
        }
        if (!result) {
            throw new IllegalStateException("Check failed.");
        }
        // Only the first pending item starts the consumer.
        if (((AtomicInteger) counter).getAndIncrement() == 0) {
            // The collector block is handed this writer, so it can read the same counter while it
            // drains.
            BuildersKt.launch((CoroutineScope) target, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CollectorBlock(this, null));
        }
    }

    public final Task execute(Callable callable) {
        // Locking on the callback object serialises the read and replacement of the chain tail, so
        // two submissions cannot both chain onto the same previous tail.
        synchronized (callback) {
            Task taskChain = ((Task) state).continueWith((Executor) target, task -> callable.call());
            // The new tail is the completion step, not the task itself, so the next submission
            // waits until that step has run.
            state = taskChain.continueWith((Executor) target, task -> null);
            return taskChain;
        }
    }

    public final Task executeTask(Callable callable) {
        synchronized (callback) {
            // Same as execute, except the task is attached with continueWithTask; the tail is
            // replaced the same way.
            Task taskChain = ((Task) state).continueWithTask((Executor) target, task -> (Task) callable.call());
            state = taskChain.continueWith((Executor) target, task -> null);
            return taskChain;
        }
    }

    public WebSocketWriter() {}

    // The meeting DAO: target is the database, state its insert statement, callback its delete,
    // counter its delete-all.
    public WebSocketWriter(RoomDatabase database) {
        target = database;
        state = new MeetingDao(database, 0);
        callback = new MeetingDao(database, 1);
        counter = new MeetingDao(database, 2);
    }

    // Throws any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
