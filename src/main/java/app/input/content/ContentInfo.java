/*
 * Abstraction over keyboard-committed content: its MIME description, content and link URIs, the
 * underlying info object, and requesting or releasing its permission.
 */
package app.input.content;

import android.content.ClipDescription;
import android.net.Uri;

public interface ContentInfo {
    ClipDescription getDescription();

    Uri getLinkUri();

    void releasePermission();

    void requestPermission();

    Uri getContentUri();

    Object getInputContentInfo();
}
