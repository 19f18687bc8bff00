/*
 * InputConnection wrapper that offers each commitContent to a ContentCommitCallback first, wrapped
 * as InputContentInfoCompat, and passes it to the wrapped connection only when the callback
 * returns false. Private commands go straight through to the wrapped connection.
 */
package app.input.content;

import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.inputmethod.InputContentInfoCompat;

public final class ContentCommitConnection extends InputConnectionWrapper {
    public final ContentCommitCallback callback;

    public ContentCommitConnection(InputConnection inputConnection, ContentCommitCallback callback2) {
        super(inputConnection, false);
        this.callback = callback2;
    }

    public boolean commitContent(InputContentInfo inputContentInfo, int i, Bundle bundle) {
        InputContentInfoCompat resource;
        // A null info reaches the callback as null rather than as a wrapper.
        if (inputContentInfo == null) {
            resource = null;
        } else {
            resource = InputContentInfoCompat.wrap(inputContentInfo);
        }
        if (this.callback.onCommitContent(resource, i, bundle)) {
            return true;
        }
        // The platform object, not the compat wrapper, is what super receives.
        return super.commitContent(inputContentInfo, i, bundle);
    }

    public boolean performPrivateCommand(String str, Bundle bundle) {
        return super.performPrivateCommand(str, bundle);
    }
}
