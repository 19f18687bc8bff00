package app.files;

// Opens a chat attachment in a viewer app; viewType is the kind of attachment row on show.

import android.content.Context;

public final class AttachmentViewer {
    /**
     * Static, so every viewer shares one value.
     */
    public static int viewType;

    public final Context context;

    public AttachmentViewer(Context context) {
        this.context = context;
    }
}
