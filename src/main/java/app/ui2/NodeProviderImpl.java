/*
 * Concrete provider over NodeProviderBase; its extra-data hook adds nothing to the node and only
 * throws when no delegate is set.
 */
package app.ui2;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

public final class NodeProviderImpl extends NodeProviderBase {

    @Override
    public final void addExtraDataToAccessibilityNodeInfo(int virtualViewId, AccessibilityNodeInfo info, String extraDataKey, Bundle arguments) {

        delegate.getClass();
    }

    public NodeProviderImpl(CompatDelegate delegate) {
        super(delegate);
    }
}
