/*
 * Forwards a close event to the wrapped listener as a reason string. Kind 0 reports "transport
 * closed" and every other kind reports "socket closed". The event's own arguments are ignored.
 */
package app.events;

import io.socket.emitter.Emitter;

public final class CloseListener
implements Emitter.Listener {
    public final int kind;
    public final Emitter.Listener listener;

    public CloseListener(ReasonListener reasonListener, int n) {
        this.kind = n;
        this.listener = reasonListener;
    }

    @Override
    public final void call(Object ... objectArray) {
        int n = this.kind;
        Emitter.Listener eventHandler = this.listener;
        // Case 0 falls out of the switch to the call after it, while the default case returns
        // early.
        switch (n) {
            default: {
                eventHandler.call("socket closed");
                return;
            }
            case 0: 
        }
        eventHandler.call("transport closed");
    }
}
