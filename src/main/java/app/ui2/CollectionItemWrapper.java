/*
 * Holds a platform CollectionItemInfo in an untyped field. The factory always builds it with the
 * heading flag false and forwards the row and column positions and spans plus the selected state.
 */
package app.ui2;

import android.view.accessibility.AccessibilityNodeInfo;

public final class CollectionItemWrapper {

    public final Object wrappedInfo;

    public CollectionItemWrapper(AccessibilityNodeInfo.CollectionItemInfo collectionItemInfo) {

        wrappedInfo = collectionItemInfo;
    }

    public static CollectionItemWrapper obtainCollectionItemInfo(int rowIndex, int rowSpan, int colIndex, int colSpan, boolean isSelected) {

        return new CollectionItemWrapper(AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, colIndex, colSpan, false, isSelected));
    }
}
