package app.util;

// The app's shared static helpers: preference reads, the encrypted store, the stored UI config,
// notification ids for call ids, and the text formats of dates, durations and labels.

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import org.json.JSONArray;
import org.json.JSONException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class CallIdMapper {
    static final String SECURE_PREFS_FILE = "secret_shared_prefs";
    static final String UI_CONFIG_KEY = "ui_configs";

    private CallIdMapper() {
    }

    public static String getString(SharedPreferences prefs, String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public static boolean getBoolean(SharedPreferences prefs, String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    /** An int setting that was never written reads as 0 (the first index, the first type). */
    public static int getInt(SharedPreferences prefs, String key) {
        return prefs.getInt(key, 0);
    }

    public static float readMicGain(SharedPreferences prefs) {
        return prefs.getFloat("mic_gain_db", 0f);
    }

    /**
     * The encrypted store for tokens, credentials and the saved user, under the default master
     * key. Returns null when the key store or the file cannot be opened.
     */
    public static EncryptedSharedPreferences getSecurePreferences(Context context) {
        try {
            String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            return (EncryptedSharedPreferences) EncryptedSharedPreferences.create(SECURE_PREFS_FILE, masterKeyAlias, context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void putSecureString(SharedPreferences securePrefs, String key, String value) {
        securePrefs.edit().putString(key, value).apply();
    }

    /** Keeps the raw UI config response (a JSON array of config_name/config_value objects). */
    public static void storeUiConfigs(Context context, String configJson) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(UI_CONFIG_KEY, configJson).apply();
    }

    /** The stored UI config, or null when none is stored or it is not a JSON array. */
    public static JSONArray getUiConfig(Context context) {
        String configJson = PreferenceManager.getDefaultSharedPreferences(context).getString(UI_CONFIG_KEY, null);
        if (configJson == null) {
            return null;
        }
        try {
            return new JSONArray(configJson);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Incoming-call notifications are posted under the hash of the call id; a null id maps to 0. */
    public static int toNotificationId(Object callId) {
        return callId != null ? callId.hashCode() : 0;
    }

    /** "2024-03-05" becomes "March 05, 2024"; a value that does not parse is returned as it is. */
    public static String formatDate(String date) {
        try {
            return new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault())
                    .format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    public static String formatDuration(int hours, int minutes, int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    public static String formatTalkTime(double seconds) {
        int total = (int) seconds;
        return formatDuration(total / 3600, (total % 3600) / 60, total % 60);
    }

    /** Today's statistics range: its first second when start is true, else its last second. */
    public static String getRangeDate(boolean start) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, start ? 0 : 23);
        calendar.set(Calendar.MINUTE, start ? 0 : 59);
        calendar.set(Calendar.SECOND, start ? 0 : 59);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(calendar.getTime());
    }

    public static String capitalize(String text) {
        if (text == null || text.isEmpty() || Character.isUpperCase(text.charAt(0))) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /** The device part of the user agent: "Name (device; model)". */
    public static String buildDeviceLabel(String device, String model, String deviceName) {
        return deviceName + " (" + device + "; " + model + ")";
    }

    public static void logFailure(String tag, Throwable failure) {
        Log.e(tag, "Task failed", failure);
    }
}
