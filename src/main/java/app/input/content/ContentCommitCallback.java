/*
 * Receives keyboard-committed content; returning true marks it handled, so ContentCommitConnection
 * skips the default commit.
 */
package app.input.content;

import android.os.Bundle;

import androidx.core.view.inputmethod.InputContentInfoCompat;

public interface ContentCommitCallback {
    boolean onCommitContent(InputContentInfoCompat resource, int i, Bundle bundle);
}
