package app.viewmodel;

import app.chat.FfmpegResultCallback;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

public final class AppStateViewModel extends AndroidViewModel {

    public final FfmpegResultCallback appState;

    /**
     * Uses one process-wide instance created on first use; this check is not synchronized.
     */
    public AppStateViewModel(Application application) {
        super(application);
        if (FfmpegResultCallback.instance == null) {
            FfmpegResultCallback.instance = new FfmpegResultCallback(1);
        }
        appState = FfmpegResultCallback.instance;
    }
}
