/*
 * Handles the two transfer buttons of the call screen's transfer dialog, using the number given at
 * construction. A non-zero action does a blind transfer of the current call. Action 0 starts an
 * assisted transfer by placing a new call to the number and setting the service's transfer flag.
 * Both paths dismiss the dialog on success, log any exception and then clear the number input.
 */
package app.call.listeners;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.activity.listeners.CallManager;
import app.logging.AppUtils;
import callservice.ServiceManager;

import org.linphone.LinphoneActivity;
import org.linphone.call.CallActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;

public final class TransferClickListener implements View.OnClickListener {
    public final int action;
    public final CallActivity activity;
    public final String address;

    public TransferClickListener(CallActivity activity, String address, int action) {
        this.action = action;
        this.activity = activity;
        this.address = address;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        int i = this.action;
        CallActivity contextActivity = this.activity;
        String address = this.address;
        if (i != 0) {
            contextActivity.getClass();
            try {
                Core core = CallManager.getInstance().core;
                // Falls back to the first call when none is current. With no calls the array
                // access throws, the catch below logs it, and the input is still cleared.
                Call currentCall = core.getCurrentCall() != null ? core.getCurrentCall() : core.getCalls()[0];
                // A null call returns at once, before the number input is cleared.
                if (currentCall == null) {
                    return;
                }
                currentCall.resume();
                // Blind transfer: the resumed call is referred to the number half a second later.
                new Handler(Looper.getMainLooper()).postDelayed(() -> currentCall.transfer(address), 500L);
                // The call banner in the main activity is refreshed only when its static instance
                // exists.
                LinphoneActivity linphoneActivity = LinphoneActivity.instance;
                if (linphoneActivity == null) {
                    linphoneActivity = null;
                }
                if (linphoneActivity != null) {
                    (linphoneActivity == null ? null : linphoneActivity).updateCallBanner();
                }
                contextActivity.transferDialog.dismiss();
            } catch (Exception e) {
                AppUtils.logDebugDetail("CallActivity", "selectedBlindTransfer: " + e.getMessage());
            }
            contextActivity.transferNumberInput.setText("");
            return;
        }
        contextActivity.getClass();
        try {
            Core core2 = CallManager.getInstance().core;
            // Here the selected call only guards that a call exists; the new call is placed
            // independently of it.
            Call currentCall2 = core2.getCurrentCall() != null ? core2.getCurrentCall() : core2.getCalls()[0];
            if (currentCall2 == null) {
                return;
            }
            // transferRequested on ServiceManager is set before placeCall runs, and the address is
            // passed as both of its first two arguments; the transfer button's label then changes.
            ServiceManager.getInstance().transferRequested = true;
            CallManager.getInstance().placeCall(address, address, false);
            contextActivity.transferButton.setText(contextActivity.getString(2131951870));
            contextActivity.transferDialog.dismiss();
        } catch (Exception e2) {
            AppUtils.logDebugDetail("CallActivity", "selectedAssistedTransfer: " + e2.getMessage());
        }
        contextActivity.transferNumberInput.setText("");
    }
}
