/*
 * Receives the typeface that a font load, or its fallback, settles on.
 */
package text.font;

import android.graphics.Typeface;

public interface FontCallback {
    void onFontApplied(Typeface typeface);
}
