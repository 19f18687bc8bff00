package app.socket;

// When the queued packets are written before a close: wait for a running upgrade to end, or close.

import app.events.TransportTask;
import io.socket.emitter.Emitter;

public final class DrainCallback implements Emitter.Listener {
    public final TransportTask task;
    public final Runnable waitForUpgrade;
    public final Runnable close;
    public final int kind;

    public DrainCallback(TransportTask task, Runnable waitForUpgrade, Runnable close, int kind) {
        this.task = task;
        this.waitForUpgrade = waitForUpgrade;
        this.close = close;
        this.kind = kind;
    }

    @Override
    public void call(Object... args) {
        // Checked when the drain fires, since an upgrade may start or end after the close was
        // asked for.
        if (task.socket.upgrading) {
            waitForUpgrade.run();
        } else {
            close.run();
        }
    }
}
