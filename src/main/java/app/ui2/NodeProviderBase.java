/*
 * Adapts the platform AccessibilityNodeProvider to a CompatDelegate. Node lookups ask the delegate
 * for compat nodes and unwrap them to platform nodes, and a null from the delegate is returned as
 * null. Actions are forwarded unchanged, and text search always returns null after checking the
 * delegate.
 */
package app.ui2;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.List;

public abstract class NodeProviderBase extends AccessibilityNodeProvider {

    public final CompatDelegate delegate;

    public NodeProviderBase(CompatDelegate delegate) {

        this.delegate = delegate;
    }

    @Override
    public final AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {

        AccessibilityNodeInfoCompat node = delegate.getNode(virtualViewId);

        if (node == null) {

            return null;
        }

        return node.unwrap();
    }

    @Override
    public final AccessibilityNodeInfo findFocus(int focusType) {

        AccessibilityNodeInfoCompat node = delegate.findFocusNode(focusType);

        if (node == null) {

            return null;
        }

        return node.unwrap();
    }

    @Override
    public final List findAccessibilityNodeInfosByText(String text, int virtualViewId) {

        // fails on a missing delegate
        delegate.getClass();
        return null;
    }

    @Override
    public final boolean performAction(int itemId, int action, Bundle arguments) {

        // The delegate's boolean is returned as is, so with CompatDelegate every action reports
        // false.
        return delegate.performNodeAction(itemId, action, arguments);
    }
}
