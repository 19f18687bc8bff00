/*
 * Handles taps, long presses and touches on one dialpad key, whose digit is the first character of
 * its label. A tap can send the digit as DTMF, append it to the shared address field, open the
 * debug menu, refilter the dialer's contact list and submit a background lookup. A long press
 * appends '+'. A touch vibrates on press and notifies an active call screen.
 */
package app.dialer;

import app.activity.listeners.CallManager;
import app.answering.TaskRunnable;
import app.logging.AppUtils;
import app.settings.AccountSettings;

import android.content.Context;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.lanralin.snapmobileandroid.fragments.DialerBottomSheetFragment;
import com.lanralin.snapmobileandroid.utilities.AppPrefsUtils;
import com.lanralin.snapmobileandroid.utilities.uicomponents.DialpadButton;

import org.linphone.LinphoneService;
import org.linphone.call.CallActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.views.AddressText;

public final class DialpadTouchListener
implements View.OnClickListener,
View.OnTouchListener,
View.OnLongClickListener {
    public final DialpadButton button;
    public final char digit;
    /**
     * While this flag is true, taps submit no new lookup task. This class only ever sets it to
     * true.
     */
    public boolean lookupPending;

    public DialpadTouchListener(DialpadButton dialpadButton) {
        this.button = dialpadButton;
        this.digit = dialpadButton.label.charAt(0);
    }

    @Override
    public void onClick(View view) {
        if (!LinphoneService.isReady()) {
            return;
        }
        Core core = CallManager.getInstance().core;
        // Stops any locally playing DTMF tone before handling the tap.
        core.stopDtmf();
        // DTMF is sent only when at least one call exists and the call screen is in neither
        // transfer mode nor add-call mode. If there is no current call, the first call in the list
        // is used.
        if (!(CallActivity.transferMode || CallActivity.isAddCallMode || core.getCallsNb() <= 0)) {
            Call call = core.getCurrentCall() == null ? core.getCalls()[0] : core.getCurrentCall();
            if (call != null) {
                AppUtils.logDebugDetail("DialpadButton", "Sending DTMF code " + this.digit + " for call " + call.getRemoteAddress().asString());
                call.sendDtmf(this.digit);
            }
        }
        AddressText addressText = DialpadButton.addressWidget;
        if (addressText != null) {
            addressText.appendDigit(this.digit);
            // Typing the configured magic number opens the debug menu
            if (!(AccountSettings.getInstance().getConfig().getString("app", "debug_popup_magic", null) == null || !DialpadButton.addressWidget.getUnformattedNumber().equals(AccountSettings.getInstance().getConfig().getString("app", "debug_popup_magic", null)))) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.button.getContext());
                builder.setTitle(this.button.getContext().getString(2131951958));
                // The menu depends on the current debug flag. With debug on, its items go to mode
                // 0, which turns debug off or uploads logs. Otherwise they go to mode 1, which
                // turns debug on.
                if (AccountSettings.getInstance().getConfig().getBool("app", "debug", false)) {
                    String[] items = this.button.getContext().getResources().getStringArray(2130903059);
                    DebugDialogListener listener = new DebugDialogListener(0);
                    builder.setItems(items, listener);
                } else {
                    String[] items = this.button.getContext().getResources().getStringArray(2130903058);
                    DebugDialogListener listener = new DebugDialogListener(1);
                    builder.setItems(items, listener);
                }
                builder.show();
                // Clearing the field leaves no magic number behind to be dialed.
                DialpadButton.addressWidget.clearNumber();
            }
            DialerBottomSheetFragment fragment = DialerBottomSheetFragment.currentInstance;
            if (fragment != null) {
                // Filters the contact list with the field's digits after the new digit has been
                // appended.
                fragment.filterContacts(DialpadButton.addressWidget.getUnformattedNumber());
            }
        }
        // The flag is set even when no dialer sheet is open, and in that case no task is
        // submitted.
        if (!this.lookupPending) {
            this.lookupPending = true;
            synchronized (this) {
                if (DialerBottomSheetFragment.currentInstance != null) {
                    this.lookupPending = true;
                    DialpadButton.executor.submit(new TaskRunnable(19, this));
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (!LinphoneService.isReady()) {
            return true;
        }
        AddressText addressText = DialpadButton.addressWidget;
        if (addressText == null) {
            return true;
        }
        addressText.appendDigit('+');
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == 0) {
            AppPrefsUtils.vibrateForEvent(4, this.button.getContext());
        }
        if (((AudioManager)this.button.getContext().getSystemService(Context.AUDIO_SERVICE)).getRingerMode() != 2) {
            return false;
        }
        if (!LinphoneService.isReady()) {
            return true;
        }
        if (CallActivity.isActive()) {
            CallActivity.instance.onDialpadTouched();
        }
        return false;
    }
}
