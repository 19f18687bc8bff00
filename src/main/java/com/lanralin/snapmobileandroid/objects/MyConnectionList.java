/*
 * Keeps the app's live MyConnection objects in a static thread-safe map keyed by normalized phone
 * number, or by call id when no number is given. add, find and remove all derive the key through
 * normalizeAddress with the same precedence, so a connection stored under one key is found and
 * removed under it. Removal destroys the connection and clears every remaining connection once the
 * map is empty or the core has no calls. Clearing also resets call handlers, call cleanup state
 * and the service manager.
 */
package com.lanralin.snapmobileandroid.objects;

import android.util.Log;

import app.activity.listeners.CallManager;
import app.logging.AppUtils;

import notification.CallCleanup;

import com.microsoft.graph.models.a_2;
import com.lanralin.snapmobileandroid.utilities.CallNotificationUtility;

import callservice.ServiceManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class MyConnectionList {
    private static final String LOG_TAG = "MyConnectionList";
    /**
     * Keys come from normalizeAddress or a call id. Because this is a ConcurrentHashMap, the
     * nested removals that selfDestroy triggers during iteration do not throw
     * ConcurrentModificationException.
     */
    public static final ConcurrentHashMap<String, MyConnection> connections = new ConcurrentHashMap<>();
    public static MyConnectionList instance;

    /**
     * The key is the normalized address when it is non-empty, else a non-empty call id. When both
     * are empty, the connection is stored under the empty string, since normalizeAddress returns
     * "" for null or empty input.
     */
    public static void addConnection(String callId, String incomingNumberAddress, MyConnection connection) {

        String normalizedNumberAddress = normalizeAddress(incomingNumberAddress);

        if (normalizedNumberAddress != null && !normalizedNumberAddress.equals("")) {
            AppUtils.logDebugDetail(LOG_TAG, "adding connection to mConnections  by address " + normalizedNumberAddress);
            connections.put(normalizedNumberAddress, connection);
        } else if (callId != null && !callId.equals("")) {
            AppUtils.logDebugDetail(LOG_TAG, "adding connection to mConnections  by call ID " + callId);
            connections.put(callId, connection);

        } else {
            a_2.s("adding connection to mConnections by address ", normalizedNumberAddress, LOG_TAG);
            connections.put(normalizedNumberAddress, connection);
        }
        String name = connection.getCallerDisplayName();
        AppUtils.logDebugDetail(LOG_TAG, "MyConnectionList addConnection: " + name + ", count: " + getConnectionCount() + ", for call ID " + callId + " and address " + normalizedNumberAddress);
    }


    /**
     * Each connection is destroyed and its entry removed one by one. The final clear drops any
     * entries added while the loop ran.
     */
    public static void clearConnections(@SuppressWarnings("rawtypes") Class caller) {

        Log.d(LOG_TAG, "MyConnectionList : clearConnections: Called");
        String type = caller.getName();
        AppUtils.logDebugDetail(LOG_TAG, "MyConnectionList clearConnections, Class: " + type);

         CallNotificationUtility.removeCallHandlers();

         CallCleanup.clear();

        if (!connections.isEmpty()) {
            Iterator<Map.Entry<String, MyConnection>> iterator = connections.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, MyConnection> entry = iterator.next();
                MyConnection connection = entry.getValue();
                AppUtils.logDebugDetail(LOG_TAG, "Clearing connection for address " + entry.getValue());

                if (connection != null) {
                    try {
                        HashMap pendingCallIds = MyConnection.pendingCallIds;
                        AppUtils.logDebugDetail(MyConnection.LOG_TAG, "removeHandlers");
                        // selfDestroy calls removeConnection, which can reenter clearConnections.
                        // Exceptions are caught so one failing connection does not stop the rest
                        // from being cleared.
                        connection.selfDestroy();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                iterator.remove();
            }
            connections.clear();
        }
        ServiceManager.getInstance().reset();

    }

    public static int getConnectionCount() {
        return connections.isEmpty() ? 0 : connections.size();
    }


    /**
     * An address match wins over a call-id match, mirroring addConnection's key order.
     */
    public static MyConnection findConnection(String callId, String incomingNumberAddress) {
        String normalizedNumberAddress = normalizeAddress(incomingNumberAddress);
        if (connections == null) {
            return null;
        }

        if (connections.size() > 0) {
            AppUtils.logDebugDetail(LOG_TAG, "mConnections.size()>0");
        }


        if (normalizedNumberAddress != null && connections.containsKey(normalizedNumberAddress)) {
            AppUtils.logDebugDetail(LOG_TAG, "Found connection for address " + normalizedNumberAddress);
            return connections.get(normalizedNumberAddress);
        } else if (callId != null && connections.containsKey(callId)) {
            AppUtils.logDebugDetail(LOG_TAG, "Found connection for call ID " + callId);
            return connections.get(callId);

        } else {
            AppUtils.logDebugDetail(LOG_TAG, "No connection found for call ID or addres: ");

            return null;
        }

    }

    /**
     * Strips every non-digit and prefixes 1 to a ten-digit result. Example: "(555) 123-4567"
     * becomes "5551234567", then "15551234567", the same key as "+1 555 123 4567". Input with no
     * digits, such as "alice", is returned unchanged, and null or empty input returns "".
     */
    public static String normalizeAddress(String incomingNumberAddress) {


        if (incomingNumberAddress == null || incomingNumberAddress.equals("") || incomingNumberAddress.length() == 0) {
            return "";
        }
        String newAddress = incomingNumberAddress.replaceAll("\\D", "");
        if (newAddress.equals("")) {
            return incomingNumberAddress;
        }
        if (newAddress.length() == 10) {
            return "1" + newAddress;
        }
        return newAddress;
    }

    public static void removeConnection(String callId, String incomingNumberAddress) {

        String normalizedNumberAddress = normalizeAddress(incomingNumberAddress);

        AppUtils.logDebugDetail(LOG_TAG, "Removing connection for call ID " + callId + " and address " + normalizedNumberAddress);

        // Same key choice as addConnection: the call id is used when the address is empty.
        if (normalizedNumberAddress.equals("") && callId != null && !callId.equals("")) {
            normalizedNumberAddress = callId;
        }

        if (connections.containsKey(normalizedNumberAddress)) {
            try {
                MyConnection connection = connections.get(normalizedNumberAddress);
                // The entry is removed before selfDestroy runs. That way the nested
                // removeConnection called from selfDestroy finds no entry and stops instead of
                // recursing again.
                connections.remove(normalizedNumberAddress);
                if (connection != null) {
                    connection.selfDestroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AppUtils.logDebugDetail(LOG_TAG, "After removal the count is  " + getConnectionCount());

        // Either condition below tears down all remaining connections, and both can fire in the
        // same call.
        if (CallManager.getCore() != null && CallManager.getCore().getCalls().length == 0) {
            AppUtils.logDebugDetail(LOG_TAG, "Clearing connections because there are no active calls");
            clearConnections(MyConnectionList.class);
        }

        if (connections.isEmpty()) {
            AppUtils.logDebugDetail(LOG_TAG, "mConnections.isEmpty() running  clearConnections");
            clearConnections(MyConnectionList.class);
        }
    }

    /**
     * A null listener is ignored. Only connections present now get the listener; ones added later
     * keep their own value.
     */
    public static void setAudioRouteListener(AudioRouteListener listener) {
        if (listener != null) {
            Set<String> keys = connections.keySet();
            for (String key : keys) {
                MyConnection connection = connections.get(key);
                if (connection != null) {
                    connection.audioRouteListener = listener;
                }
            }
        }
    }


}
