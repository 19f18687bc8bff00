/*
 * Telecom connection service that builds self-managed MyConnection objects for incoming and
 * outgoing calls from the request extras. Each connection is stored in the shared MyConnectionList
 * under its call ID and number, and the service's call state listener is attached to the call
 * manager's core. currentService points at the instance that handled the latest create request and
 * is cleared again in onUnbind, which also removes the listener and drops pending handler work.
 * When a create request fails, or the service unbinds while the core has no calls,
 * destroyConnections2 disconnects and destroys the connections Telecom tracks for this service.
 */
package com.lanralin.snapmobileandroid.utilities.services;

import app.activity.listeners.CallManager;
import app.answering.TaskRunnable;
import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.objects.MyConnectionList;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.util.Log;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class handling all details of telephony connections, creating self-managed connections
 * for incoming and outgoing calls.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MyConnectionService extends ConnectionService {

    /**
     * Built with no looper argument, so it runs on the looper of the thread that creates the
     * service; onUnbind clears everything still queued on it.
     */
    public final Handler handler = new Handler();
    public final TaskRunnable connectionTracker = new TaskRunnable(16 ,this);
    /**
     * Static, so it outlives any single instance; each create call sets it to the running service
     * and onUnbind sets it back to null.
     */
    public static MyConnectionService currentService;
    /**
     * One listener per service instance. It is added to the core on every connection creation
     * while a core exists, and removed once in onUnbind.
     */
    public final CallStateListener callStateListener = new CallStateListener(this);
    public static final MyConnectionList registry;

    static {
        // Lazily creates the shared connection list
        if (MyConnectionList.instance == null) {
            MyConnectionList.instance = new MyConnectionList();
        }
        // Fixed at class initialisation to the instance present then; if MyConnectionList.instance
        // were replaced later, registry would keep pointing at the earlier list.
        registry = MyConnectionList.instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * create the incoming connection and assign specific UI config
     * @param connectionManagerPhoneAccount  info about the Phone Account.
     * @param request request
     */
    @Override
    public Connection onCreateIncomingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
        int currentlyInList = registry.getConnectionCount();
        Log.d("MyConnectionService", "onCreateIncomingConnection");
        Log.d("MyConnectionService", "setUpIncomingConnection ");
        Log.d("MyConnectionService", "Incoming myConnectionList is now " + registry.getConnectionCount());
        currentService = this;
        Log.d("MyConnectionService", "setUpIncomingConnection : LinphoneManager.isInstantiated() : " + CallManager.isInstantiated() + " getLc() != null : " + (CallManager.getInstance().core != null));
        // The listener is attached only when the manager exists and has a core; otherwise the
        // connection is still created, but without call state updates.
        if (CallManager.isInstantiated() && CallManager.getInstance().core != null) {
            CallManager.getInstance().core.addListener(callStateListener);
        }
        String number;
        String displayName = null;
        Bundle bundle = request.getExtras();
        // Incoming call details arrive nested under EXTRA_INCOMING_CALL_EXTRAS. The request must
        // carry this bundle; if it is absent, callExtras is null and reading the number throws
        // NullPointerException.
        Bundle callExtras = bundle.getParcelable(TelecomManager.EXTRA_INCOMING_CALL_EXTRAS);
        number = callExtras.getString("EXTRA_CALLER_NUMBER");
        String callID = callExtras.getString("EXTRAS_CALL_ID");
        String pushCallerName = callExtras.getString("EXTRAS_PUSH_CALLERNAME");
        // displayName is used only in the log below; the name given to Telecom comes from the
        // outer request extras instead.
        displayName = callExtras.getString("EXTRA_CALLER_NAME");
        Log.d("MyConnectionService", "onCreateIncomingConnection, Display name: " + displayName + ", Call ID: " + callExtras.getString("EXTRAS_CALL_ID"));
        Log.d("MyConnectionService", "onCreateIncomingConnection pre new MyConnection callId= " + callID);
        MyConnection myConnection = new MyConnection(getApplicationContext(), number, pushCallerName, callID);
        Log.d("MyConnectionService", "onCreateIncomingConnection connection created");
        myConnection.setAddress(request.getAddress(), TelecomManager.PRESENTATION_ALLOWED);
        Log.d("MyConnectionService", "onCreateIncomingConnection setAddress");
        // Read from the top-level request extras, not from the nested bundle, so a name present
        // only in the nested bundle leaves the shown name null.
        String callerName = request.getExtras().getString("EXTRA_CALLER_NAME");
        myConnection.setCallerDisplayName(callerName, TelecomManager.PRESENTATION_ALLOWED);
        Log.d("MyConnectionService", "onCreateIncomingConnection setCallerDisplayName");
        // Marks the connection as self-managed, matching the outgoing path, so both kinds of call
        // carry the same properties and capabilities.
        myConnection.setConnectionProperties(Connection.PROPERTY_SELF_MANAGED);
        Log.d("MyConnectionService", "onCreateIncomingConnection setConnectionProperties");
        // The three capability bits are ORed into one mask, which lets the connection be muted and
        // put on hold.
        myConnection.setConnectionCapabilities(Connection.CAPABILITY_MUTE | Connection.CAPABILITY_SUPPORT_HOLD | Connection.CAPABILITY_HOLD);
        Log.d("MyConnectionService", "onCreateIncomingConnection setConnectionCapabilities");
        myConnection.setVideoState(request.getVideoState());
        Log.d("MyConnectionService", "onCreateIncomingConnection setVideoState");
        myConnection.setAudioModeIsVoip(true);
        Log.d("MyConnectionService", "onCreateIncomingConnection setAudioModeIsVoip(true) ");
        // The connection leaves its initializing state before setRinging moves it to ringing; both
        // happen before it is stored and returned.
        myConnection.setInitialized();
        // ask Android to show UI
        myConnection.setRinging();
        Log.d("MyConnectionService", "Incoming connection initialized .setRinging");
        Log.d("MyConnectionService", "Incoming connection initialized, adding to queue");
        // callIdKey always equals callID, including when callID is null, so a request without a
        // call ID is stored under a null key together with the number.
        String callIdKey = (callID == null) ? null : callID;
        Log.d("MyConnectionService", "Incoming connection adding as callIdKey " + callIdKey);
        Log.d("MyConnectionService", "Incoming connection adding as callerNumber " + number);
        MyConnectionList.addConnection(callIdKey, number, myConnection);
        Log.d("MyConnectionService", "Incoming connection initialized, adding to queue");
        Log.d("MyConnectionService", "Incoming myConnectionList is now " + registry.getConnectionCount());
        Log.d("MyConnectionService",  "Incoming connection added to queue");
        // The read-back only feeds the two log lines; whatever it finds, the method returns the
        // connection built above.
        Connection tempConnection = MyConnectionList.findConnection(callIdKey, number);
        if (tempConnection != null ) {
            Log.d("MyConnectionService",  "Completed read back from myConnectionList test, not NULL");
        } else {
            Log.d("MyConnectionService",  "Completed read back from myConnectionList test,  NULL");
        }

        Log.d("MyConnectionService", "Completed read back from myConnectionList");

        return myConnection;
    }


    /**
     * create the outgoing connection and assign specific UI config
     * @param connectionManagerPhoneAccount  info about the Phone Account.
     * @param request request
     */
    @Override
    public Connection onCreateOutgoingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
        String number;
        // The count affects only whether the log line below is written; no connections are
        // destroyed here.
        int currentlyInList = registry.getConnectionCount();
        if (currentlyInList == 0) {
            Log.d("MyConnectionService", "Destroying telephony connections if they exist from onCreateOutgoingConnection");
        }
        currentService = this;
        Log.d("MyConnectionService", "setUpOutgoingConnection : LinphoneManager.isInstantiated() : " + CallManager.isInstantiated() + " getLc() != null : " + (CallManager.getInstance().core != null));
        if (CallManager.isInstantiated() && CallManager.getInstance().core != null) {
            CallManager.getInstance().core.addListener(callStateListener);
        }
        Bundle bundle = request.getExtras();
        // Unlike the incoming path, outgoing details are read straight from the request extras,
        // with no nested bundle.
        number = bundle.getString("EXTRA_CALLER_NUMBER");
        String callID = bundle.getString("EXTRAS_CALL_ID");
        Log.d("MyConnectionService", "onCreateOutgoingConnection full extras: " +  bundle.toString() + ", address " + request.getAddress());
        String pushCallerName = bundle.getString("EXTRAS_PUSH_CALLERNAME");
        MyConnection myConnection = new MyConnection(getApplicationContext(), number, pushCallerName, callID);
        myConnection.setAddress(request.getAddress(), TelecomManager.PRESENTATION_ALLOWED);
        String callerName = request.getExtras().getString("EXTRA_CALLER_NAME");
        myConnection.setCallerDisplayName(callerName, TelecomManager.PRESENTATION_ALLOWED);
        myConnection.setConnectionProperties(Connection.PROPERTY_SELF_MANAGED);
        myConnection.setConnectionCapabilities(Connection.CAPABILITY_MUTE | Connection.CAPABILITY_SUPPORT_HOLD | Connection.CAPABILITY_HOLD);
        myConnection.setVideoState(request.getVideoState());
        myConnection.setAudioModeIsVoip(true);

        //Set verification status
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Log.d("MyConnectionService", "Setting outgoing connection verification status to passed");
            myConnection.setCallerNumberVerificationStatus(Connection.VERIFICATION_STATUS_PASSED);
        }

        myConnection.setInitialized();
        // Outgoing connections start in the dialing state rather than ringing.
        myConnection.setDialing();

        Log.d("MyConnectionService", "Outgoing connection initialized, adding to queue");
        MyConnectionList.addConnection(callID, number, myConnection);
        // Returns whatever the list holds for this call ID and number, not the local reference
        // directly.
        return MyConnectionList.findConnection(callID, number);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreateIncomingConnectionFailed(android.telecom.PhoneAccountHandle connectionManagerPhoneAccount, android.telecom.ConnectionRequest request) {
        Log.d("MyConnectionService -- onCreateIncomingConnectionFailed", describeRequest(connectionManagerPhoneAccount, request));
        Log.d("MyConnectionService","destroyConnections() cause why not...");
        // A failed request disconnects every connection this service still holds, but only when
        // the core has no calls, so an ongoing call keeps its connection.
        if (CallManager.getCore() == null || CallManager.getInstance().core.getCalls().length == 0) {
            destroyConnections2();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreateOutgoingConnectionFailed(android.telecom.PhoneAccountHandle connectionManagerPhoneAccount, android.telecom.ConnectionRequest request) {
        Log.d("MyConnectionService -- onCreateOutgoingConnectionFailed", describeRequest(connectionManagerPhoneAccount, request));
        Log.d("MyConnectionService","destroyConnections() cause why not...");
        // Same guard as the incoming failure path: with no core, or a core with zero calls, every
        // tracked connection is destroyed.
        if (CallManager.getCore() == null || CallManager.getInstance().core.getCalls().length == 0) {
            destroyConnections2();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onConnectionServiceFocusGained() {
        // Focus changes are only logged; no connection state changes on gaining or losing focus.
        Log.d("MyConnectionService", "onConnectionServiceFocusGained");
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onConnectionServiceFocusLost() {
        Log.d("MyConnectionService", "onConnectionServiceFocusLost");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("MyConnectionService", "onUnbind, intent: " + ((intent != null) ? intent.toString() : "null"));
        Log.d("MyConnectionService", "Destroying telephony connections if they exist from onUnbind");
        // The listener is removed whenever a core exists, even when active calls keep their
        // connections alive.
        if (CallManager.getCore() != null) {
            if (CallManager.getInstance().core.getCalls().length == 0) {
                destroyConnections2();
            }
            CallManager.getInstance().core.removeListener(callStateListener);
            Log.d("MyConnectionService", "Call state listener removed");
        } else {
            Log.e("MyConnectionService", "Cannot remove call state listener");
        }
        // A null token matches every callback and message, so all pending work on the handler is
        // dropped.
        handler.removeCallbacksAndMessages(null);
        currentService = null;
        return super.onUnbind(intent);
    }

    /**
     * False when the registry is null or empty, true as soon as it holds at least one connection.
     */
    public static boolean hasConnections(){
        boolean has = false;
        if (registry != null) {
            has = (registry.getConnectionCount() > 0);
        }
        return has;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String describeRequest(android.telecom.PhoneAccountHandle connectionManagerPhoneAccount, android.telecom.ConnectionRequest request) {
        String description = "Handle - ";
        if (connectionManagerPhoneAccount == null) {
            description = description + "null";
        } else {
            description = description + connectionManagerPhoneAccount.toString();
        }
        description = description + ((request != null) ? "Request: " + request.toString() : "null");
        return description;
    }

    /**
     * Reads the static map in MyConnectionList directly rather than through registry. Values must
     * be MyConnection or the cast throws; an empty map returns null. ConcurrentHashMap iteration
     * follows no insertion order, so "first" is whichever value the map yields first.
     */
    public static MyConnection getFirstConnection() {
        MyConnection anyOne = null;
        ConcurrentHashMap connections = MyConnectionList.connections;
        if (!connections.isEmpty() ) {
            Object[] connsArray = connections.values().toArray();
            anyOne = (MyConnection) connsArray[0];
        }
        return anyOne;
    }

    /**
     * Walks getAllConnections, the connections Telecom tracks for this service, not the registry;
     * this method itself removes no registry entries.
     */
    public void destroyConnections2(){
        Log.d("MyConnectionService", "MyConnectionService : destroyConnections() size = " + getAllConnections().size());
        Iterator it = getAllConnections().iterator();
        while(it.hasNext()){
            Connection connection = (Connection) it.next();
            if(connection != null ) {
                Log.d("MyConnectionServicedestroyConnections", "Destroying connection: " + connection.getAddress());
                // The LOCAL disconnect cause is set before destroy so Telecom sees why each
                // connection ended.
                connection.setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
                connection.destroy();
            }
        }

    }
}
