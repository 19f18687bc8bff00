/*
 * Applies an asynchronously loaded typeface to one TextPaint through its TextAppearance, then
 * forwards the result to the next callback. A failure is only forwarded, so the paint keeps the
 * typeface it had before the load started.
 */
package text.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import app.rollout.Base64Codec;

public final class PaintUpdateCallback extends Base64Codec {
    public final Context context;
    public final TextAppearance appearance;
    public final Base64Codec fallback;

    public final TextPaint paint;

    public PaintUpdateCallback(TextAppearance appearance, Context context, TextPaint paint, Base64Codec fallback) {
        this.appearance = appearance;
        this.context = context;
        this.paint = paint;
        this.fallback = fallback;
    }

    @Override
    public final void onLevel(int level) {
        fallback.onLevel(level);
    }

    @Override
    public final void onTypefaceLoaded(Typeface typeface, boolean fromMain) {
        // The paint is updated before forwarding, so the next callback already sees the new
        // typeface on it.
        this.appearance.applyToPaint(this.context, this.paint, typeface);
        fallback.onTypefaceLoaded(typeface, fromMain);
    }
}
