/*
 * Applies a font to a TextView once ResourcesCompat delivers it, first deriving a variant when a
 * style is given. The holder's isActive flag decides whether the result is used, and the holder
 * keeps the final typeface. The view is held only weakly, so a collected view is skipped. An
 * attached view is updated later through TypefaceRunnable on its message queue; a detached one is
 * updated at once.
 */
package app.ui;

import android.graphics.Typeface;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.lang.ref.WeakReference;

public final class TypefaceCallback extends ResourcesCompat.FontCallback {
    public final FontHolder holder;
    public final int style;
    public final int flags;
    public final WeakReference viewRef;

    public TypefaceCallback(FontHolder fontHolder, int i,int flags, WeakReference weakReference) {
        this.holder = fontHolder;
        this.style = i;
        this.flags = flags;
        this.viewRef = weakReference;
    }

    @Override
    public final void onFontRetrievalFailed(int i) {
    }

    @Override
    public final void onFontRetrieved(Typeface typeface) {
        // A style of -1 keeps the delivered font. Otherwise the style is passed as the weight, and
        // bit 2 of flags selects italic.
        if (this.style != -1) {
            typeface = Typeface.create(typeface, this.style, (this.flags & 2) != 0);
        }

        FontHolder fontHolder = this.holder;
        if (fontHolder.isActive) {
            fontHolder.typeface = typeface;
            TextView textView = (TextView) viewRef.get();
            if (textView != null) {
                if (textView.isAttachedToWindow()) {
                    textView.post(new TypefaceRunnable(textView, typeface, this.holder.style));
                } else {
                    textView.setTypeface(typeface, this.holder.style);
                }
            }
        }
    }
}
