package viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import repository.AgentRepository;

/**
 * Pairs the shared e_2.g settings instance with the shared agent repository; each is created
 * only when its slot is empty.
 */
public final class CombinedViewModel extends AndroidViewModel {
    public final AgentRepository dataManager;
    public final com.google.gson.internal.e_2 settingsManager;

    public CombinedViewModel(Application application) {
        super(application);
        if (com.google.gson.internal.e_2.g == null) {
            com.google.gson.internal.e_2.g = new com.google.gson.internal.e_2(1);
        }
        this.settingsManager = com.google.gson.internal.e_2.g;
        if (AgentRepository.instance == null) {
            AgentRepository.instance = new AgentRepository(application);
        }
        this.dataManager = AgentRepository.instance;
    }
}
