package auth;

import android.content.Context;

import com.android.volley.Response;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener of a token request: stores the returned tokens and, when pending is set, replays the
 * requests that waited for them.
 */
public final class ServiceManager implements Response.Listener<String> {
    public final Context context;
    public final boolean pending;

    public ServiceManager(Context context, boolean pending) {
        this.context = context;
        this.pending = pending;
    }

    @Override
    public void onResponse(String response) {
        try {
            VolleyUtility.handleTokenResponse(this.context, new JSONObject(response), this.pending);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
