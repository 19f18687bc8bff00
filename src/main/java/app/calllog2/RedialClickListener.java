/*
 * Redials the remote party of the first entry in the core's call log list, then dismisses the
 * dialog it was attached to.
 */
package app.calllog2;

import app.activity.listeners.CallManager;

import android.app.Dialog;
import android.view.View;

import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.CallLog;

public final class RedialClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public RedialClickListener(Dialog dialog) { this.dialog = dialog; }

    @Override
    public void onClick(View v) {
        CallLog log = CallManager.getCore().getCallLogs()[0];
        // For an incoming call the remote party is the sender, for an outgoing one the callee; at
        // least one call log must exist.
        Address addr = log.getDir() == Call.Dir.Incoming ? log.getFromAddress() : log.getToAddress();
        CallManager.getInstance().placeCall(addr.asString(), null, true);
        dialog.dismiss();
    }
}
