/*
 * An IOException subclass that only carries a message and adds no fields or behavior.
 */
package exception;

import java.io.IOException;

public final class ResponseException extends IOException {
    public ResponseException(String message) {

        super(message);
    }
}
