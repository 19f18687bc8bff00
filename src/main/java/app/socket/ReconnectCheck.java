package app.socket;

import app.answering.TaskRunnable;

import io.socket.thread.EventThread;

import java.util.TimerTask;

/** Fires after the backoff delay; TaskRunnable 26 then makes the reconnect attempt. */
public final class ReconnectCheck extends TimerTask {
    public final SocketManager manager;

    public ReconnectCheck(SocketManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Hands the attempt from the timer thread to the event thread.
        EventThread.exec(new TaskRunnable(26, this));
    }
}
