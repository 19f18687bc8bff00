/*
 * Closeable whose close does nothing, shared as one static instance; repeated closes are harmless.
 */
package util.closeable;

import java.io.Closeable;

public final class NoOpCloseable implements Closeable {

    public static final NoOpCloseable instance = new NoOpCloseable();

    @Override
    public final void close() {
    }
}
