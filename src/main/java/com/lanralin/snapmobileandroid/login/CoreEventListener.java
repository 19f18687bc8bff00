/*
 * Routes Linphone core callbacks to one of several screens, picked by the mode number given at
 * construction and the matching target type that each branch casts to. Mode 1 drives LoginActivity
 * through remote configuration and registration. Mode 0 reports an echo calibration result for
 * EchoCalibrationFragment. Mode 3 updates AudioSettingsFragment preferences after calibration.
 * Mode 2 updates StatusFragment's voicemail badge and registration indicator. Any callback and
 * mode pair without its own branch goes to the CoreListenerStub default, and a target of the wrong
 * type throws ClassCastException when the callback fires.
 */
package com.lanralin.snapmobileandroid.login;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.view.View;

import app.activity.listeners.CallManager;
import settings.AudioSettingsFragment;

import org.linphone.LinphoneService;
import org.linphone.core.ConfiguringState;
import org.linphone.core.Content;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.EcCalibratorStatus;
import org.linphone.core.Event;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.linphone.core.tools.Log;
import org.linphone.fragments.StatusFragment;

public final class CoreEventListener extends CoreListenerStub {

    /**
     * Selects which callbacks are handled and how target is cast; it is fixed for the listener's
     * lifetime.
     */
    public final int mode;
    /**
     * Screen the callbacks act on; its runtime type must match the mode, for example LoginActivity
     * for mode 1 and StatusFragment for mode 2.
     */
    public final Object target;

    public CoreEventListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onConfiguringStatus(Core core, ConfiguringState configuringState, String str) {
        switch (this.mode) {
            case 1:
                // A Successful provisioning lets LoginActivity carry on, and Failed shows an error
                // string from resources. Any other state, such as one still in progress, is
                // ignored.
                if (configuringState == ConfiguringState.Successful) {
                    ((LoginActivity) this.target).continueLogin();
                    return;
                } else {
                    if (configuringState == ConfiguringState.Failed) {
                        LoginActivity loginActivity = (LoginActivity) this.target;
                        loginActivity.showError(loginActivity.getString(2131952693));
                        return;
                    }
                    return;
                }
            default:
                super.onConfiguringStatus(core, configuringState, str);
                return;
        }
    }

    @Override
    public final void onEcCalibrationResult(Core core, EcCalibratorStatus ecCalibratorStatus, int i) {
        switch (this.mode) {
            case 0: {
                // Calibration has finished for the login flow. The fragment's ecListener, which is
                // the listener the fragment registered in mode 0, is removed and the calibrating
                // flag cleared first, so later core events no longer reach this fragment.
                EchoCalibrationFragment fragment = (EchoCalibrationFragment) this.target;
                core.removeListener(fragment.ecListener);
                CallManager.getInstance().setCalibrating(false);

                // When reportResult is set, the result is sent over XML-RPC as manufacturer,
                // model, status text, delay in ms and 1 or 0 for a built-in canceller, in that
                // order. Otherwise login continues at once through the static LoginActivity
                // instance.
                if (fragment.reportResult) {
                    boolean hasBuiltInEchoCanceler = CallManager.getInstance().core.hasBuiltinEchoCanceller();
                    Log.i("Add echo canceller calibration result: manufacturer=" + Build.MANUFACTURER + " model=" + Build.MODEL + " status=" + ecCalibratorStatus + " delay=" + i + "ms hasBuiltInEchoCanceler " + hasBuiltInEchoCanceler);
                    fragment.request.addStringArg(Build.MANUFACTURER);
                    fragment.request.addStringArg(Build.MODEL);
                    fragment.request.addStringArg(ecCalibratorStatus.toString());
                    fragment.request.addIntArg(i);
                    fragment.request.addIntArg(hasBuiltInEchoCanceler ? 1 : 0);
                    fragment.session.sendRequest(fragment.request);
                } else {
                    LoginActivity.instance.continueLogin();
                }
                return;
            }
            case 3:
                // Interim InProgress reports are ignored; only a final status detaches this
                // listener and clears the calibrating flag.
                if (ecCalibratorStatus != EcCalibratorStatus.InProgress) {
                    core.removeListener(this);
                    CallManager.getInstance().setCalibrating(false);
                    // The subtitle gets one of three resource texts. Done formats the measured
                    // delay into its string, so a delay of 120 puts "120" into the format's
                    // placeholder.
                    if (ecCalibratorStatus == EcCalibratorStatus.DoneNoEcho) {
                        AudioSettingsFragment fragment = (AudioSettingsFragment) this.target;
                        fragment.calibrationPreference.setSubtitle(fragment.getString(2131952455));
                    } else if (ecCalibratorStatus == EcCalibratorStatus.Done) {
                        AudioSettingsFragment fragment = (AudioSettingsFragment) this.target;
                        fragment.calibrationPreference.setSubtitle(String.format(fragment.getString(2131952044), String.valueOf(i)));
                    } else if (ecCalibratorStatus == EcCalibratorStatus.Failed) {
                        AudioSettingsFragment fragment = (AudioSettingsFragment) this.target;
                        fragment.calibrationPreference.setSubtitle(fragment.getString(2131952085));
                    }
                    AudioSettingsFragment fragment = (AudioSettingsFragment) this.target;
                    // Echo cancellation stays checked for every final status except DoneNoEcho,
                    // Failed included. The audio mode is then set back to 0
                    // (AudioManager.MODE_NORMAL).
                    fragment.echoCancellerPreference.setChecked(ecCalibratorStatus != EcCalibratorStatus.DoneNoEcho);
                    ((AudioManager) fragment.getActivity().getSystemService(Context.AUDIO_SERVICE)).setMode(0);
                }
                return;
            default:
                super.onEcCalibrationResult(core, ecCalibratorStatus, i);
                return;
        }
    }

