/*
 * Handles a swipe-to-refresh on the call-history fragment. It clears the fragment's call history,
 * sets `loadingHidden` so that `CallHistoryObserver` will not stop the loading indicator or change
 * state on the next update, and vibrates for event 5.
 */
package app.calllog;

import androidx.fragment.app.Fragment;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanralin.snapmobileandroid.utilities.AppPrefsUtils;

public final class VoicemailCallback implements SwipeRefreshLayout.OnRefreshListener {
    public final int index;
    public final CallHistoryFragment owner;

    public VoicemailCallback(CallHistoryFragment callHistoryFragment, int index) {
        this.index = index;
        this.owner = callHistoryFragment;
    }

    @Override // SwipeRefreshLayout.OnRefreshListener
    public final void onRefresh() {
        int index = this.index;
        Fragment fragment = this.owner;
        // Both cases do the same work, so `index` has no effect on the result.
        switch (index) {
            case 0:
                CallHistoryFragment.resetCallHistory();
                CallHistoryFragment.loadingHidden = true;
                AppPrefsUtils.vibrateForEvent(5, fragment.getContext());
                return;
            default:
                CallHistoryFragment.resetCallHistory();
                CallHistoryFragment.loadingHidden = true;
                AppPrefsUtils.vibrateForEvent(5, fragment.getContext());
                return;
        }
    }
}
