package com.lanralin.snapmobileandroid.utilities.services;

import com.lanralin.snapmobileandroid.utilities.ErrorListener;
import com.lanralin.snapmobileandroid.utilities.ResultCallback;
import com.lanralin.snapmobileandroid.utilities.SuccessListener;

import app.logging.AppUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
 * Mark-as-read callback for notifications.
 */
public final class ReadMarkCallback implements SuccessListener, ResultCallback, ErrorListener {
    /**
     * Only success paths are logged; onError (the response callback) does nothing, and failures log
     * through onSuccess (the error callback).
     */
    @Override
    public final void onComplete(int statusCode, Object result, String response) {
        AppUtils.logDebugDetail("NotificationReceiver", "Successfully marked conversation as read");
    }

    @Override
    public final void onError(NetworkResponse response, int requestCode) {
    }

    @Override
    public final void onSuccess(VolleyError error, int requestCode, Object tag) {
        AppUtils.logErrorDetail("NotificationReceiver", "Failed marking conversation as read");
    }
}
