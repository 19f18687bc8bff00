package viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Activity-scoped state shared by the participant screens: the listener that handles a participant
 * removal, and a one-shot true that closes the participants dialog.
 */
public final class ParticipantsViewModel extends ViewModel {
    /**
     * Both holders are untyped, so observers must cast what they read.
     */
    public final MutableLiveData participantsData = new MutableLiveData();
    public final MutableLiveData statusData = new MutableLiveData();
}
