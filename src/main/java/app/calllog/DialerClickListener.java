/*
 * Handles clicks on the dialer screen, with the kind given at construction choosing the action.
 * Kind 0 opens a bottom sheet that offers assisted or blind transfer. Kind 1 shows the overflow
 * menu. Kind 2 raises a transfer request and dials the typed number with the call button. Any
 * other kind transfers the current or first call straight to the typed number. The sheet built by
 * kind 0 is stored on the fragment as assistedDialog, and it registers kinds 2 and 3 on its two
 * rows, so those handlers dismiss the dialog that kind 0 created.
 */
package app.calllog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import app.activity.listeners.CallManager;

import com.google.gson.internal.bind.h_2;
import com.lanralin.snapmobileandroid.R;

import callservice.ServiceManager;

import android.view.MenuInflater;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.linphone.LinphoneActivity;
import org.linphone.call.CallActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;

public final class DialerClickListener implements View.OnClickListener {
    public final int kind;
    public final DialerFragment dialer;

    public DialerClickListener(DialerFragment dialerFragment, int i) {
        this.kind = i;
        this.dialer = dialerFragment;
    }

    @Override
    public final void onClick(View view) {
        int i;
        LinphoneActivity linphoneActivity = null;
        switch (this.kind) {
            case 0:
                // Nothing is shown once the fragment has detached from its activity.
                FragmentActivity activity = this.dialer.getActivity();
                if (activity != null) {
                    // Inflated with a null parent because a dialog, not a view group, will host
                    // the view.
                    View inflate = this.dialer.getActivity().getLayoutInflater().inflate(R.layout.transfer_options, (ViewGroup) null);
                    ((LinearLayout) inflate.findViewById(R.id.accept_call_assisted)).setOnClickListener(new DialerClickListener(this.dialer, 2));
                    ((LinearLayout) inflate.findViewById(R.id.accept_call_blind)).setOnClickListener(new DialerClickListener(this.dialer, 3));
                    try {
                        DialerFragment dialerFragment = this.dialer;
                        // Each click builds a new sheet and replaces the field, and the transfer
                        // handlers reach the sheet only through this field.
                        dialerFragment.assistedDialog = new BottomSheetDialog(activity);
                        this.dialer.assistedDialog.setContentView(inflate);
                        this.dialer.assistedDialog.show();
                        // The window is styled after show(). A transparent background (color 0)
                        // and gravity 80, Gravity.BOTTOM, keep the sheet at the bottom edge.
                        this.dialer.assistedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        this.dialer.assistedDialog.getWindow().setGravity(80);
                        return;
                    } catch (Exception e) {
                        Log.d("DialerFragment", "selectAssistedOrBlindTransfer: " + e.getMessage());
                        return;
                    }
                }
                return;
            case 1:
                DialerFragment dialerFragment2 = this.dialer;
                PopupMenu popupMenuWrapper = new PopupMenu(dialerFragment2.getActivity(), this.dialer.moreButton);
                new MenuInflater((Context) dialerFragment2.getActivity()).inflate(R.menu.core_dialer_options, popupMenuWrapper.getMenu());
                for (i = 0; i < popupMenuWrapper.getMenu().size(); i++) {
                    // Alpha 222 out of 255 dims every menu icon slightly; each item in the menu
                    // resource must have an icon for getIcon() to succeed.
                    popupMenuWrapper.getMenu().getItem(i).getIcon().setAlpha(222);
                }
                // The Wi-Fi calling entry's title gets a fixed suffix after its localized label.
                popupMenuWrapper.getMenu().findItem(R.id.wifi_calling_preference).setTitle(this.dialer.getResources().getString(R.string.wifi_calling_label) + " Example Voice");
                popupMenuWrapper.setOnMenuItemClickListener(new h_2(10, this));
                Context requireContext = this.dialer.requireContext();
                // The menu and its item listener belong to the PopupMenu, but the helper is what
                // shows it, so that icons can be forced visible.
                MenuPopupHelper menuPopupHelper = new MenuPopupHelper(requireContext, (MenuBuilder) popupMenuWrapper.getMenu(), this.dialer.moreButton);
                menuPopupHelper.setForceShowIcon(true);
                menuPopupHelper.show();
                return;
            case 2:
                Core v = CallManager.getCore();
                if (v != null) {
                    // With no current call the first call in the list is used, if any call exists.
                    Call currentCall2 = v.getCurrentCall() != null ? v.getCurrentCall() : (v.getCalls().length > 0 ? v.getCalls()[0] : null);
                    if (currentCall2 != null) {
                        // Raised before the programmatic click so that it is already set when the
                        // call button starts the new call.
                        ServiceManager.getInstance().transferRequested = true;
                        // The call button becomes its own click listener again before
                        // performClick, so the click takes its normal dialing path instead of this
                        // class's transfer sheet.
                        this.dialer.callButton.setOnClickListener(this.dialer.callButton);
                        this.dialer.callButton.performClick();
                        try {
                            // Guarded because the sheet exists only after kind 0 has shown it.
                            this.dialer.assistedDialog.dismiss();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        this.dialer.addressText.clearNumber();
                        CallActivity callActivity = CallActivity.instance;
                        if (callActivity != null) {
                            callActivity.refreshCallViews();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                // Reads the core field directly instead of calling getCore, and picks the call the
                // same way kind 2 does.
                Core v2 = CallManager.getInstance().core;
                if (v2 != null) {
                    Call currentCall3 = v2.getCurrentCall() == null ? (v2.getCalls().length > 0 ? v2.getCalls()[0] : null) : v2.getCurrentCall();
                    // With no call at all, the handler returns before touching the dialog, the
                    // typed number or the mode flag.
                    if (currentCall3 == null) {
                        return;
                    }
                    // The typed number is sent without display formatting and with surrounding
                    // whitespace trimmed.
                    currentCall3.transfer(this.dialer.addressText.getUnformattedNumber().trim());
                }
                // When the core is null, the transfer is skipped but the screen still returns to
                // the call and the field is cleared.
                try {
                    LinphoneActivity linphoneActivity2 = LinphoneActivity.instance;
                    if (linphoneActivity2 != null) {
                        linphoneActivity = linphoneActivity2;
                    }
                    // Returning to the call and dismissing the sheet share one guard, so if the
                    // first throws, the sheet stays as it is.
                    linphoneActivity.returnToCall();
                    this.dialer.assistedDialog.dismiss();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                this.dialer.addressText.clearNumber();
                // Clearing the static flag ends transfer mode for the dialer; updateCallButton
                // sets it again from CallActivity's flag on its next run.
                DialerFragment.transferMode = false;
                return;
        }
    }
}
