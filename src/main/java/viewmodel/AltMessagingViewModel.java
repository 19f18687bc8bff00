package viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.google.firebase.messaging.r_2;

/**
 * Uses the separate r_2.g slot, so its manager is never the one held in r_2.e.
 */
public final class AltMessagingViewModel extends AndroidViewModel {
    public final r_2 messagingManager;

    public AltMessagingViewModel(Application application) {
        super(application);
        if (r_2.g == null) {
            r_2.g = new r_2(7);
        }
        this.messagingManager = r_2.g;
    }
}
