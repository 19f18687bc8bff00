package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

public final class SettingsViewModel extends AndroidViewModel {

    public final com.google.gson.internal.e_2 settingsRepo;
    public final LiveData settingsData;

    public SettingsViewModel(Application application) {
        super(application);
        // A new repository is made each time, so settings data is not shared between instances.
        settingsRepo = new com.google.gson.internal.e_2(application, 4);
        settingsData = (LiveData) settingsRepo.e;
    }
}
