package viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.google.gson.internal.bind.h_2;

/**
 * Pairs the shared e_2.g settings instance with the shared h_2.e data manager; each is created
 * only when its slot is empty.
 */
public final class CombinedViewModel extends AndroidViewModel {
    public final h_2 dataManager;
    public final com.google.gson.internal.e_2 settingsManager;

    public CombinedViewModel(Application application) {
        super(application);
        if (com.google.gson.internal.e_2.g == null) {
            com.google.gson.internal.e_2.g = new com.google.gson.internal.e_2(1);
        }
        this.settingsManager = com.google.gson.internal.e_2.g;
        if (h_2.e == null) {
            h_2.e = new h_2(application, 3);
        }
        this.dataManager = h_2.e;
    }
}
