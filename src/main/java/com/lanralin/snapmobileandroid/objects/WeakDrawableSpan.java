/*
 * An ImageSpan that keeps its drawable only through a weak reference and fetches it again from
 * getDrawable when the reference is empty or cleared. getSize reports the drawable's right edge as
 * the width and copies the paint's font metrics, so the image leaves the line height unchanged.
 * draw shifts the canvas to place the image vertically within the line.
 */
package com.lanralin.snapmobileandroid.objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public final class WeakDrawableSpan extends ImageSpan {

    public WeakReference drawableRef;

    @Override
    public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // Get cached drawable


        WeakReference<Drawable> drawableRef = this.drawableRef;
        // drawableRef stays null until the first getSize or draw call, and the garbage collector
        // may clear it between calls.
        Drawable drawable = drawableRef != null ? drawableRef.get() : null;

        if (drawable == null) {
            // Cached drawable is null recreate it
            // Get the original drawable
            drawable = getDrawable();
            this.drawableRef = new WeakReference<>(drawable);
        }

        // Draw image
        canvas.save();
        // With intrinsic height 40, ascent -30 and descent 10, (40 - 10 + -30) / 2 is 0; adding
        // bottom 100 minus a bounds bottom of 40 gives a shift of 60.
        int transY = (drawable.getIntrinsicHeight() - paint.getFontMetricsInt().descent + paint.getFontMetricsInt().ascent) / 2;
        transY += bottom - drawable.getBounds().bottom;
        // save and restore keep this translation from affecting later drawing on the same canvas.
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        // Get cached drawable

        WeakReference<Drawable> drawableRef = this.drawableRef;
        Drawable drawable = drawableRef != null ? drawableRef.get() : null;

        if (drawable == null) {
            // Cached drawable is null recreate it
            // Get the original drawable
            drawable = getDrawable();
            this.drawableRef = new WeakReference<>(drawable);
        }

        // Return the image dimensions
        Rect rect = drawable.getBounds();
        // Copying the paint's metrics makes the line's ascent and descent those of the text rather
        // than of the image.
        if (fontMetricsInt != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            fontMetricsInt.ascent = fmPaint.ascent;
            fontMetricsInt.descent = fmPaint.descent;
            fontMetricsInt.top = fmPaint.top;
            fontMetricsInt.bottom = fmPaint.bottom;
        }
        return rect.right;

    }

    public WeakDrawableSpan(Context context, int resourceId) {
        super(context, resourceId);
    }
}
