package com.lanralin.snapmobileandroid.utilities.services;

import com.lanralin.snapmobileandroid.utilities.ErrorListener;
import com.lanralin.snapmobileandroid.utilities.ResultCallback;
import com.lanralin.snapmobileandroid.utilities.SuccessListener;

import app.logging.AppUtils;

import q1.p_2;

/**
 * Mark-as-read callback for notifications.
 */
public final class ReadMarkCallback implements SuccessListener, ResultCallback, ErrorListener {
    /**
     * Only success paths are logged; onSuccess does nothing, and failures log through onError.
     */
    @Override
    public final void onComplete(int statusCode, Object result, String response) {
        AppUtils.logDebugDetail("NotificationReceiver", "Successfully marked conversation as read");
    }

    @Override
    public final void onSuccess(q1.j_2 response, int requestCode) {
    }

    @Override
    public final void onError(p_2 error, int requestCode, Object tag) {
        AppUtils.logErrorDetail("NotificationReceiver", "Failed marking conversation as read");
    }
}
