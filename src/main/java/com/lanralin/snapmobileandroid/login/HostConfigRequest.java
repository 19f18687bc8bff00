/*
 * Fetches the current host's settings from the provisioning server: one static method reads the
 * address, builds the query parameters and passes all three callbacks to
 * VolleyUtility.sendGsonRequest.
 */
package com.lanralin.snapmobileandroid.login;

import android.content.Context;
import android.preference.PreferenceManager;

import app.callhistory.UserSession;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.ErrorListener;
import com.lanralin.snapmobileandroid.utilities.ResultCallback;
import com.lanralin.snapmobileandroid.utilities.SuccessListener;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.HashMap;

/**
 * Asks the provisioning server for the chosen host's settings, answered as {"server": {client_id,
 * client_secret, ns_api_hostname, srv_record}}; the address is the "host_config_url" setting.
 */
public final class HostConfigRequest {

    public static void fetch(Context context, ResultCallback resultCallback, SuccessListener errorListener, ErrorListener responseListener) {
        // A saved "host_config_url" value overrides the built-in resource default.
        String url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("host_config_url", context.getString(R.string.host_config_url));
        HashMap<String, String> params = new HashMap<>();
        // The host id is read from the shared UserSession, so it must be set before fetch is
        // called.
        params.put("server", UserSession.instance.hostId);
        params.put("format", "json");
        // The three callbacks are passed through in the order they were received.
        VolleyUtility.sendGsonRequest(context, url, params, resultCallback, errorListener, responseListener);
    }
}
