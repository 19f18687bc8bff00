/*
 * Adapts framework MediaSession callbacks to the compat callback in a: onPlayFromUri first fixes
 * the extras bundle's class loader, then forwards the uri and extras unchanged.
 */
package android.support.v4.media.session;

import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Bundle;

public abstract class z_2 extends MediaSession.Callback {
    public final MediaSessionCompat.Callback a;

    public z_2(MediaSessionCompat.Callback cb) {
        this.a = cb;
    }

    @Override
    public final void onPlayFromUri(Uri uri, Bundle extras) {
        MediaSessionCompat.ensureClassLoader(extras);
        a.onPlayFromUri(uri, extras);
    }
}
