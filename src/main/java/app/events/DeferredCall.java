package app.events;

import app.emitter.EventHandler;

import app.transports.Transport;

import app.parser.Packet;

import app.threads.TaskExecutor;

import exception.ResponseException;

/**
 * Arguments are ignored. kind 0 runs target as a Runnable, kind 1 writes a close packet to target
 * as a Transport, and any other kind defers to EventDispatchTask on TaskExecutor.
 */
public final class DeferredCall
implements EventHandler {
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
                TaskExecutor.execute(new EventDispatchTask(1, this));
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
