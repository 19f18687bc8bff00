/*
 * Runs one of two list-view actions on the owning call-history fragment, chosen by `index`: 1 and
 * 2 call `notifyDisappear`, and 0 or any other value calls `stopLoading`.
 */
package app.calllog;

public final class RefreshRunnable implements Runnable {
    public final int index;
    public final CallHistoryFragment owner;

    public RefreshRunnable(CallHistoryFragment callHistoryFragment, int index) {
        this.index = index;
        this.owner = callHistoryFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int index = this.index;
        CallHistoryFragment callHistoryFragment = this.owner;
        // `listView` is read when the task runs, not when it is built, so it must be set by then.
        switch (index) {
            case 0:
                callHistoryFragment.listView.stopLoading();
                return;
            case 1:
                callHistoryFragment.listView.notifyDisappear();
                return;
            case 2:
                callHistoryFragment.listView.notifyDisappear();
                return;
            default:
                callHistoryFragment.listView.stopLoading();
                return;
        }
    }
}
