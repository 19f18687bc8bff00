/*
 * Wraps a FontCallback so that font results stop reaching it once cancelled is set to true. On
 * failure it delivers the typeface given at construction as a fallback. On success it delivers the
 * loaded typeface and ignores the boolean flag.
 */
package text.font;

import android.graphics.Typeface;

import app.rollout.Base64Codec;

public final class CancelableFontCallback extends Base64Codec {
    public boolean cancelled;
    public final Typeface typeface;
    public final FontCallback callback;

    public CancelableFontCallback(FontCallback callback, Typeface typeface) {
        this.typeface = typeface;
        this.callback = callback;
    }

    @Override
    public final void onLevel(int level) {
        if (!this.cancelled) {
            callback.onFontApplied(this.typeface);
        }
    }

    @Override
    public final void onTypefaceLoaded(Typeface typeface, boolean fallback) {
        if (!this.cancelled) {
            callback.onFontApplied(typeface);
        }
    }
}
