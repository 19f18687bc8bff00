/*
 * Bridges a ResourcesCompat font request to a Base64Codec callback while updating the
 * TextAppearance that started it. Both outcomes set fontLoaded, so later getFont calls return the
 * stored typeface instead of loading again.
 */
package text.font;

import android.graphics.Typeface;

import app.rollout.Base64Codec;

import androidx.core.content.res.ResourcesCompat;

public final class FontRequestCallback extends ResourcesCompat.FontCallback {
    public final TextAppearance appearance;
    public final Base64Codec callback;

    public FontRequestCallback(TextAppearance appearance, Base64Codec callback) {
        this.appearance = appearance;
        this.callback = callback;
    }

    @Override
    public final void onFontRetrievalFailed(int result) {
        appearance.fontLoaded = true;
        callback.onLevel(result);
    }

    @Override
    public final void onFontRetrieved(Typeface typeface) {
        TextAppearance ap = this.appearance;
        // The appearance's style is applied to the retrieved face before it is stored and
        // forwarded with false.
        ap.typeface = Typeface.create(typeface, ap.style);
        ap.fontLoaded = true;
        Typeface tf = ap.typeface;
        callback.onTypefaceLoaded(tf, false);
    }
}
