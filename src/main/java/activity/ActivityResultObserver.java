/*
 * Ties one registered result key to a lifecycle owner, adding and removing the key's launcher
 * entry in the shared ResultRegistry as the owner starts, stops and is destroyed. On start it also
 * hands the callback any result already stored for the key, first from the registry's
 * pendingResults map and then from its savedResults bundle.
 */
package activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import android.os.Bundle;

import java.util.HashMap;

import contract.ResultContract;

public final class ActivityResultObserver implements LifecycleEventObserver {

    public final ResultRegistry registry;

    public final String key;

    public final ResultCallback callback;

    public final ResultContract contract;

    public ActivityResultObserver(final ResultRegistry registry, final String key, final ResultCallback callback, final ResultContract contract) {
        this.registry = registry;
        this.key = key;
        this.callback = callback;
        this.contract = contract;
    }

    @Override
    public final void onStateChanged(final LifecycleOwner owner, final Lifecycle.Event event) {
        final boolean startCmp = Lifecycle.Event.ON_START.equals(event);
        final String key = this.key;
        final ResultRegistry registry = this.registry;
        Object obj;
        if (startCmp) {
            // The entry is put before stored results are read, so the launcher is registered even
            // when nothing is waiting.
            registry.launchers.put(key, new ActivityLauncherEntry(this.contract, this.callback));
            final HashMap pendingResults = registry.pendingResults;
            if (pendingResults.containsKey(key)) {
                obj = pendingResults.get(key);
                // Each stored result is removed before the callback runs, so a later start does
                // not deliver it again. A pending value goes to the callback as stored, with no
                // parsing.
                pendingResults.remove(key);
                this.callback.onActivityResult(obj);
            }
            final Bundle bundle = registry.savedResults;
            final ActivityResult activityResult = (ActivityResult) bundle.getParcelable(key);
            if (activityResult != null) {
                bundle.remove(key);
                // A saved ActivityResult becomes the callback's value through the contract's
                // parseResult, fed with its code and intent.
                this.callback.onActivityResult(this.contract.parseResult(activityResult.resultCode, activityResult.data));
            }
        } else if (Lifecycle.Event.ON_STOP.equals(event)) {
            // Only the launcher entry goes on stop; the key stays registered until ON_DESTROY
            // unregisters it. Other events do nothing.
            registry.launchers.remove(key);
        } else if (Lifecycle.Event.ON_DESTROY.equals(event)) {
            registry.unregister(key);
        }
    }

}
