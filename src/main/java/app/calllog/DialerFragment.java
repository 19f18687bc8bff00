/*
 * Dialer screen that wires a numpad, an erase button and a call button to one address field, and
 * switches the call button between plain dialing and transfer while a call is in progress.
 * Transfer mode is copied from the call screen's static flag into this class's static transferMode
 * when the view is built and again in each updateCallButton. In that mode the call button sends
 * clicks to a listener that opens the transfer choice sheet. On resume, a number left pending by
 * the main activity is put into the field and, when auto-dial is allowed, either dialed in-app or
 * handed to the system dialer; the pending value is then cleared. A window-focus listener is
 * attached with the view and removed on pause and on destroy.
 */
package app.calllog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.activity.listeners.CallManager;
import app.callhistory.UserSession;
import app.logging.AppUtils;

import addparticipants.WindowFocusLogger;

import org.linphone.views.Numpad;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.util.CallIdMapper;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.DialerBottomSheetFragment;
import com.lanralin.snapmobileandroid.utilities.uicomponents.DialpadButton;

import java.util.Arrays;

import org.linphone.LinphoneActivity;
import org.linphone.call.CallActivity;
import org.linphone.core.Core;
import org.linphone.views.AddressText;
import org.linphone.views.CallButton;
import org.linphone.views.EraseButton;

