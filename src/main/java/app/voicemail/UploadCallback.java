package app.voicemail;

import androidx.lifecycle.MutableLiveData;

import app.logging.AppUtils;

import com.google.gson.internal.e_2;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Result of the log report upload: posts whether it went through to the log export state, whose
 * observer then offers the log file by e-mail or reports the failure.
 */
public final class UploadCallback implements Callback {
    public final e_2 exportState;

    public UploadCallback(e_2 exportState) {
        this.exportState = exportState;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        AppUtils.logErrorDetail("LOGS_TT", "uploadLogFile failed: " + e);
        ((MutableLiveData) exportState.e).postValue(Boolean.FALSE);
    }

    @Override
    public void onResponse(Call call, Response response) {
        AppUtils.logDebugDetail("LOGS_TT", "uploadLogFile: response code " + response.code());
        response.close();
        ((MutableLiveData) exportState.e).postValue(response.isSuccessful());
    }
}
