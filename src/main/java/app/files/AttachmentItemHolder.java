package app.files;

// The row view of one chat attachment, whose details a click shows or hides.

import android.view.View;

/**
 * The row view is fixed for this holder's life.
 */
public final class AttachmentItemHolder {
    public final View view;

    public AttachmentItemHolder(View view) {
        this.view = view;
    }
}
