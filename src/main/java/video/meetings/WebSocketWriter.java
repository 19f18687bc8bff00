package video.meetings;

import core.AppLogger;

import websocket.WebSocketSink;

import bytes.Payload;

import messaging.MessageSender;

import Q2.ChannelClosedException;
import Q2.TaskChain;
import Q2.i_2;

import encoding.Utf8Payloads;

import validation.PhoneNumberValidator;

import app.dispatch.WebSocketConnection;

import i0.CollectorBlock;
import i0.q_2;

import support.CallableRunner;

import completion.CompletionHandler;

import q6.A_2;

import channels.Closed;
import channels.ChannelFailure;
import channels.MessageChannel;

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
public final class WebSocketWriter implements MessageSender {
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
        counter = AppLogger.DEFAULT;
    }

    @Override
    public final void send(Serializable message) {
        try {
            if (message instanceof String) {
                WebSocketSink sink = ((WebSocketConnection) target).sink;
                String text = (String) message;
                Payload empty = Payload.EMPTY;
                sink.send(1, Utf8Payloads.encode(text));
            } else if (message instanceof byte[]) {
                WebSocketSink sink = ((WebSocketConnection) target).sink;
                byte[] data = (byte[]) message;
                Payload empty = Payload.EMPTY;
                byte[] copy = Arrays.copyOf(data, data.length);
                Payload payload = new Payload(copy);
                sink.send(2, payload);
            }
        } catch (IllegalStateException closed) {
            // The socket is already closed; the message is dropped but still counted.
            WebSocketConnection.logger.fine("websocket closed before we could write");
        }
        // Counts down a shared pending-send total even when the write failed or the message was
        // neither text nor bytes; the callback runs only once, when the count reaches exactly
        // zero.
        if (--((int[]) state)[0] == 0) {
            ((Runnable) callback).run();
        }
    }

    public final void collect(q_2 item) {
        // A Closed result with no cause becomes a ChannelClosedException; one with a cause
        // rethrows that cause unchanged, checked or not.
        Object result = ((MessageChannel) callback).trySend(item);
        if (result instanceof Closed) {
            Throwable cause = ((Closed) result).cause;
            throw rethrow(cause == null ? new ChannelClosedException("Channel was closed normally") : cause);
        }
        if (result instanceof ChannelFailure) {
            throw new IllegalStateException("Check failed.");
        }
        // Only the first pending item starts the consumer.
        if (((AtomicInteger) counter).getAndIncrement() == 0) {
            // The collector block is handed this writer, so it can read the same counter while it
            // drains.
            PhoneNumberValidator.launch((A_2) target, null, new CollectorBlock(this, null), 3);
        }
    }

    public final TaskChain execute(Callable callable) {
        // Locking on the callback object serialises the read and replacement of the chain tail, so
        // two submissions cannot both chain onto the same previous tail.
        synchronized (callback) {
            TaskChain taskChain = ((i_2) state).e((Executor) target, new CallableRunner(this, callable, 26));
            // The new tail is the completion step, not the task itself, so the next submission
            // waits until that step has run.
            state = taskChain.e((Executor) target, new CompletionHandler(24, this));
            return taskChain;
        }
    }

    public final TaskChain executeTask(Callable callable) {
        synchronized (callback) {
            // Same as execute, except the task is attached with f instead of e; the tail is
            // replaced the same way.
            TaskChain taskChain = ((i_2) state).f((Executor) target, new CallableRunner(this, callable, 26));
            state = taskChain.e((Executor) target, new CompletionHandler(24, this));
            return taskChain;
        }
    }

    public WebSocketWriter() {}

    // Throws any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
