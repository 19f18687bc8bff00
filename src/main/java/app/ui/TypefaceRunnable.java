/*
 * Sets a stored typeface and style on a TextView when run, so TypefaceCallback can post the change
 * to an attached view's queue.
 */
package app.ui;

import android.graphics.Typeface;
import android.widget.TextView;

public final class TypefaceRunnable implements Runnable {
    public final TextView view;
    public final Typeface typeface;
    public final int style;

    public TypefaceRunnable(TextView textView, Typeface typeface, int i) {
        this.view = textView;
        this.typeface = typeface;
        this.style = i;
    }

    @Override
    public final void run() {
        this.view.setTypeface(this.typeface, this.style);
    }
}
