package app.events;

import io.socket.emitter.Emitter;

import io.socket.engineio.parser.Packet;

import io.socket.thread.EventThread;

import exception.ResponseException;

/**
 * Arguments are ignored. kind 0 runs target as a Runnable, kind 1 writes a close packet to target
 * as a Transport, and any other kind defers to EventDispatchTask on the event thread.
 */
public final class DeferredCall
implements Emitter.Listener {
    public final Object target;
    public final int kind;

    public DeferredCall(Object object, int n) {
        this.kind = n;
        this.target = object;
    }

    @Override
    public final void call(Object ... objectArray) {
        int n = this.kind;
        Object object = this.target;
        switch (n) {
            default: {
                EventThread.exec(new EventDispatchTask(1, this));
                return;
            }
            case 1: {
                Transport.logger.fine("writing close packet");
                try {
                    ((Transport)object).write(new Packet[]{new Packet("close", null)});
                    return;
                }
                catch (ResponseException responseException) {
                    // call cannot declare the checked ResponseException. A failed close write
                    // therefore reaches the emitter's caller as an unchecked RuntimeException.
                    throw new RuntimeException(responseException);
                }
            }
            case 0: 
        }
        ((Runnable)object).run();
    }
}
