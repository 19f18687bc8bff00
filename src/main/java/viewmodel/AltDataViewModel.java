package viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.presence.QueueAgentsHelper;

/**
 * Holds the shared queue agents loader, created when its slot is empty.
 */
public final class AltDataViewModel extends AndroidViewModel {
    public final QueueAgentsHelper dataManager;

    public AltDataViewModel(Application application) {
        super(application);
        if (QueueAgentsHelper.instance == null) {
            QueueAgentsHelper.instance = new QueueAgentsHelper();
        }
        this.dataManager = QueueAgentsHelper.instance;
    }
}
