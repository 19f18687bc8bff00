package viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.google.gson.internal.bind.h_2;

/**
 * Uses the separate h_2.g slot, so its manager is never the one held in h_2.e.
 */
public final class AltDataViewModel extends AndroidViewModel {
    public final h_2 dataManager;

    public AltDataViewModel(Application application) {
        super(application);
        if (h_2.g == null) {
            h_2.g = new h_2(4, 0);
        }
        this.dataManager = h_2.g;
    }
}
