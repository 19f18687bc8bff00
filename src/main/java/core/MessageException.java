/*
 * Runtime exception whose constructors either add the Parcel's read position and size to the
 * message or supply a fixed missing-fields message.
 */
package core;

import android.os.Parcel;

public class MessageException extends RuntimeException {
    public MessageException(String str, Parcel parcel) {
        // For example, "bad" with a Parcel at position 4 of size 10 gives "bad Parcel: pos=4
        // size=10".
        super(str + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
    }

    public MessageException() {
        super("Message was missing required fields.  (Lite runtime could not determine which fields were missing).");
    }

    /**
     * The int is ignored and the message is left null.
     */
    public MessageException(int i) {
    }

    public MessageException(String str) {
        super(str);
    }

    public MessageException(String str, Throwable th) {
        super(str, th);
    }

    public MessageException(Throwable th) {
        super(th);
    }
}
