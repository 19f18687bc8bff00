package j1;

import androidx.lifecycle.MutableLiveData;

/**
 * The callers waiting in the queue on show, as the socket reports them, and how many there are.
 */
public final class CallerWaitingHolder {
    public static CallerWaitingHolder instance;
    public final MutableLiveData waitingList = new MutableLiveData();
    public final MutableLiveData waitingCount = new MutableLiveData();

    /**
     * Synchronized, so two threads asking at once share one holder and one pair of LiveData.
     */
    public static synchronized CallerWaitingHolder getInstance() {
        if (instance == null) {
            instance = new CallerWaitingHolder();
        }
        return instance;
    }
}
