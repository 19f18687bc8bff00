/*
 * Click handler for a call prompt dialog that, when the stored call_prompt_disabled flag reads
 * true, writes 0 to calltype.enable, then closes the dialog and asks the CallManager to place the
 * call to the stored address.
 */
package app.activity.listeners;

import app.util.CallIdMapper;

import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.linphone.core.Address;

public final class CallPromptClickListener implements android.view.View.OnClickListener {
    public final CallManager host;
    public final Address address;
    public final AlertDialog dialog;
    public final SharedPreferences prefs;

    public CallPromptClickListener(CallManager callManager, SharedPreferences sharedPreferences, AlertDialog appDialog2, Address address, boolean z) {
        this.host = callManager;
        this.prefs = sharedPreferences;
        this.dialog = appDialog2;
        this.address = address;
    }

    public final void onClick(View view) {
        SharedPreferences prefs = this.prefs;
        // The flag is read with a default of false, so a missing key leaves calltype.enable
        // unchanged.
        if (CallIdMapper.getBoolean(prefs, "call_prompt_disabled", false)) {
            // apply() saves asynchronously, so the write may not be on disk yet when the call
            // starts.
            prefs.edit().putInt("calltype.enable", 0).apply();
        }
        // The dialog is closed before placeCall so the prompt is gone before the call flow begins.
        this.dialog.dismiss();
        Address address = this.address;
        this.host.placeCall(address);
    }
}
