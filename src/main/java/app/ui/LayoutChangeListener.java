/*
 * A layout-change listener whose kind chooses the handler. Kind 0 re-sizes and re-positions a
 * SearchView's suggestion drop-down on every layout change. Kind 1 casts the target to a
 * BottomAppBar behavior. Other kinds ignore the event. The drop-down geometry is read fresh each
 * time from the anchor's width, the search plate's left padding and the drop-down background's
 * padding, so it follows width changes.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object target;

    public LayoutChangeListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        boolean z = true;
        switch (this.kind) {
            case 0:
                // Aligns the suggestion drop-down with the search field, allowing for the icon offset.
                SearchView searchView = (SearchView) this.target;
                // The anchor is found by the id the text field reports as its drop-down anchor, so
                // the sizing follows that view rather than the text field itself.
                View view2 = searchView.findViewById(((AutoCompleteTextView) searchView.findViewById(androidx.appcompat.R.id.search_src_text)).getDropDownAnchor());
                int width = view2.getWidth();
                // Widths of 1 or less are skipped, and the drop-down keeps its old geometry until
                // a later layout pass reports a larger width.
                if (width > 1) {
                    Resources resources = searchView.getContext().getResources();
                    int paddingLeft = searchView.findViewById(androidx.appcompat.R.id.search_plate).getPaddingLeft();
                    Rect rect = new Rect();
                    if (searchView.getLayoutDirection() != 1) {
                        z = false;
                    }
                    // The icon offset is zero unless iconified by default; otherwise it is the sum of two
                    // dimension resources.
                    int dimensionPixelSize = searchView.isIconfiedByDefault() ? resources.getDimensionPixelSize(androidx.appcompat.R.dimen.abc_dropdownitem_icon_width) + resources.getDimensionPixelSize(androidx.appcompat.R.dimen.abc_dropdownitem_text_padding_left) : 0;
                    AutoCompleteTextView autoCompleteTextView = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
                    autoCompleteTextView.getDropDownBackground().getPadding(rect);
                    // Right-to-left layouts shift only by the background's left padding. For
                    // left-to-right with plate padding 16, icon offset 0 and background left
                    // padding 4, the offset is 16 - (0 + 4) = 12.
                    autoCompleteTextView.setDropDownHorizontalOffset(z ? -rect.left : paddingLeft - (dimensionPixelSize + rect.left));
                    // Continuing that example with an anchor 300 wide and background right padding
                    // 4, the width is 300 + 4 + 4 + 0 - 16 = 292. This covers the anchor plus the
                    // background padding, less the plate padding.
                    autoCompleteTextView.setDropDownWidth((view2.getWidth() + rect.left + rect.right + dimensionPixelSize) - paddingLeft);
                    return;
                }
                return;
            case 1:
                ((BottomAppBar.Behavior) this.target).getClass();
                throw null;
            default:
                return;
        }
    }
}
