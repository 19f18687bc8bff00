package app.events;

// A failed upgrade probe (an error, or a reason such as "transport closed"): the probe is dropped
// and the socket emits "upgradeError".

import io.socket.emitter.Emitter;

public final class ReasonListener implements Emitter.Listener {
    public final UpgradeProbe probe;

    public ReasonListener(UpgradeProbe probe) {
        this.probe = probe;
    }

    @Override
    public void call(Object... args) {
        // A call with no arguments gives the plain "probe error".
        Object reason = args.length > 0 ? args[0] : null;
        EngineIOException error;
        if (reason instanceof Exception) {
            error = new EngineIOException("probe error", (Exception) reason);
        } else if (reason instanceof String) {
            error = new EngineIOException("probe error: " + reason);
        } else {
            error = new EngineIOException("probe error");
        }
        if (probe.transport[0] != null) {
            error.source = probe.transport[0].name;
        }
        // The probe is frozen before emitting, so upgradeError listeners act after it has been
        // dropped.
        probe.freeze();
        probe.socket.emit("upgradeError", error);
    }
}
