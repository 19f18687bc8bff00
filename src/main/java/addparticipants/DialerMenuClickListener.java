/*
 * Dispatches the dialer sheet's buttons by action type: an overflow menu, two ways of transferring
 * the active call, opening the contacts list with the typed number, returning to the call, or
 * showing the transfer dialog. Both transfer paths choose the current call, or the first call when
 * none is current, and do nothing without one. Both then dismiss the transfer dialog, clear the
 * typed number and close the sheet.
 */
package addparticipants;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lanralin.snapmobileandroid.fragments.DialerBottomSheetFragment;

import app.activity.listeners.CallManager;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;

import navigation.Screen;

import callservice.ServiceManager;

import org.linphone.LinphoneActivity;
import org.linphone.call.CallActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.views.CallButton;

public final class DialerMenuClickListener implements View.OnClickListener {
    /**
     * Selects the action: 0 is the overflow menu, 1 is transfer through the call button, 2 is
     * transfer to the typed number, 3 opens the contacts list, 4 returns to the call, 5 shows the
     * transfer dialog, and any other value leaves transfer mode.
     */
    public final int actionType;
    public final DialerBottomSheetFragment fragment;

    public DialerMenuClickListener(DialerBottomSheetFragment dialerBottomSheetFragment, int actionType) {
        this.actionType = actionType;
        this.fragment = dialerBottomSheetFragment;
    }

    @Override
    public final void onClick(View view) {
        Call call;
        int actionType = this.actionType;
        LinphoneActivity linphoneActivity = null;
        DialerBottomSheetFragment dialerBottomSheetFragment = this.fragment;
        int index = 0;
        switch(actionType) {
            case 0:
                ContextThemeWrapper themedContext = new ContextThemeWrapper(dialerBottomSheetFragment.requireContext(), 2132017464);
                PopupMenu overflowMenu = new PopupMenu(themedContext, dialerBottomSheetFragment.closeButton);
                overflowMenu.inflate(2131689480);
                // Every menu icon is drawn at alpha 222 out of 255, so each one appears slightly
                // faded.
                while (index < overflowMenu.getMenu().size()) {
                    overflowMenu.getMenu().getItem(index).getIcon().setAlpha(222);
                    index++;
                }
                // One item's title is a localized string with a fixed suffix appended to it.
                overflowMenu.getMenu().findItem(2131362081).setTitle(dialerBottomSheetFragment.getResources().getString(2131951804) + " Acme Link+");
                overflowMenu.setOnMenuItemClickListener(new com.google.gson.internal.bind.h_2(5, this));
                overflowMenu.setForceShowIcon(true);
                overflowMenu.show();
                return;
            case 1:
                dialerBottomSheetFragment.getClass();
                Core core = CallManager.getCore();
                if (core == null) {
                    return;
                }
                if (core.getCurrentCall() == null) {
                    // With no current call the first call is used, if any call exists.
                    call = core.getCalls().length > 0 ? core.getCalls()[0] : null;
                } else {
                    call = core.getCurrentCall();
                }
                if (call == null) {
                    return;
                }
                // The service flag is raised before the programmatic click, so it is already set
                // when the call button handles that click. With no core or no call, nothing is
                // flagged or clicked.
                ServiceManager.getInstance().transferRequested = true;
                CallButton callButton = dialerBottomSheetFragment.callButton;
                // Making the button its own listener means performClick runs the button's own
                // onClick handling.
                callButton.setOnClickListener(callButton);
                dialerBottomSheetFragment.callButton.performClick();
                // If dismissing throws, the trace is printed and the cleanup below still runs.
                try {
                    dialerBottomSheetFragment.transferDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialerBottomSheetFragment.addressText.clearNumber();
                // The call screen, if one exists, redraws its call views after the change.
                CallActivity callActivity = CallActivity.instance;
                if (callActivity != null) {
                    callActivity.refreshCallViews();
                }
                dialerBottomSheetFragment.dismiss();
                return;
            case 2:
                dialerBottomSheetFragment.getClass();
                Core core2 = CallManager.getInstance().core;
                if (core2 != null) {
                    Call currentCall;
                    // Uses the same call choice as action 1: the current call, otherwise the first
                    // call.
                    if (core2.getCurrentCall() == null) {
                        currentCall = core2.getCalls().length > 0 ? core2.getCalls()[0] : null;
                    } else {
                        currentCall = core2.getCurrentCall();
                    }
                    // With a core but no call, the click does nothing. With no core at all, the
                    // transfer is skipped, but the sheet still returns to the call and closes.
                    if (currentCall == null) {
                        return;
                    } else {
                        // The transfer target is the dialed digits without formatting, trimmed of
                        // surrounding spaces.
                        currentCall.transfer(dialerBottomSheetFragment.addressText.getUnformattedNumber().trim());
                    }
                }
                LinphoneActivity linphoneActivity2 = LinphoneActivity.instance;
                if (linphoneActivity2 != null) {
                    linphoneActivity = linphoneActivity2;
                }
                if (linphoneActivity != null) {
                    if (linphoneActivity2 != null) {
                        linphoneActivity = linphoneActivity2;
                    }
                    linphoneActivity.returnToCall();
                }
                try {
                    dialerBottomSheetFragment.transferDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialerBottomSheetFragment.addressText.clearNumber();
                // The transfer flag is static, so it is shared by every sheet instance; it is
                // cleared here before the dismiss.
                DialerBottomSheetFragment.isTransferMode = false;
                dialerBottomSheetFragment.dismiss();
                return;
            case 3:
                LinphoneActivity linphoneActivity3 = LinphoneActivity.instance;
                if (linphoneActivity3 == null) {
                    linphoneActivity3 = linphoneActivity;
                }
                String unformattedNumber = dialerBottomSheetFragment.addressText.getUnformattedNumber();
                linphoneActivity3.getClass();
                // EditOnClick and SipAddress travel in the bundle passed to the contacts list
                // screen.
                Bundle bundle = new Bundle();
                bundle.putBoolean("EditOnClick", true);
                bundle.putString("SipAddress", unformattedNumber);
                linphoneActivity3.changeFragment(Screen.CONTACTS_LIST, bundle);
                return;
            case 4:
                LinphoneActivity linphoneActivity4 = LinphoneActivity.instance;
                if (linphoneActivity4 == null) {
                    linphoneActivity4 = linphoneActivity;
                }
                linphoneActivity4.returnToCall();
                return;
            case 5:
                dialerBottomSheetFragment.showTransferDialog();
                return;
            default:
                // Any other action type leaves transfer mode and closes the sheet without touching
                // a call.
                DialerBottomSheetFragment.isTransferMode = false;
                dialerBottomSheetFragment.dismiss();
                return;
        }
    }
}
