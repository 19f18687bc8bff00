package app.events;

// The probed transport's answer: a "probe" pong pauses the polling transport and then switches to
// the probed one (EventDispatchTask 0); any other packet fails the upgrade.

import app.dispatch.PollingTransport;
import io.socket.emitter.Emitter;
import io.socket.engineio.parser.Packet;

public final class CallNotificationManager implements Emitter.Listener {
    public final UpgradeProbe probe;

    public CallNotificationManager(UpgradeProbe probe) {
        this.probe = probe;
    }

    @Override
    public void call(Object... args) {
        // Once the probe has failed, late answers from the probed transport are ignored.
        if (probe.failed[0]) {
            return;
        }
        Packet packet = (Packet) args[0];
        if ("pong".equals(packet.type) && "probe".equals(packet.data)) {
            // upgrading is set before the pause, so the socket's flush holds packets back during
            // the switch.
            probe.socket.upgrading = true;
            probe.socket.emit("upgrading", probe.transport[0]);
            // A listener of "upgrading" may have cleared transport[0]. In that case the switch
            // stops here.
            if (probe.transport[0] == null) {
                return;
            }
            ((PollingTransport) probe.socket.transport).pause(new EventDispatchTask(0, this));
        } else {
            EngineIOException error = new EngineIOException("probe error");
            error.source = probe.transport[0].name;
            probe.socket.emit("upgradeError", error);
        }
    }
}
