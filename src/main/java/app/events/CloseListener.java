package app.events;

import app.emitter.EventHandler;

public final class CloseListener
implements EventHandler {
    public final int kind;
    public final EventHandler listener;

    public CloseListener(ReasonListener reasonListener, int n) {
        this.kind = n;
        this.listener = reasonListener;
    }

    @Override
    public final void call(Object ... objectArray) {
        int n = this.kind;
        EventHandler eventHandler = this.listener;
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
