package callback;

import com.google.android.gms.tasks.Task;

/**
 * Receives the outcome of a finished operation as one Task.
 */
public interface ResultCallback {
    void onComplete(Task result);
}
