package app.files;

// Downloads a chat attachment into the download folder.

import android.content.Context;

/**
 * Keeps the context exactly as passed.
 */
public final class AttachmentDownloader {
    public final Context context;

    public AttachmentDownloader(Context context) {
        this.context = context;
    }
}
