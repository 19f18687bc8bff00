/*
 * Handles the result of a chat API request by logging the raw response and then redrawing the
 * conversation's message notification. The constructor captures everything that notification
 * needs, and onComplete uses those values once the request finishes; it ignores statusCode and
 * result.
 */
package com.lanralin.snapmobileandroid.utilities.services;

import com.lanralin.snapmobileandroid.utilities.ResultCallback;

import app.logging.AppUtils;

/**
 * Result callbacks
 */
public final class ApiResponseCallback implements ResultCallback {
    /**
     * Changes only the log label: 0 and 1 pick their own texts, and every other value falls into
     * the SMS branch.
     */
    public final int mode;
    public final NotificationReceiver receiver;
    public final String sessionName;
    public final String conversationId;
    public final String sep;
    public final String displayName;
    public final String messageText;

    public ApiResponseCallback(NotificationReceiver receiver, String sessionName, String conversationId, String sep,
                               String displayName, String messageText, int mode) {
        this.mode = mode;
        this.receiver = receiver;
        this.sessionName = sessionName;
        this.conversationId = conversationId;
        this.sep = sep;
        this.displayName = displayName;
        this.messageText = messageText;
    }

    @Override
    public final void onComplete(int statusCode, Object result, String response) {
        switch (mode) {
            case 0: // Group Chat
                AppUtils.logDebugDetail("NotificationReceiver", "Group chat API response: " + response);

                // Summary entries for sessionName are cleared before the notification is shown
                // again with the captured values; all three branches make these two calls the same
                // way.
                NotificationReceiver.removeSummaryEntries(receiver, sessionName);
                receiver.showMessageNotification(conversationId, sessionName, sep, true, displayName, messageText);
                return;

            case 1: // One-2-One On-Net Msg
                AppUtils.logDebugDetail("NotificationReceiver", "On-net API response: " + response);

                NotificationReceiver.removeSummaryEntries(receiver, sessionName);
                receiver.showMessageNotification(conversationId, sessionName, sep, true, displayName, messageText);
                return;

            default: // SMS message
                AppUtils.logDebugDetail("NotificationReceiver", "SMS API response: " + response);

                NotificationReceiver.removeSummaryEntries(receiver, sessionName);
                receiver.showMessageNotification(conversationId, sessionName, sep, true, displayName, messageText);
                return;
        }
    }
}
