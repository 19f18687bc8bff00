/*
 * Layout parameters for pager children, adding index, gravity, decor flag, measure flag and weight
 * to the base width and height. Both constructors set only the base values, so the added fields
 * keep Java defaults until assigned.
 */
package app.ui.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class PagerLayoutParams extends ViewGroup.LayoutParams {
    public int childIndex;
    public int gravity;
    public boolean isDecor;
    public boolean needsMeasure;
    public float weight;

    public PagerLayoutParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public PagerLayoutParams(int i, int i2) {
        super(i, i2);
    }
}
