/*
 * A checked exception for engine errors with two public fields, source and payload, that no
 * constructor sets, so callers assign them after construction.
 */
package app.events;

public final class EngineIOException
extends Exception {
    public String source;
    public Object payload;

    public EngineIOException(String string2) {
        super(string2);
    }

    public EngineIOException(String string2, Throwable throwable) {
        super(string2, throwable);
    }

    public EngineIOException(Throwable throwable) {
        super(throwable);
    }
}
