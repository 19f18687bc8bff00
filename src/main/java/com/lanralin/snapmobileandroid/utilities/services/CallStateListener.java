/*
 * Watches call-state changes on the linphone core on behalf of a MyConnectionService. When the
 * core lists no calls, it destroys the service's connections and clears the service's handler.
 * While any call remains, it posts the service's connectionTracker to run ten seconds later.
 */
package com.lanralin.snapmobileandroid.utilities.services;

import android.util.Log;

import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;

public final class CallStateListener extends CoreListenerStub {
    public final MyConnectionService service;

    public CallStateListener(MyConnectionService service) {
        this.service = service;
    }

    @Override
    public final void onCallStateChanged(Core core, Call call, Call.State state, String message) {
        Log.d("MyConnectionService", "onCallStateChanged: state : " + call.getState() + " call.getReason() : " + call.getReason() + " message : " + message);
        if (core != null) {
            // Decides from the core's current call list, not from the reported state, so one call
            // ending while another still exists counts as busy.
            if (core.getCalls().length == 0) {
                Log.d("MyConnectionService", "No calls detected in call handler. Number of connections is " + service.getAllConnections().size());
                service.destroyConnections2();
                service.handler.removeCallbacksAndMessages(null);
            } else {
                Log.d("MyConnectionService", "Number of calls detected in call handler is " + core.getCalls().length + ", starting repeating log");
                service.handler.postDelayed(service.connectionTracker, 10000);
            }
        }
    }
}
