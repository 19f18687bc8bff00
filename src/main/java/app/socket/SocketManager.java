package app.socket;

import app.events.SocketTarget;

import io.socket.backo.Backoff;
import io.socket.emitter.Emitter;
import io.socket.thread.EventThread;

import java.net.URI;
import java.util.Timer;
import java.util.logging.Logger;

/**
 * The Socket.IO manager of one engine connection (a copy of the client's Manager, whose timer jobs
 * are TaskRunnable 25 and 26): opens the engine socket with a connect timeout and, once it drops,
 * reconnects with backoff until closed.
 */
public class SocketManager extends Emitter {
    public static final Logger log = Logger.getLogger(SocketManager.class.getName());

    /** Told the result of an open: null once the engine socket is open, else the error. */
    public interface OpenCallback {
        void call(Exception error);
    }

    public final URI uri;
    public final long timeoutMillis;
    /**
     * Delays start near 1 s, grow with attempts up to 5 s, and are varied by up to half either
     * way.
     */
    public final Backoff backoff = new Backoff().setMin(1000).setMax(5000).setJitter(0.5);
    /** Set by close(); no reconnect is attempted after it. */
    public boolean closed;
    public boolean reconnecting;
    public SocketTarget engine;
    /**
     * A daemon thread, so a pending attempt never keeps the process alive.
     */
    public final Timer timer = new Timer("SocketManager", true);

    public SocketManager(URI uri, long timeoutMillis) {
        this.uri = uri;
        this.timeoutMillis = timeoutMillis;
    }

    public void emitEvent(String event, Object... args) {
        emit(event, args);
    }

    public void open(OpenCallback callback) {
        EventThread.exec(new ReconnectRunnable(this, 0, callback));
    }

    /** Schedules the next attempt after the backoff delay, unless closed or already waiting. */
    public void reconnect() {
        // At most one attempt is pending at a time, and none after close().
        if (reconnecting || closed) {
            return;
        }
        reconnecting = true;
        timer.schedule(new ReconnectCheck(this), backoff.duration());
    }

    public void onReconnect() {
        // The count is read before reset, so the "reconnect" event reports how many attempts it
        // took.
        int attempts = backoff.getAttempts();
        reconnecting = false;
        backoff.reset();
        emitEvent("reconnect", attempts);
    }

    public void close() {
        // closed is set before the engine closes, so the reconnect() from its close listener does
        // nothing.
        closed = true;
        reconnecting = false;
        backoff.reset();
        // No engine exists before the first open.
        if (engine != null) {
            engine.close();
        }
    }
}
