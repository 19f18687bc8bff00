package viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.google.gson.internal.bind.h_2;

/**
 * Shares the h_2.e instance with the other view models, creating it only if none exists yet.
 */
public final class DataViewModel extends AndroidViewModel {
    public final h_2 dataManager;

    public DataViewModel(Application application) {
        super(application);
        if (h_2.e == null) {
            h_2.e = new h_2(application, 3);
        }
        this.dataManager = h_2.e;
    }
}
