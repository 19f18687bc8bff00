package app.events;

// One upgrade probe of the socket to another transport: once the probed transport opens it sends
// a "probe" ping, and freeze() drops the probe when it fails or another upgrade wins.

import io.socket.emitter.Emitter;
import io.socket.engineio.parser.Packet;

/**
 * One-element arrays let this probe and its listeners share the transport and cleanup, and let
 * freeze() drop the transport.
 */
public final class UpgradeProbe implements Emitter.Listener {
    public final SocketTarget socket;
    public final Transport[] transport;
    public final boolean[] failed = {false};
    public final Runnable[] cleanup = new Runnable[1];

    public UpgradeProbe(SocketTarget socket, Transport[] transport) {
        this.socket = socket;
        this.transport = transport;
    }

    @Override
    public void call(Object... args) {
        // Once frozen, a late open sends no probe.
        if (failed[0]) {
            return;
        }
        transport[0].send(new Packet[]{new Packet("ping", "probe")});
        transport[0].once("packet", new CallNotificationManager(this));
    }

    public void freeze() {
        // Runs at most once; cleanup[0] must be set before the first call.
        if (failed[0]) {
            return;
        }
        failed[0] = true;
        cleanup[0].run();
        transport[0].close();
        // call() checks failed first, so it never reaches the nulled transport.
        transport[0] = null;
    }
}