public class DialerFragment extends Fragment {
    /**
     * Static, so every dialer instance and the click listeners share it.
     */
    public static boolean transferMode = false;
    public AddressText addressText;
    /**
     * Created by the kind-0 click listener and dismissed by the transfer handlers; it is null
     * until that sheet has been shown.
     */
    public BottomSheetDialog assistedDialog;
    public CallButton callButton;
    /**
     * One kind-0 instance is reused by onCreateView and updateCallButton, so both install the same
     * transfer-sheet opener.
     */
    public DialerClickListener callClickListener;
    /**
     * Kept in a field because removing a listener needs the same instance that was added.
     */
    public final WindowFocusLogger focusListener = new WindowFocusLogger(8);
    public Numpad dialpadLayout;
    public ImageButton moreButton;
    public View rootView;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.call_inbuilt_fragment_dialer, viewGroup, false);
        this.rootView = inflate;
        AddressText addressText = (AddressText) inflate.findViewById(R.id.InbuiltFragmentDialer_1);
        this.addressText = addressText;
        ((EraseButton) this.rootView.findViewById(R.id.call_erase_button)).setAddressWidget(this.addressText);
        CallButton callButton = (CallButton) this.rootView.findViewById(R.id.call_call_button);
        this.callButton = callButton;
        callButton.setAddressWidget(this.addressText);
        // Needs only callButton and a context, so it can run before the numpad is found.
        updateCallIcon();
        this.dialpadLayout = (Numpad) this.rootView.findViewById(R.id._cal_dlf_ll_contentcontainerDial);
        // The null check allows a layout without the numpad; the static DialpadButton hook is only
        // set together with it.
        if (this.dialpadLayout != null) {
            this.dialpadLayout.setAddressWidget(this.addressText);
            DialpadButton.setAddressWidget(this.addressText);
        }
        this.callClickListener = new DialerClickListener(this, 0);
        // Enters transfer mode only when the call screen is already in it. Otherwise the static
        // flag is cleared, so a true value left by an earlier instance does not carry over.
        if (CallActivity.transferMode) {
            transferMode = true;
            this.callButton.setExternalClickListener(this.callClickListener);
        } else {
            transferMode = false;
        }
        // Rereads the flag and may replace the listener chosen above, depending on whether any
        // call exists.
        updateCallButton();
        ImageButton imageButton = (ImageButton) this.rootView.findViewById(R.id.more);
        this.moreButton = imageButton;
        imageButton.setAlpha(0.54f);
        this.moreButton.setOnClickListener(new DialerClickListener(this, 1));
        Core v = CallManager.getCore();
        // The overflow button is shown (0, VISIBLE) when there is no core, no running service or
        // no call, and removed (8, GONE) while calls are in progress.
        if (v == null || LinphoneActivity.linphoneService == null || v.getCallsNb() == 0) {
            this.moreButton.setVisibility(0);
        } else {
            this.moreButton.setVisibility(8);
        }
        this.rootView.getViewTreeObserver().addOnWindowFocusChangeListener(this.focusListener);
        return this.rootView;
    }

    @Override
    public final void onDestroy() {
        try {
            // Guarded because rootView is still null if the view was never created.
            this.rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(this.focusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        try {
            this.rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(this.focusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (LinphoneActivity.isInstantiated()) {
            // 34 is SOFT_INPUT_ADJUST_PAN (32) plus SOFT_INPUT_STATE_HIDDEN (2): the keyboard
            // starts hidden and the window pans instead of resizing.
            LinphoneActivity.instance.getWindow().setSoftInputMode(34);
        }
        // Orientation 2 is landscape. Phones in landscape hide the numpad (8, GONE), while tablets
        // keep it visible.
        if (getResources().getConfiguration().orientation == 2 && !getResources().getBoolean(R.bool.isTablet)) {
            ((LinearLayout) this.dialpadLayout).setVisibility(8);
        } else {
            ((LinearLayout) this.dialpadLayout).setVisibility(0);
        }
        updateCallButton();
        if (LinphoneActivity.isInstantiated()) {
            String str = LinphoneActivity.pendingDialNumber;
            if (str != null) {
                // The pending number is shown in the field even when auto-dial is suppressed or
                // disabled, so it can still be dialed by hand.
                this.addressText.setNumber(str);
                if (!LinphoneActivity.instance.suppressAutoDial && getResources().getBoolean(R.bool.atnt_moible_dialer_enabled)) {
                    // Listed numbers go to the system dialer when that is enabled
                    if ((!UserSession.instance.unusedListM.contains(str) && !Arrays.asList(DialerBottomSheetFragment.emergencyNumbers).contains(str))
                            || !DialerBottomSheetFragment.isSimReady(getContext())) {
                        // The call is placed in-app when the number is in neither list, or when
                        // the SIM is not ready. An emergency number with a ready SIM goes to the
                        // system dialer; the same number with no ready SIM is placed here. The
                        // last argument is true only when no call screen is active.
                        this.addressText.setNumber(str);
                        AppUtils.logDebugDetail("DialerFragment", "Number dialed: " + this.addressText.getUnformattedNumber());
                        CallManager.getInstance().placeCall(this.addressText.getUnformattedNumber(), this.addressText.getUnformattedNumber(), !CallActivity.isActive());
                        this.addressText.clearNumber();
                    } else {
                        // ACTION_DIAL only fills in the system dialer, and the number stays in
                        // this field in this branch.
                        Intent intent = new Intent("android.intent.action.DIAL");
                        intent.setData(Uri.parse("tel:".concat(str)));
                        requireContext().startActivity(intent);
                    }
                }
                // Cleared whether or not anything was dialed, so each pending number is acted on
                // at most once.
                LinphoneActivity.pendingDialNumber = null;
            }
        }
        Numpad dialpadLayout = this.dialpadLayout;
        if (dialpadLayout != null) {
            // Rebinding on each resume points the static DialpadButton hook back at this
            // fragment's field in case another instance set it meanwhile.
            dialpadLayout.setAddressWidget(this.addressText);
            DialpadButton.setAddressWidget(this.addressText);
        }
    }

    /**
     * Chooses the call button's icon and click handling. With at least one call and transfer mode
     * on, it shows the transfer icon and uses the transfer-sheet listener; otherwise it shows the
     * configured call icon and uses the button's own handler. Before the main activity exists it
     * returns without refreshing transferMode, and with a null core it refreshes the flag but
     * changes nothing else.
     */
    public final void updateCallButton() {
        if (!LinphoneActivity.isInstantiated()) {
            return;
        }
        transferMode = CallActivity.transferMode;
        Core v = CallManager.getCore();
        if (v == null) {
            return;
        }
        if (v.getCallsNb() > 0) {
            if (transferMode) {
                this.callButton.setImageResource(R.drawable.ic_transfer);
                this.callButton.setExternalClickListener(this.callClickListener);
            } else {
                updateCallIcon();
                this.callButton.setOnClickListener(this.callButton);
            }
        } else {
            this.callButton.setOnClickListener(this.callButton);
            updateCallIcon();
        }
    }

    /**
     * Returns early when getContext is null, as it is while the fragment is not attached.
     */
    public final void updateCallIcon() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The icon follows the configured call type
        int Z = CallIdMapper.getInt(PreferenceManager.getDefaultSharedPreferences(context), "calltype.enable");
        FloatingActionButton floatingActionButton = this.callButton;
        if (floatingActionButton != null) {
            // Preference value 0 gives the video icon, 1 the cellular icon and 2 the phone icon;
            // any other value leaves the current image.
            if (Z != 0) {
                if (Z != 1) {
                    if (Z == 2) {
                        floatingActionButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_phone_call));
                    }
                } else {
                    floatingActionButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_network_cellular));
                }
            } else {
                floatingActionButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_video_dir));
            }
            // Checked after the preference so it takes precedence: without a running service, the
            // phone icon is shown whatever the call type.
            if (LinphoneActivity.linphoneService == null) {
                this.callButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_phone_call));
            }
        }
    }
}
