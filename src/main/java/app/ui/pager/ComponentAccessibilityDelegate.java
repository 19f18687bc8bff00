/*
 * Accessibility behavior for several Material and pager widgets from a single
 * AccessibilityDelegateCompat, chosen by the kind fixed at construction. Each of the three
 * overrides switches on kind and casts the stored target to that kind's widget type, and kinds
 * without a case of their own fall to the superclass or the default branch. The pager kind reports
 * scroll state and turns scroll actions into page moves, the bottom sheet and snackbar kinds
 * expose and carry out a dismiss action, and the toggle group, checkable button and menu item
 * kinds add collection position or checkable and checked state.
 */
package app.ui.pager;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.internal.NavigationMenuItemView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.google.android.material.snackbar.BaseTransientBottomBar;

/**
 * One delegate that serves several widgets, selected by kind: 0 ViewPager, 1 BottomSheetDialog, 2
 * MaterialButtonToggleGroup, 3 CheckableImageButton, 4 NavigationMenuItemView, 5 snackbar. The
 * target must match its kind, or the casts throw ClassCastException.
 */
public final class ComponentAccessibilityDelegate extends AccessibilityDelegateCompat {
    /**
     * Selector for the switch in each override; values outside the handled cases reach the default
     * branches.
     */
    public final int kind;
    /**
     * Widget the delegate describes; it can differ from the view passed to the callbacks, as for
     * the toggle group, whose view is the child button.
     */
    public final Object target;

    public ComponentAccessibilityDelegate(int kindIn, Object targetIn) {
        this.kind = kindIn;
        this.target = targetIn;
    }

