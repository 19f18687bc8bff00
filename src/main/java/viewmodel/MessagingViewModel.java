package viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.google.firebase.messaging.r_2;

/**
 * Shares the r_2.e instance with the other view models, creating it only if none exists yet.
 */
public final class MessagingViewModel extends AndroidViewModel {
    public final r_2 messagingManager;

    public MessagingViewModel(Application application) {
        super(application);
        if (r_2.e == null) {
            r_2.e = new r_2(6);
        }
        this.messagingManager = r_2.e;
    }
}
