/*
 * run() replaces manager.engine with a fresh SocketTarget, wires its listeners and arms the
 * timeout before calling open(), so no event fires before a listener is there. On "open" the timer
 * is cancelled and a "close" listener is added that triggers manager.reconnect(). On "error" the
 * callback, when there is one, gets a SocketIOException; otherwise reconnect() schedules a retry.
 */
package app.socket;

import app.events.SocketTarget;

import io.socket.client.On;
import io.socket.client.SocketIOException;

/**
 * Opens the manager's engine socket on the event thread (kind 0, the only kind): the callback
 * learns whether it opened, a connect timeout is armed, and a later close leads to a reconnect.
 */
public final class ReconnectRunnable implements Runnable {
    public final SocketManager manager;
    public final int kind;
    public final SocketManager.OpenCallback callback;

    public ReconnectRunnable(SocketManager manager, int kind, SocketManager.OpenCallback callback) {
        this.manager = manager;
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void run() {
        SocketManager manager = this.manager;
        SocketManager.log.fine("opening " + manager.uri);
        SocketTarget socket = new SocketTarget(manager.uri);
        manager.engine = socket;
        // A one-element array because the open lambda can capture only effectively final locals,
        // yet the task is created after the lambda.
        final ConnectTimeoutTask[] timeoutTask = new ConnectTimeoutTask[1];
        On.Handle openSub = On.on(socket, "open", args -> {
            if (timeoutTask[0] != null) {
                timeoutTask[0].cancel();
            }
            manager.emitEvent("open");
            // The close listener is added only after open, so a socket that never opened schedules
            // no reconnect through it.
            On.on(socket, "close", closeArgs -> {
                manager.emitEvent("close", closeArgs);
                manager.reconnect();
            });
            if (callback != null) {
                // A null argument tells the callback that the open succeeded.
                callback.call(null);
            }
        });
        On.on(socket, "error", args -> {
            // When the argument is missing or not an Exception, null is passed on as the cause.
            Exception error = args.length > 0 && args[0] instanceof Exception ? (Exception) args[0] : null;
            SocketManager.log.fine("connect_error");
            manager.emitEvent("connect_error", error);
            if (callback != null) {
                callback.call(new SocketIOException("Connection error", error));
            } else {
                manager.reconnect();
            }
        });
        // A negative timeout disables the timer; 0 schedules it with no delay.
        if (manager.timeoutMillis >= 0) {
            timeoutTask[0] = new ConnectTimeoutTask(manager, manager.timeoutMillis, openSub, socket);
            manager.timer.schedule(timeoutTask[0], manager.timeoutMillis);
        }
        socket.open();
    }
}