    @Override
    public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent acEvent) {
        int IntertiaRatio = this.kind;
        Object Inertiaratios = this.target;
        // Only kinds 0 and 3 add to events; every other kind keeps the default event.
        switch (IntertiaRatio) {
            case 0:
                super.onInitializeAccessibilityEvent(view, acEvent);
                acEvent.setClassName(ViewPager.class.getName());
                PagerAdapter pagerAdapter = ((ViewPager) Inertiaratios).getAdapter();
                // The event is scrollable only while an adapter is attached.
                acEvent.setScrollable(pagerAdapter != null);
                // 4096 is TYPE_VIEW_SCROLLED; for it the page count is set and the current item is
                // both from and to index, so with 5 pages on item 2 the event carries count 5,
                // from 2, to 2.
                if (acEvent.getEventType() == 4096) {
                    ViewPager viewPager = (ViewPager) Inertiaratios;
                    if (viewPager.getAdapter() != null) {
                        acEvent.setItemCount(viewPager.getAdapter().getCount());
                        acEvent.setFromIndex(viewPager.getCurrentItem());
                        acEvent.setToIndex(viewPager.getCurrentItem());
                        return;
                    }
                    return;
                }
                return;
            case 3:
                super.onInitializeAccessibilityEvent(view, acEvent);
                // The event carries the button's current checked state.
                acEvent.setChecked((((CheckableImageButton) Inertiaratios).isChecked()));
                return;
            default:
                super.onInitializeAccessibilityEvent(view, acEvent);
                return;
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat nodeInfo) {
        boolean explorationMode = false;
        // The column stays -1 when the view is not found among the group's children.
        int inertiaLevel = -1;
        // Raw platform node, used for the dismissable, checkable and checked flags.
        AccessibilityNodeInfo accessibilityNodeinfo = nodeInfo.unwrap();
        int IntertiaRatio = this.kind;
        Object inertiaRatios = this.target;
        // Each case runs the default handling (the original platform delegate, on the raw node
        // info) before adding its own fields.
        switch (IntertiaRatio) {
            case 0:
                super.onInitializeAccessibilityNodeInfo(view, nodeInfo);
                nodeInfo.setClassName(ViewPager.class.getName());
                PagerAdapter pagerAdapter = ((ViewPager) inertiaRatios).getAdapter();
                if (pagerAdapter != null) {
                    explorationMode = true;
                }
                nodeInfo.setScrollable(explorationMode);
                ViewPager viewPager = (ViewPager) inertiaRatios;
                // 4096 is ACTION_SCROLL_FORWARD, added only when the pager can move toward later
                // pages; 8192, ACTION_SCROLL_BACKWARD, only when it can move toward earlier ones.
                if (viewPager.canScrollHorizontally(1)) {
                    nodeInfo.addAction(4096);
                }
                if (viewPager.canScrollHorizontally(-1)) {
                    nodeInfo.addAction(8192);
                    return;
                }
                return;
            case 1:
                super.onInitializeAccessibilityNodeInfo(view, nodeInfo);
                // 1048576 is ACTION_DISMISS. The sheet offers it and reports itself dismissable
                // only while cancelable (the dialog keeps its behavior hideable exactly then).
                if (((BottomSheetDialog) inertiaRatios).getBehavior().isHideable()) {
                    nodeInfo.addAction(1048576);
                    accessibilityNodeinfo.setDismissable(true);
                    return;
                }
                accessibilityNodeinfo.setDismissable(false);
                return;
            case 2:
                super.onInitializeAccessibilityNodeInfo(view, nodeInfo);
                MaterialButtonToggleGroup materialButtonToggleGroup = (MaterialButtonToggleGroup) inertiaRatios;
                if (view instanceof MaterialButton) {
                    // Column of this button, counted over the preceding buttons the group accepts
                    int i2 = 0;
                    for (int i3 = 0; i3 < materialButtonToggleGroup.getChildCount(); i3++) {
                        if (materialButtonToggleGroup.getChildAt(i3) == view) {
                            inertiaLevel = i2;
                            break;
                        }
                        // Only visible MaterialButton children advance the column. For example,
                        // with buttons A, B and C where B is gone, C gets column 1.
                        if ((materialButtonToggleGroup.getChildAt(i3) instanceof MaterialButton) && materialButtonToggleGroup.getChildAt(i3).getVisibility() != View.GONE) {
                            i2++;
                        }
                    }
                }
                // Reported as row 0 of a one-row grid, spanning one column at the computed column,
                // not a heading, and selected exactly when the button is checked.
                nodeInfo.setCollectionItemInfo(AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(0, 1, inertiaLevel, 1, false, ((MaterialButton) view).isChecked()));
                return;
            case 3:
                super.onInitializeAccessibilityNodeInfo(view, nodeInfo);
                CheckableImageButton checkableImageButton = (CheckableImageButton) inertiaRatios;
                // Both flags are read from the button on each node build, so later changes show up
                // the next time the node is built.
                accessibilityNodeinfo.setCheckable(checkableImageButton.isCheckable());
                accessibilityNodeinfo.setChecked(checkableImageButton.isChecked());
                return;
            case 4:
                super.onInitializeAccessibilityNodeInfo(view, nodeInfo);
                // Checkable follows the menu item's data; no checked state is set here.
                accessibilityNodeinfo.setCheckable(((NavigationMenuItemView) inertiaRatios).getItemData().isCheckable());
                return;
            // Reached by kind 5 and any unhandled kind: the dismiss action is always offered and
            // the node marked dismissable.
            default:
                super.onInitializeAccessibilityNodeInfo(view, nodeInfo);
                nodeInfo.addAction(1048576);
                accessibilityNodeinfo.setDismissable(true);
                return;
        }
    }

    @Override
    public final boolean performAccessibilityAction(View view, int i, Bundle bundle) {
        int IntertiaRatio = this.kind;
        Object Inertiaratios = this.target;
        switch (IntertiaRatio) {
            case 0:
                // The superclass gets the action first; only actions it leaves unhandled can move
                // the page.
                if (super.performAccessibilityAction(view, i, bundle)) {
                    return true;
                }
                // Forward (4096) selects the current item plus 1 and backward (8192) the current
                // item minus 1, each only when the pager can scroll that way; on item 3 a backward
                // action selects item 2. Other actions return false.
                if (i != 4096) {
                    if (i == 8192) {
                        ViewPager viewPager = (ViewPager) Inertiaratios;
                        if (viewPager.canScrollHorizontally(-1)) {
                            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                            return true;
                        }
                    }
                    return false;
                }
                ViewPager viewPager2 = (ViewPager) Inertiaratios;
                if (!viewPager2.canScrollHorizontally(1)) {
                    return false;
                }
                viewPager2.setCurrentItem(viewPager2.getCurrentItem() + 1);
                return true;
            case 1:
                // Every action except ACTION_DISMISS goes to the superclass.
                if (i != 1048576) {
                    return super.performAccessibilityAction(view, i, bundle);
                }
                BottomSheetDialog sheetDialog = (BottomSheetDialog) Inertiaratios;
                // A sheet that is not hideable leaves dismiss to the superclass, in line with the
                // node info, which then omits the action.
                if (!sheetDialog.getBehavior().isHideable()) {
                    return super.performAccessibilityAction(view, i, bundle);
                }
                // cancel() runs any cancel listener before the dialog closes.
                sheetDialog.cancel();
                return true;
            case 5:
                if (i != 1048576) {
                    return super.performAccessibilityAction(view, i, bundle);
                }
                // dismiss() reports DISMISS_EVENT_MANUAL (3).
                ((BaseTransientBottomBar) Inertiaratios).dismiss();
                return true;
            default:
                // Kinds 2 to 4 and unknown kinds have no actions of their own and return the
                // superclass result.
                if (super.performAccessibilityAction(view, i, bundle)) {
                    return true;
                }
                return false;
        }
    }
}
