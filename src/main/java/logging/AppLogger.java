/*
 * Stateless forwarding: every method passes its arguments unchanged to the AppUtils method of the
 * same name and returns its result, so behaviour, threading and null handling are those of
 * AppUtils.
 */
package logging;

// The call screens' name for the app's log and avatar helpers; each member hands over to
// app.logging.AppUtils.

import android.content.Context;

import app.logging.AppUtils;

import com.lanralin.snapmobileandroid.utilities.ImageLoadRequest;

public final class AppLogger {
    /**
     * Private and empty, as the class offers only static members.
     */
    private AppLogger() {
    }

    public static void logDebug(String message) {
        AppUtils.logDebug(message);
    }

    public static void logDebugDetail(String message, String detail) {
        AppUtils.logDebugDetail(message, detail);
    }

    public static void logErrorDetail(String message, String detail) {
        AppUtils.logErrorDetail(message, detail);
    }

    public static void logInfo(String message) {
        AppUtils.logInfo(message);
    }

    public static void logInfoDetail(String message, String detail) {
        AppUtils.logInfoDetail(message, detail);
    }

    public static boolean isGravitarEnabled(Context context) {
        return AppUtils.isGravitarEnabled(context);
    }

    public static void loadImage(ImageLoadRequest request) {
        AppUtils.loadImage(request);
    }
}
