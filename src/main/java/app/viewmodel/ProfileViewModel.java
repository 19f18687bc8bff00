/*
 * Creates a new repository for each view model from the application and the value 3, and exposes
 * the repository's field e as observable data.
 */
package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

public final class ProfileViewModel extends AndroidViewModel {
    public final com.google.gson.internal.e_2 profileRepo;
    public final LiveData profileData;
    public ProfileViewModel(Application application) {
        super(application);
        // Create the repository and take its live data.
        profileRepo = new com.google.gson.internal.e_2(application, 3);
        // The cast throws ClassCastException if that field does not hold LiveData.
        profileData = (LiveData) profileRepo.e;
    }
}
