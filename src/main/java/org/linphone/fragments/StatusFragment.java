/*
 * Views are looked up once in onCreateView and then refreshed in onResume, which registers a core
 * listener, sets the registration LED and text from the default proxy config, and either starts
 * the call-quality task and encryption icon for the current call or hides both icons. onPause
 * undoes this by clearing attached and running, removing the listener and dismissing an open ZRTP
 * dialog. refreshEncryption picks one of three icons from the call's media encryption, and for an
 * unverified ZRTP call it offers the code check through showZrtpDialog. The static
 * getStatusIconResource and getStatusIconText map a registration state to its LED and label.
 */
package org.linphone.fragments;

// Status bar of the call screens: registration state, call quality, media encryption (with the
// ZRTP code check) and the waiting-voicemail count.

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.activity.listeners.CallManager;
import app.dispatch.DispatchTask;
import app.ui3.CallStatusClickListener;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.login.CoreEventListener;

import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.MediaEncryption;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

public class StatusFragment extends Fragment {
    public ImageView statusLed;
    public TextView statusText;
    public ImageView qualityIcon;
    public ImageView encryptionIcon;
    public View voicemailIcon;
    public TextView voicemailCount;
    public Dialog zrtpDialog;
    // True between onResume and onPause: the listener updates the views only then
    public boolean attached;
    // True while the quality task keeps re-posting itself
    public boolean running;
    public Call currentCall;
    public int lastQualityLevel = -1;
    /**
     * Bound to the main looper, so tasks posted here run on the UI thread and may touch the views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    private CoreEventListener coreListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.status_fragment, container, false);
        statusLed = view.findViewById(R.id.status_led);
        statusText = view.findViewById(R.id.status_text);
        qualityIcon = view.findViewById(R.id.call_quality);
        encryptionIcon = view.findViewById(R.id.encryption);
        voicemailIcon = view.findViewById(R.id.voicemail);
        voicemailCount = view.findViewById(R.id.voicemail_count);
        // Created once per view; it is added to the core in onResume and removed in onPause, so it
        // only gets core events while the fragment is resumed.
        coreListener = new CoreEventListener(2, this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        attached = true;
        Core core = CallManager.getCore();
        // Without a core the fragment is still marked attached, but no listener is added and the
        // views keep their layout state.
        if (core == null) {
            return;
        }
        core.addListener(coreListener);
        ProxyConfig proxy = core.getDefaultProxyConfig();
        if (proxy != null) {
            // A state other than Ok, Progress or Failed, such as None or Cleared, shows the
            // disconnected LED and the not-connected text.
            statusLed.setImageResource(getStatusIconResource(proxy.getState()));
            statusText.setText(getStatusIconText(proxy.getState()));
        }
        Call call = core.getCurrentCall();
        if (call != null) {
            // startCallQuality returns at once if the task is already running, so resuming twice
            // does not post a second task.
            startCallQuality();
            refreshEncryption(call);
        } else {
            qualityIcon.setVisibility(View.GONE);
            encryptionIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        attached = false;
        // Clearing running here lets the next onResume start the quality task again, since
        // startCallQuality returns early while it is set.
        running = false;
        Core core = CallManager.getCore();
        if (core != null) {
            // Removing the listener stops core events from reaching the views after the pause.
            core.removeListener(coreListener);
        }
        if (zrtpDialog != null) {
            // The dialog is dismissed but the field keeps it; a later refreshEncryption can build
            // and show a new one.
            zrtpDialog.dismiss();
        }
        super.onPause();
    }

    /**
     * Static, so it needs no attached fragment. For example, Failed gives led_error, and Cleared
     * falls through to led_disconnected.
     */
    public static int getStatusIconResource(RegistrationState state) {
        if (state == RegistrationState.Ok) {
            return R.drawable.led_connected;
        } else if (state == RegistrationState.Progress) {
            return R.drawable.led_inprogress;
        } else if (state == RegistrationState.Failed) {
            return R.drawable.led_error;
        }
        return R.drawable.led_disconnected;
    }

    /**
     * Not static, because getString needs the fragment to be attached to a context. It uses the
     * same four-way split as getStatusIconResource.
     */
    public String getStatusIconText(RegistrationState state) {
        if (state == RegistrationState.Ok) {
            return getString(R.string.shell_status_connected);
        } else if (state == RegistrationState.Progress) {
            return getString(R.string.shell_status_in_progress);
        } else if (state == RegistrationState.Failed) {
            return getString(R.string.shell_status_error);
        }
        return getString(R.string.status_not_connected);
    }

    // The quality icon is refreshed every second by DispatchTask while the call screen shows
    private void startCallQuality() {
        if (running) {
            return;
        }
        running = true;
        qualityIcon.setVisibility(View.VISIBLE);
        DispatchTask task = new DispatchTask(this);
        currentCall = (Call) task.payload;
        // The task's first run comes only after this method returns and the main looper reaches
        // it.
        handler.post(task);
    }

    public void refreshEncryption(Call call) {
        // The encryption comes from the call's current params, meaning what the call actually
        // negotiated.
        MediaEncryption encryption = call.getCurrentParams().getMediaEncryption();
        encryptionIcon.setVisibility(View.VISIBLE);
        if (encryption == MediaEncryption.None) {
            encryptionIcon.setImageResource(R.drawable.security_ko);
            encryptionIcon.setOnClickListener(null);
        } else if (encryption == MediaEncryption.ZRTP && !call.getAuthenticationTokenVerified()) {
            encryptionIcon.setImageResource(R.drawable.security_pending);
            encryptionIcon.setOnClickListener(new CallStatusClickListener(this, call, 0));
            // The dialog opens by itself only if the call manager has not recorded a rejected
            // token.
            if (!CallManager.getInstance().authTokenRejected) {
                showZrtpDialog(call);
            }
        } else {
            encryptionIcon.setImageResource(R.drawable.security_ok);
            encryptionIcon.setOnClickListener(null);
        }
    }

    /**
     * Asks the user to compare the ZRTP code with the other side; the answer marks the token
     * verified or not.
     */
    public void showZrtpDialog(Call call) {
        // The check returns when the fragment has no context, when there is no call, or when a
        // dialog is already showing, so repeated refreshes never stack dialogs.
        if (getContext() == null || call == null || (zrtpDialog != null && zrtpDialog.isShowing())) {
            return;
        }
        String token = call.getAuthenticationToken();
        // The message needs two parts: the first two characters and the rest. For a 4-character
        // token, that is characters 0–1 and 2–3.
        if (token == null || token.length() < 4) {
            return;
        }
        zrtpDialog = new Dialog(requireContext());
        zrtpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        zrtpDialog.setContentView(R.layout.zrtp_dialog);
        ((TextView) zrtpDialog.findViewById(R.id.zrtp_message)).setText(getString(R.string.shell_zrtp_check, token.substring(0, 2), token.substring(2)));
        // Deny (kind 1) and accept (kind 2) both get the same call, and the listener acts on it
        // according to its kind.
        zrtpDialog.findViewById(R.id.zrtp_deny).setOnClickListener(new CallStatusClickListener(this, call, 1));
        zrtpDialog.findViewById(R.id.zrtp_accept).setOnClickListener(new CallStatusClickListener(this, call, 2));
        zrtpDialog.show();
    }
}