    @Override
    public final void onNotifyReceived(Core core, Event event, String str, Content content) {
        if (this.mode != 2) {
            super.onNotifyReceived(core, event, str, content);
            return;
        }
        // Only application/simple-message-summary bodies are read. The lower-cased text is split
        // on "voice-message: " and the count before the first "/" is parsed, so "Voice-Message:
        // 3/7" gives i = 3.
        if (content.getType().equals("application") && content.getSubtype().equals("simple-message-summary")) {
            int i = 0;
            // An empty body, or one without the label, leaves the badge as it is.
            if (content.getSize() != 0) {
                String[] split = content.getStringBuffer().toLowerCase().split("voice-message: ");
                if (split.length >= 2) {
                    String[] split2 = split[1].split("/", 0);
                    // A non-numeric count keeps i at 0, which hides the badge below.
                    try {
                        i = Integer.parseInt(split2[0]);
                    } catch (NumberFormatException unused) {
                    }
                    // A positive count shows the icon and the number; zero hides both.
                    if (i > 0) {
                        StatusFragment statusFragment = (StatusFragment) this.target;
                        statusFragment.voicemailCount.setText(String.valueOf(i));
                        statusFragment.voicemailIcon.setVisibility(View.VISIBLE);
                        statusFragment.voicemailCount.setVisibility(View.VISIBLE);
                        return;
                    }
                    StatusFragment statusFragment = (StatusFragment) this.target;
                    statusFragment.voicemailIcon.setVisibility(View.GONE);
                    statusFragment.voicemailCount.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public final void onRegistrationStateChanged(Core core, ProxyConfig proxyConfig, RegistrationState registrationState, String str) {
        switch (this.mode) {
            case 1:
                LoginActivity activity = (LoginActivity) this.target;
                // Only an Ok state while awaitingRegistration is true calls onRegistered. The flag
                // is cleared first, so later Ok states are ignored.
                if (activity.awaitingRegistration && registrationState == RegistrationState.Ok) {
                    activity.awaitingRegistration = false;
                    activity.onRegistered();
                    return;
                }
                return;
            case 2:
                android.util.Log.d("StatusFragment", "StatusFragment : onRegistrationStateChanged: state : " + registrationState + " smessage :" + str);
                StatusFragment fragmentStatus = (StatusFragment) this.target;
                // Nothing is touched while the fragment is detached or the service is not ready.
                if (!fragmentStatus.attached || !LinphoneService.isReady()) {
                    return;
                }
                // With no proxy config list, the LED and text get fixed resource values; otherwise
                // the LED is made visible.
                if (core.getProxyConfigList() == null) {
                    fragmentStatus.statusLed.setImageResource(2131231280);
                    fragmentStatus.statusText.setText(fragmentStatus.getString(2131952438));
                } else {
                    fragmentStatus.statusLed.setVisibility(View.VISIBLE);
                }
                // Only changes for the default proxy config, or for any config when there is no
                // default, update the LED and text. Secondary accounts therefore don't override
                // the shown status.
                if (core.getDefaultProxyConfig() != null && core.getDefaultProxyConfig().equals(proxyConfig)) {
                    fragmentStatus.statusLed.setImageResource(StatusFragment.getStatusIconResource(registrationState));
                    fragmentStatus.statusText.setText(fragmentStatus.getStatusIconText(registrationState));
                } else if (core.getDefaultProxyConfig() == null) {
                    fragmentStatus.statusLed.setImageResource(StatusFragment.getStatusIconResource(registrationState));
                    fragmentStatus.statusText.setText(fragmentStatus.getStatusIconText(registrationState));
                }
                // The click listener is set again on every state change and looks up the core when
                // tapped, skipping the refresh if there is none. An IllegalStateException here is
                // logged and swallowed.
                try {
                    // a tap on the status refreshes the registrations
                    ((StatusFragment) this.target).statusText.setOnClickListener(v -> {
                        Core currentCore = CallManager.getCore();
                        if (currentCore != null) {
                            currentCore.refreshRegisters();
                        }
                    });
                    return;
                } catch (IllegalStateException e) {
                    Log.e(e);
                    return;
                }
            default:
                super.onRegistrationStateChanged(core, proxyConfig, registrationState, str);
                return;
        }
    }
}
