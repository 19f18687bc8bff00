/*
 * Wraps a Throwable as a serializable value, with equality decided by the wrapped exception and
 * text of the form Failure(exception).
 */
package core;

import java.io.Serializable;
import java.util.Objects;

public final class FailureResult implements Serializable {
    public final Throwable exception;

    public FailureResult(Throwable th) {
        this.exception = th;
    }

    public boolean equals(Object obj) {
        return (obj instanceof FailureResult) && Objects.equals(this.exception, ((FailureResult) obj).exception);
    }

    public int hashCode() {
        // Delegates to the exception, so it needs a non-null exception.
        return this.exception.hashCode();
    }

    public String toString() {
        return "Failure(" + this.exception + ')';
    }
}
