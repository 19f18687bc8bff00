/*
 * Stores app state as Gson JSON in shared preferences and plays vibration feedback for call
 * events. A per-session map of notification ids lives in the default user preferences file. The
 * contact lists and the user session live in the secure preferences from CallIdMapper. The load
 * methods fill ServerContact's static lists or return a UserSession, and the save methods write
 * that same state back. addNotificationId does its own read-modify-write of the map, while
 * loadNotificationMap and saveNotificationMap let callers do it in two steps.
 */
package com.lanralin.snapmobileandroid.utilities;

import androidx.security.crypto.EncryptedSharedPreferences;
import app.util.CallIdMapper;

import androidx.core.content.ContextCompat;


import app.callhistory.Contact;
import app.callhistory.ServerContact;
import app.callhistory.UserSession;

import app.logging.AppUtils;

import events.CallEventType;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanralin.snapmobileandroid.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class AppPrefsUtils
{
    public static String message = "";

    public static void addNotificationId(Context context, String sessionId, String notificationId)
    {
        // Mode 0 is Context.MODE_PRIVATE, and every notification method here uses the same file
        // name so they all share one map under "notification_bundle".
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.file_default_user), 0);
        String json = CallIdMapper.getString(sharedPreferences, "notification_bundle", null);
        AppUtils.logDebugDetail("MyFirebaseMessagingService", "Putting session id **" + sessionId + "** and message id **" + notificationId + "** into map");
        // A null stored string starts a fresh empty map; otherwise the TypeToken makes Gson
        // rebuild the lists as Integer values.
        Map<String, ArrayList<Integer>> notificationMap = json == null
                ? new HashMap<String, ArrayList<Integer>>()
                : new Gson().fromJson(json, new TypeToken<Map<String, ArrayList<Integer>>>() {}.getType());
        // Null when this session has no entry yet, so a new list is created for it.
        ArrayList array = notificationMap.get(sessionId);
        if (array == null) {
            array = new ArrayList();
        }
        ArrayList<Integer> arrayList = array;
        // The map keeps the int hashCode of the id, not the string, and skips duplicates. Adding
        // the same id twice to one session leaves a single entry.
        if (!arrayList.contains(notificationId.hashCode())) {
            arrayList.add(notificationId.hashCode());
        }
        // Needed for a newly created list; for an existing list it puts back the same reference.
        notificationMap.put(sessionId, arrayList);
        AppUtils.logDebugDetail("GsonUtility", "notification map: " + notificationMap.toString());
        String a_map = new Gson().toJson(notificationMap);
        // The whole map is re-serialized on every call, and apply() writes it asynchronously.
        sharedPreferences.edit().putString("notification_bundle", a_map).apply();
    }

    public static Map<String, ArrayList<Integer>> parseNotificationMap(String jsonString)
    {
        Type type = new TypeToken<Map<String, ArrayList<Integer>>>() {}.getType();
        // The TypeToken keeps the generic type, so the result holds ArrayList<Integer> values
        // rather than untyped lists.
        return (Map<String, ArrayList<Integer>>) new Gson().fromJson(jsonString, type);
    }

    // Returns null when no notification map has been stored yet
    public static Map<String, ArrayList<Integer>> loadNotificationMap(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.file_default_user), 0);
        String jsonString = CallIdMapper.getString(sharedPreferences, "notification_bundle", null);
        return jsonString != null ? AppPrefsUtils.parseNotificationMap(jsonString) : null;
    }

    /**
     * Replaces the entire stored map, so callers edit the result of loadNotificationMap and pass
     * the whole map back.
     */
    public static void saveNotificationMap(Context context, Map<String, ArrayList<Integer>> notificationMap)
    {
        context.getSharedPreferences(context.getString(R.string.file_default_user), 0)
                .edit()
                .putString("notification_bundle", new Gson().toJson(notificationMap))
                .apply();
    }

    /**
     * Plays one 15 ms pulse at amplitude 30 out of 255. It does nothing when the context is null
     * or VIBRATE is not granted, and any exception is printed, not thrown.
     */
    public static void vibrateOnce(Context context) {
        try {
            if (context != null) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
                    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

                    long ms = 15;
                    int amp = 30; // amplitude 1..255
                    VibrationEffect ve = VibrationEffect.createOneShot(ms, amp);
                    v.vibrate(ve);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Ringing pattern: one-second pulses, repeated from index 1
// pattern = [delay, pulse, gap, pulse...]
    public static final long[] ringPattern = new long[]{0, 1000, 1000};
    /**
     * Plays no delay, 50 ms on, 150 ms off, then 50 ms on, which gives two short taps.
     */
    public static final long[] tapPattern = new long[]{0, 50, 150, 50};

    /**
     * repeat is the pattern index to loop back to, or -1 to play once. With ringPattern and 1, it
     * loops 1000 ms on and 1000 ms off until the vibration is cancelled.
     */
    public static void vibrateWaveform(Context context,
                                       long[] pattern,
                                       int repeat) {
        try {
            if (context == null) return;

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED)
                return;

            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

            VibrationEffect effect = VibrationEffect.createWaveform(pattern, repeat);
            v.vibrate(effect);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Ordinal 0 gives the repeating ring and 6 gives the double tap. Ordinals 1 to 5, 7 and 8 give
     * the single short pulse, and any other value gives no vibration.
     */
    public static void vibrateForEvent(int eventType, Context context) {
        switch (CallEventType.ordinal(eventType)) {
            case 0:
                vibrateWaveform(context, ringPattern, 1); // repeat starting at index 1
                break;
            case 1:
                vibrateOnce(context);
                break;
            case 2:
                vibrateOnce(context);
                break;
            case 3:
                vibrateOnce(context);
                break;
            case 4:
                vibrateOnce(context);
                break;
            case 5:
                vibrateOnce(context);
                break;
            case 6:
                // quick tap, no repeat
                vibrateWaveform(context, tapPattern, -1);
                break;
            case 7:
                vibrateOnce(context);
                break;
            case 8:
                vibrateOnce(context);
                break;
            default:
                // no vibration
        }
    }

    /**
     * Each of the three keys is read independently. A missing key yields an empty list rather than
     * null.
     */
    public static void loadContacts(Context context) {
        try {
            EncryptedSharedPreferences prefs = CallIdMapper.getSecurePreferences(context);

            String regularJson = CallIdMapper.getString(prefs, "server_contacts", null);
            String sharedJson  = CallIdMapper.getString(prefs, "shared_contacts", null);
            String savedJson   = CallIdMapper.getString(prefs, "saved_contacts", null);

            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<ServerContact>>() {}.getType();

            ArrayList regular = regularJson != null ? (ArrayList) gson.fromJson(regularJson, listType) : new ArrayList<>();
            ArrayList shared  = sharedJson  != null ? (ArrayList) gson.fromJson(sharedJson, listType)  : new ArrayList<>();
            ArrayList saved   = savedJson   != null ? (ArrayList) gson.fromJson(savedJson, listType)   : new ArrayList<>();

            // All three lists are parsed before any is assigned. A failure in one parse therefore
            // leaves every static list unchanged.
            ServerContact.regularContacts = regular;
            ServerContact.sharedContacts  = shared;
            ServerContact.otherContacts   = saved;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null static list is saved as an empty JSON array. An element that is not a ServerContact
     * throws before any write, so nothing is saved.
     */
    public static void saveContacts(Context context) {
        try {
            EncryptedSharedPreferences prefs = CallIdMapper.getSecurePreferences(context);
            Gson gson = new Gson();

            ArrayList<ServerContact> regularList = new ArrayList<>();
            ArrayList<ServerContact> sharedList  = new ArrayList<>();
            ArrayList<ServerContact> otherList   = new ArrayList<>();

            if (ServerContact.regularContacts != null) {
                for (Object c : ServerContact.regularContacts) {
                    regularList.add((ServerContact) c);
                }
            }
            if (ServerContact.sharedContacts != null) {
                for (Object c : ServerContact.sharedContacts) {
                    sharedList.add((ServerContact) c);
                }
            }
            if (ServerContact.otherContacts != null) {
                for (Object c : ServerContact.otherContacts) {
                    otherList.add((ServerContact) c);
                }
            }

            String regularData = gson.toJson(regularList);
            String sharedData  = gson.toJson(sharedList);
            String savedData   = gson.toJson(otherList);

            // Each list is committed by its own edit, so each key is written independently of the
            // others.
            prefs.edit().putString("server_contacts", regularData).apply();
            prefs.edit().putString("shared_contacts", sharedData).apply();
            prefs.edit().putString("saved_contacts",  savedData).apply();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveUser(Context context) {
        try {
            EncryptedSharedPreferences prefs = CallIdMapper.getSecurePreferences(context);
            // The user object and the API base URL are kept under separate keys.
            String userData = new Gson().toJson(UserSession.instance);
            prefs.edit().putString("user", userData).apply();

            prefs.edit().putString("api_hostname", UserSession.getApiBaseUrl()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns null. A missing key, a null parse result or any exception all yield a new
     * default UserSession.
     */
    public static UserSession loadUser(Context context) {
        try {
            EncryptedSharedPreferences prefs = CallIdMapper.getSecurePreferences(context);
            String userData = CallIdMapper.getString(prefs, "user", null);
            if (userData != null) {
                // Gson can return null here, for example for the stored JSON literal null, which
                // the check below handles.
                UserSession userSession = new Gson().fromJson(userData, UserSession.class);

                if (userSession != null) {
                    return userSession;
                } else {
                    return new UserSession();
                }

            } else {
                return new UserSession();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return new UserSession();
    }
}
