package app.socket;

import app.answering.TaskRunnable;
import app.events.SocketTarget;

import io.socket.client.On;
import io.socket.thread.EventThread;

import java.util.TimerTask;

/**
 * Fires when an engine socket did not open within the manager's timeout; TaskRunnable 25 then
 * drops the open listener, closes the socket and reports the timeout.
 */
public final class ConnectTimeoutTask extends TimerTask {
    public final SocketManager manager;
    public final long timeoutMillis;
    /** The open listener of the attempt. */
    public final On.Handle engine;
    public final SocketTarget target;

    public ConnectTimeoutTask(SocketManager manager, long timeoutMillis, On.Handle engine, SocketTarget target) {
        this.manager = manager;
        this.timeoutMillis = timeoutMillis;
        this.engine = engine;
        this.target = target;
    }

    @Override
    public void run() {
        // The timer's own thread only hands off, so socket state is touched only on the event
        // thread.
        EventThread.exec(new TaskRunnable(25, this));
    }
}
