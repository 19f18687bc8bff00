package app.util;

// Small shared helpers of the chat and notification screens: the timestamp a new message is sent
// with, whether the device shows the dark (night) theme, and the storage permission request note.

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class ColorBlender {
    private ColorBlender() {
    }

    /**
     * Now, in the server's message time form: "yyyy-MM-dd HH:mm:ss" in GMT, the form that the chat
     * list reads back when it groups messages by minute.
     */
    public static String currentTimestamp(Context context) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    public static boolean isDarkTheme(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Records, before the media picker asks for storage access, that the app has asked for it once:
     * "storage_permission_requested" in the activity's own preferences.
     */
    public static void notePermissionRequest(Activity activity) {
        if (activity != null) {
            activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("storage_permission_requested", true).apply();
        }
    }
}
