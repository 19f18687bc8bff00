package viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import repository.AgentRepository;

/**
 * Shares the AgentRepository instance with the other view models, creating it only if none exists yet.
 */
public final class DataViewModel extends AndroidViewModel {
    public final AgentRepository dataManager;

    public DataViewModel(Application application) {
        super(application);
        this.dataManager = AgentRepository.getInstance(application);
    }
}
