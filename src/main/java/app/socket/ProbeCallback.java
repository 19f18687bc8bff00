package app.socket;

// While the socket closes during an upgrade: once the upgrade ends either way, the listener takes
// itself off both events and runs the close.

import app.events.SocketTarget;
import app.events.TransportTask;
import io.socket.emitter.Emitter;

public final class ProbeCallback implements Emitter.Listener {
    public final TransportTask task;
    public final SocketTarget socket;
    /**
     * The listener must remove itself but exists only after it is built, so it is reached through
     * this slot.
     */
    public final Emitter.Listener[] self;
    public final Runnable close;
    public final int kind;

    public ProbeCallback(TransportTask task, SocketTarget socket, Emitter.Listener[] self, Runnable close, int kind) {
        this.task = task;
        this.socket = socket;
        this.self = self;
        this.close = close;
        this.kind = kind;
    }

    @Override
    public void call(Object... args) {
        // It is removed from both events, so the close runs once whichever event comes first.
        socket.off("upgrade", self[0]);
        socket.off("upgradeError", self[0]);
        close.run();
    }
}
