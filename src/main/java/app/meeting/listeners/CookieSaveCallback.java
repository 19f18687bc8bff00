/*
 * Handles the result of a WebView value callback in one of two modes. Mode 0 writes the activity's
 * jwt and cookie fields to encrypted shared preferences, then calls
 * MeetingActivity.onCookiesSaved. Any other mode passes the value as a String, with a prefix and
 * tag, to a_2.s.
 */
package app.meeting.listeners;

import app.util.CallIdMapper;
import android.content.SharedPreferences;
import android.support.v4.media.e_2;
import android.webkit.ValueCallback;

import com.lanralin.snapmobileandroid.video.MeetingActivity;

import app.logging.AppUtils;
import androidx.security.crypto.EncryptedSharedPreferences;
import app.chat.tasks.ChatTaskRunner;

/**
 * Mode 0 expects payload to be a ChatTaskRunner whose target is an e_2 holding the activity in holder.
 * Anything else throws ClassCastException.
 */
public final class CookieSaveCallback implements ValueCallback {
    /**
     * mode picks the branch in onReceiveValue; payload is read only in mode 0.
     */
    public final int mode;
    public final Object payload;

    public CookieSaveCallback(int mode, Object payload) {
        this.mode = mode;
        this.payload = payload;
    }

    @Override
    public final void onReceiveValue(Object value) {
        MeetingActivity activity;
        switch (mode) {
            case 0:
                // A value that is not a Boolean throws ClassCastException here, before anything is
                // stored.
                value = (Boolean) value;
                AppUtils.logDebugDetail("MeetingActivityDebug", "Cookie successfully saved");
                e_2 target = (e_2) ((ChatTaskRunner) payload).target;
                activity = (MeetingActivity) target.holder;
                String TAG = MeetingActivity.TAG;
                activity.getClass();
                // Failures while opening or writing the encrypted preferences are caught and
                // printed, so onCookiesSaved still runs whether or not the values were stored.
                try {
                    EncryptedSharedPreferences prefs = CallIdMapper.getSecurePreferences(activity.getApplicationContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    String jwt = activity.jwt;
                    SharedPreferences.Editor prefsEditor = (SharedPreferences.Editor) editor;
                    prefsEditor.putString("jwt_key", jwt);
                    // apply writes asynchronously; each key goes through its own edit and apply.
                    prefsEditor.apply();
                    editor = prefs.edit();
                    String cookie = activity.cookie;
                    prefsEditor = (SharedPreferences.Editor) editor;
                    prefsEditor.putString("cookie_key", cookie);
                    prefsEditor.apply();
                } catch (Exception violation) {
                    violation.printStackTrace();
                }

                // The activity is looked up again through the same casts on payload, so it is the
                // same object as above.
                target = (e_2) ((ChatTaskRunner) payload).target;
                activity = (MeetingActivity) target.holder;
                MeetingActivity.onCookiesSaved(activity);
                return;
            default:
                // A value that is not a String throws ClassCastException here.
                com.microsoft.graph.models.a_2.s("Check video response: ", (String) value, "MeetingActivityDebug");
        }

    }
}
