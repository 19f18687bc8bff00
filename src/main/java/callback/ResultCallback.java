package callback;

import result.ResultData;

/**
 * Receives the outcome of a finished operation as one ResultData.
 */
public interface ResultCallback {
    void onComplete(ResultData result);
}
