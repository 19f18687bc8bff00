package viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import j1.CallerWaitingHolder;

/**
 * Holds the shared CallerWaitingHolder, the callers waiting in the queue on show.
 */
public final class AltMessagingViewModel extends AndroidViewModel {
    public final CallerWaitingHolder callerWaiting;

    public AltMessagingViewModel(Application application) {
        super(application);
        this.callerWaiting = CallerWaitingHolder.getInstance();
    }
}
