/*
 * Draws a divider drawable between RecyclerView items, taken from the theme's listDivider
 * attribute. getItemOffsets reserves room after each item: the drawable's intrinsic height when
 * the orientation is vertical (1), or its intrinsic width when it is horizontal (0). onDraw then
 * paints the drawable into that reserved strip, at each child's bottom or right decorated edge.
 * With no drawable, both callbacks do nothing and items get no gap.
 */
package app.decor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Single-entry attribute array; the constructor reads index 0 of the styled attributes it
     * yields.
     */
    public static final int[] ATTRS = new int[] {
        android.R.attr.listDivider
    };

    public final int mOrientation;
    public final Rect mBounds = new Rect();
    /**
     * Null when the theme has no listDivider; every callback checks this before using it.
     */
    public Drawable mDivider;

    public DividerItemDecoration(Context context, int orientation) {
        // The drawable is read and the TypedArray recycled before the orientation check, so the
        // array is released even when the constructor throws.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        if (mDivider == null) {
            Log.w("DividerItem", "@android:attr/listDivider was not set in the theme used for this "
                + "DividerItemDecoration. Please set that attribute all call setDrawable()");
        }
        a.recycle();
        // Only 0 and 1 are accepted; anything else throws, so the callbacks can treat every value
        // other than 1 as horizontal.
        if (orientation != 0 // LinearLayoutManager.HORIZONTAL
            && orientation != 1) { // LinearLayoutManager.VERTICAL
            throw new IllegalArgumentException("Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        mOrientation = orientation;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        // Offsets go on the trailing side only. For example, a divider with intrinsic height 2
        // gives outRect (0, 0, 0, 2), which is 2 px below each item.
        if (mOrientation == 1) { // LinearLayoutManager.VERTICAL
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (parent.getLayoutManager() == null || mDivider == null) {
            return;
        }
        if (mOrientation == 1) { // LinearLayoutManager.VERTICAL
            final int right;
            final int left;
            // Save and restore bracket the clip, so it limits only the dividers and not whatever
            // draws on the canvas afterwards.
            canvas.save();
            if (parent.getClipToPadding()) {
                left = parent.getPaddingLeft();
                right = parent.getWidth() - parent.getPaddingRight();
                canvas.clipRect(left, parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
            } else {
                left = 0;
                right = parent.getWidth();
            }

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                parent.getDecoratedBoundsWithMargins(child, mBounds);
                // Adding the rounded translation keeps the divider attached to an item that is
                // moving. For example, decorated bottom 200 and translationY 10.4 give bottom 210,
                // so a height-2 divider fills 208 to 210.
                final int bottom = mBounds.bottom + Math.round(child.getTranslationY());
                final int top = bottom - mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            }
            canvas.restore();
        } else {
            final int top;
            final int bottom;
            canvas.save();
            if (parent.getClipToPadding()) {
                top = parent.getPaddingTop();
                bottom = parent.getHeight() - parent.getPaddingBottom();
                canvas.clipRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom);
            } else {
                top = 0;
                bottom = parent.getHeight();
            }

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                parent.getLayoutManager().getDecoratedBoundsWithMargins(child, mBounds);
                // Mirrors the vertical case on the x axis: the divider ends at the decorated right
                // edge plus the rounded translationX, and extends left by its intrinsic width.
                final int right = mBounds.right + Math.round(child.getTranslationX());
                final int left = right - mDivider.getIntrinsicWidth();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            }
            canvas.restore();
        }
    }
}
