package app.ui;

import android.graphics.Typeface;

/**
 * A text view's font state while a font loads: the loaded typeface, its style, and whether a
 * result is still wanted.
 */
public final class FontHolder {
    public boolean isActive;
    public Typeface typeface;
    public int style;
}
