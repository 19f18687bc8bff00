/*
 * Builds login requests and sends them through VolleyUtility: the subscriber read, the API version
 * lookup and the device registration. The values come from UserSession.instance, the secure
 * preferences and the default shared preferences. The INSTANCE singleton holds apiVersion.
 * LoginServerCallback fills apiVersion when a version response completes, and supportsPsu reads it
 * afterwards. So a supportsPsu result reflects only the version responses received so far.
 */
package com.lanralin.snapmobileandroid.login;

import app.util.CallIdMapper;

import com.lanralin.snapmobileandroid.R;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import app.api.ApiClient;
import app.callhistory.ResponseCallback;
import app.callhistory.UserSession;
import app.logging.AppUtils;
import com.lanralin.snapmobileandroid.utilities.ErrorListener;
import com.lanralin.snapmobileandroid.utilities.ResultCallback;
import com.lanralin.snapmobileandroid.utilities.SuccessListener;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.HashMap;

public final class LoginManager {
    public static final LoginManager INSTANCE = new LoginManager();

    /**
     * Stays empty until a version response carries apiversion; supportsPsu treats empty as
     * supported.
     */
    public String apiVersion = "";

    /**
     * Null or empty gives "" and only the first character changes, e.g. "acme" becomes "Acme" and
     * "Zeta" is returned as is.
     */
    public static String capitalize(String text) {
        if (text != null && text.length() != 0) {
            char first = text.charAt(0);
            return Character.isUpperCase(first) ? text : Character.toUpperCase(first) + text.substring(1);
        } else {
            return "";
        }
    }

    /**
     * startsWith is case-sensitive: manufacturer "acme" with model "acme X1" gives "Acme X1", and
     * with model "X1" gives "Acme X1" as well.
     */
    public static String deviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        return model.startsWith(manufacturer) ? capitalize(model) : capitalize(manufacturer) + " " + model;
    }

    public static void fetchSubscriber(Context activity, String url, ResponseCallback serverCallback, SuccessListener successListener, ErrorListener errorListener) {

        HashMap params = new HashMap();
        String storedDomain = null;
        try {
            // A read failure is caught, so the domain falls back as if none were stored.
            storedDomain = CallIdMapper.getString(CallIdMapper.getSecurePreferences(activity), "Unformatted domain", null);
            AppUtils.logDebugDetail("Domain from secure SP", storedDomain);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stored unformatted domain wins; only when it is missing or unreadable is the
        // session's domain sent.
        String domain = storedDomain == null ? UserSession.instance.domain : storedDomain;
        params.put("object", "subscriber");
        params.put("action", "read");
        params.put("domain", domain);
        params.put("login", UserSession.instance.loginUsername);
        params.put("format", "json");
        VolleyUtility.sendGsonRequest(activity, url, params, serverCallback, successListener, errorListener);
    }

    public static void fetchVersion(LoginActivity activity, boolean retry) {
        HashMap params = com.microsoft.graph.models.a_2.l("format", "json", "object", "version");
        params.put("action", "version");
        // The code-2 callback is passed in the result slot and the code-3 callback in the
        // SuccessListener slot, which gets VolleyError failures; the lambda only logs the status
        // code.
        VolleyUtility.sendGsonRequest(activity, ApiClient.baseUrl + "/ns-api/", params, new LoginServerCallback(activity, retry, 2), new LoginServerCallback(activity, retry, 3), (response, code) -> AppUtils.logDebugDetail("LoginManager", "Version response " + response.statusCode));
    }

    public static void registerDevice(Context activity, ResultCallback listener, SuccessListener finishListener, ErrorListener errorListener) {
        String deviceName = "";
        HashMap params = new HashMap();

        try {
            // getDefaultAdapter returns null on devices without Bluetooth; the exception is caught
            // and deviceName stays "".
            deviceName = BluetoothAdapter.getDefaultAdapter().getName();
        } catch (Exception exception) {
            AppUtils.logErrorDetail("User", "Error retrieving device's name through BluetoothAdapter.");
            exception.printStackTrace();
        }
        // The name is stored in the session even when empty, before the request is sent.
        UserSession.instance.deviceName = deviceName;

        params.put("phone_type", "android");
        params.put("hw_id", UserSession.instance.deviceId);
        params.put("server", UserSession.instance.serverName);
        params.put("phone_model", deviceModel());
        params.put("phone_os", Build.VERSION.RELEASE);
        params.put("app_version", UserSession.instance.appVersionName);
        params.put("app_name", "Example Softphone");
        params.put("deviceName", deviceName);
        // Without a context no preferences are written and the request below is sent with a null
        // URL.
        if (activity != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            editor.putString("acra_hwid", UserSession.instance.deviceId);
            editor.putString("acra_vs", UserSession.instance.appVersionName);
            editor.putString("acra_dn", deviceModel());
            editor.apply();
        }

        // The portal's address is the host config setting's, at its devices path.
        VolleyUtility.sendGsonRequest(activity, activity == null ? null : PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("host_config_url", activity.getString(R.string.host_config_url)).replace("/servers/read", "/devices/create"), params, listener, finishListener, errorListener);
    }

    // The major number sits between the first space and the first dot of the API version.
    public static boolean supportsPsu() {
        // An empty version means no version response has filled it, and it counts as supported.
        if ("".equals(INSTANCE.apiVersion)) {
            return true;
        }
        String major = "";
        try {
            String apiVersion = INSTANCE.apiVersion;
            // For "API 44.1" the slice runs from index 4 to 6 and gives "44"; with no space it
            // starts at 0, and with no dot substring throws and the result is false.
            major = apiVersion.substring(apiVersion.indexOf(' ') + 1, INSTANCE.apiVersion.indexOf('.'));
            AppUtils.logDebugDetail("User", "apiSupportsPSU version:" + major);
            int majorNumber = Integer.parseInt(major);
            // Majors 37 through 999 pass: 44 gives true, 36 gives false, and a non-number falls to
            // the catch.
            return 36 < majorNumber && majorNumber <= 999;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
