package viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import requests.MessagingRequestHandler;

/**
 * Shares the MessagingRequestHandler instance with the other view models, creating it only if none exists yet.
 */
public final class MessagingViewModel extends AndroidViewModel {
    public final MessagingRequestHandler messagingManager;

    public MessagingViewModel(Application application) {
        super(application);
        this.messagingManager = MessagingRequestHandler.getInstance();
    }
}
