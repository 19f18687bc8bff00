package app.events;

import app.answering.TaskRunnable;

import io.socket.thread.EventThread;

public final class DelayedSocketTask
implements Runnable {
    public final int kind;
    public final SocketTarget socket;

    public DelayedSocketTask(SocketTarget socketTarget, int n) {
        this.kind = n;
        this.socket = socketTarget;
    }

    /**
     * The work is handed to the event thread instead of running inline. kind 0 selects task 27 and any
     * other kind selects task 28.
     */
    @Override
    public final void run() {
        int n = this.kind;
        switch (n) {
            default: {
                EventThread.exec(new TaskRunnable(28, this));
                return;
            }
            case 0: 
        }
        EventThread.exec(new TaskRunnable(27, this));
    }
}
