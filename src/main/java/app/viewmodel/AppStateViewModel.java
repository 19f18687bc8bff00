/*
 * Keeps one shared FfmpegResultCallback in a static field, creating it on first use with the value
 * 1, so every AppStateViewModel exposes the same object as appState.
 */
package app.viewmodel;

import app.chat.FfmpegResultCallback;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

public final class AppStateViewModel extends AndroidViewModel {

    public final FfmpegResultCallback appState;

    public AppStateViewModel(Application application) {
        super(application);
        if (FfmpegResultCallback.instance == null) {
            try {
                // Any exception from construction is rethrown unchecked, so the view model is
                // never built without its shared state.
                FfmpegResultCallback.instance = new FfmpegResultCallback(1);
            } catch (Exception e) {
                // only the upload kind opens a key store; this kind throws nothing
                throw new IllegalStateException(e);
            }
        }
        appState = FfmpegResultCallback.instance;
    }
}
