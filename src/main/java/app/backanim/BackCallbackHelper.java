/*
 * Registers at most one platform back callback for each helper. The callback forwards every back
 * invocation to a MaterialBackHandler's handleBackInvoked. The callback field is both the stored
 * registration and the guard that makes later register calls return early until unregister clears
 * it.
 */
package app.backanim;

import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.google.android.material.motion.MaterialBackHandler;

import java.util.Objects;

public class BackCallbackHelper {
    public OnBackInvokedCallback callback;

    public OnBackInvokedCallback createCallback(MaterialBackHandler backEvent) {
        Objects.requireNonNull(backEvent);
        // The method reference captures this handler, so the dispatcher keeps the handler
        // reachable while the callback stays registered.
        return backEvent::handleBackInvoked;
    }

    public void register(MaterialBackHandler backEvent, View view, boolean highPriority) {
        if (this.callback != null) {
            return;
        }

        OnBackInvokedDispatcher backDispatcher = view.findOnBackInvokedDispatcher();

        // if the dispatcher isn't found, return
        if (backDispatcher == null) {
            // No callback is created here, so the field stays null and a later register call can
            // try again.
            return;
        }

        // set priority level, and register the corresponding callback
        int priority;
        if (highPriority) {
            // The dispatcher invokes higher-priority callbacks first, so this value puts the
            // callback ahead of any registered at the default priority 0.
            priority = 1000000;
        } else {
            priority = 0;
        }
        this.callback = this.createCallback(backEvent);
        backDispatcher.registerOnBackInvokedCallback(priority, this.callback);
    }

    public void unregister(View view) {
        OnBackInvokedDispatcher backDispatcher = view.findOnBackInvokedDispatcher();
        if (backDispatcher == null) {
            return;
        }
        backDispatcher.unregisterOnBackInvokedCallback(this.callback);
        // The field is cleared only when a dispatcher is found; otherwise it stays set and
        // register keeps returning early.
        this.callback = null;
    }
}
