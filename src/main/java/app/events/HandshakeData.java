/*
 * Parses a handshake JSON string into the session id, the list of upgrades and the ping timings.
 * org.json throws JSONException if any of the four keys is missing or has the wrong type.
 */
package app.events;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HandshakeData {
    public final String[] upgrades;
    public final long pingInterval;
    public final long pingTimeout;
    public final String sid;

    public HandshakeData(String string2) throws JSONException {
        JSONObject jsonObject = new JSONObject(string2);
        JSONArray object = jsonObject.getJSONArray("upgrades");
        int n = object.length();
        String[] stringArray = new String[n];
        // Copies the upgrade names in their original order. An empty upgrades array gives a
        // zero-length array, not null.
        for (int i = 0; i < n; ++i) {
            String string3 = object.getString(i);
            stringArray[i] = string3;
        }
        this.sid = jsonObject.getString("sid");
        this.upgrades = stringArray;
        this.pingInterval = jsonObject.getLong("pingInterval");
        this.pingTimeout = jsonObject.getLong("pingTimeout");
    }
}
