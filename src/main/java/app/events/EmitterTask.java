/*
 * Kind 0 opens only a new (0) or closed (3) transport; any other kind closes only an opening (1)
 * or open (2) one, so repeated requests are ignored.
 */
package app.events;

// The transport's open (kind 0) and close (kind 1) steps, run on the event thread.

public final class EmitterTask implements Runnable {
    public final Transport transport;
    public final int kind;

    public EmitterTask(Transport transport, int kind) {
        this.transport = transport;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            if (transport.readyState == 0 || transport.readyState == 3) {
                // Set before doOpen so a second queued open sees state 1 and does nothing.
                transport.readyState = 1;
                transport.doOpen();
            }
            return;
        }
        if (transport.readyState == 1 || transport.readyState == 2) {
            transport.doClose();
            transport.onClose();
        }
    }
}
