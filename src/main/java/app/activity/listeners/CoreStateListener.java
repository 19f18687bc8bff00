/*
 * Reacts to Linphone core events on behalf of the hosting LinphoneActivity. A call state change
 * first enforces a limit on concurrent calls. Outgoing calls open the outgoing-call screen unless
 * they go to a video bridge or a meeting is active, and ended calls are handed to the activity. A
 * registration change updates the activity's indicator and may run an account-existence check for
 * one configured domain, throttled by a stored time. It also reports the first registration
 * failure by snackbar and offers power-saver whitelisting. A cleared registration with no SIP
 * domain in the session logs the user out to the login screen.
 */
package app.activity.listeners;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.objects.UnregisterState;
import com.lanralin.snapmobileandroid.video.MeetingActivity;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;

import org.linphone.LinphoneActivity;
import org.linphone.call.CallOutgoingActivity;
import org.linphone.core.AccountCreator;
import org.linphone.core.Address;
import org.linphone.core.AuthInfo;
import org.linphone.core.Call;
import org.linphone.core.ChatMessage;
import org.linphone.core.ChatRoom;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.ProxyConfig;
import org.linphone.core.Reason;
import org.linphone.core.RegistrationState;

import app.settings.AccountSettings;
import app.callhistory.Contact;
import app.callhistory.UserSession;
import app.ui4.WhitelistButtonClickListener;
import app.hacks.PowerSaverIntents;
import app.logging.AppUtils;
import app.settings.SettingClickListener;
import app.ui.ActionClickListener;

public final class CoreStateListener extends CoreListenerStub {
    public final LinphoneActivity activity;

    public CoreStateListener(LinphoneActivity linphoneActivity) {
        this.activity = linphoneActivity;
    }

    @Override
    public final void onCallStateChanged(Core core, Call call, Call.State state, String str) {
        if (call != null) {
            com.microsoft.graph.models.a_2.v(new StringBuilder("Call address: ").append(Contact.extractUser(call.getRemoteAddress().asStringUriOnly())).append(", State: ").append(state).append(", Message: "), str, "onCallStateChanged LinphoneActivity");
        }
        // When the core holds three or more calls, the call that raised this event is declined
        // with Busy, whatever its state, and nothing else is done for it.
        if (core.getCallsNb() > 2) {
            call.decline(Reason.Busy);
            return;
        }
        Call.State state2 = Call.State.OutgoingInit;
        LinphoneActivity linphoneActivity = this.activity;
        // OutgoingInit and OutgoingProgress both start CallOutgoingActivity, so a call passing
        // through both states requests the screen twice. Addresses containing the
        // conference-bridge marker, and any call made while a meeting is active, are left to the
        // meeting screen.
        if (state == state2 || state == Call.State.OutgoingProgress) {
            if (call.getRemoteAddress().asString().contains(".video.bridge@conference-bridge") || MeetingActivity.isMeetingActive()) {
                return;
            }
            linphoneActivity.startActivity(new Intent(linphoneActivity, CallOutgoingActivity.class));
            return;
        }
        // End, Error and Released all call handleCallEnd, so one call can trigger it more than
        // once as it moves from End to Released.
        if (state == Call.State.End || state == Call.State.Error || state == Call.State.Released) {
            linphoneActivity.handleCallEnd();
        }
    }

    @Override
    public final void onMessageReceived(Core core, ChatRoom chatRoom, ChatMessage chatMessage) {
    }

    @Override
    public final void onRegistrationStateChanged(Core core, ProxyConfig proxyConfig, RegistrationState registrationState, String str) {
        Log.d("LinphoneActivity", "LinphoneActivity : onRegistrationStateChanged: state : " + registrationState + " smessage :" + str);
        RegistrationState registrationState2 = RegistrationState.Ok;
        LinphoneActivity linphoneActivity = this.activity;
        // Only Ok, Failed and None touch the indicator: Ok passes false, Failed and None pass
        // true, and other states such as Progress or Cleared leave it as it is. Nothing happens if
        // the activity has no indicator view.
        if (registrationState == registrationState2 && linphoneActivity.registrationIndicator != null) {
            linphoneActivity.updateRegistrationIndicator(false);
        } else if ((registrationState == RegistrationState.Failed || registrationState == RegistrationState.None) && linphoneActivity.registrationIndicator != null) {
            linphoneActivity.updateRegistrationIndicator(true);
        }
        // The auth info is looked up by the proxy config's realm, identity username and domain,
        // and can be null if none matches.
        AuthInfo findAuthInfo = core.findAuthInfo(proxyConfig.getRealm(), proxyConfig.getIdentityAddress().getUsername(), proxyConfig.getDomain());
        // The existence check runs only when a boolean resource enables it, the auth info's domain
        // equals a string resource, and the registration is Ok. All three must hold.
        if (linphoneActivity.getResources().getBoolean(2131034155) && findAuthInfo != null && findAuthInfo.getDomain().equals(linphoneActivity.getString(2131951965)) && registrationState.equals(registrationState2)) {
            CallManager callManager = CallManager.getInstance();
            if (AccountSettings.getInstance().getConfig().getBool("app", "link_popup_enabled", true)) {
                // With no default proxy config the stored link_popup_time is cleared, so the next
                // Ok registration with a default config runs the check at once.
                if (CallManager.getInstance().core.getDefaultProxyConfig() == null) {
                    AccountSettings.getInstance().getConfig().setString("app", "link_popup_time", null);
                } else {
                    long time = new Date().getTime();
                    Timestamp timestamp = new Timestamp(time);
                    long time2 = timestamp.getTime();
                    // link_popup_time holds the epoch millisecond after which the next check may
                    // run. A missing value, or one earlier than now, lets the check run.
                    if (AccountSettings.getInstance().getConfig().getString("app", "link_popup_time", null) == null || Long.parseLong(AccountSettings.getInstance().getConfig().getString("app", "link_popup_time", null)) < time2) {
                        AppCompatActivity baseActivity = LinphoneActivity.instance;
                        // The next allowed time is now plus an integer resource read as
                        // milliseconds. For example, with now = 1,000 and an interval of 60,000,
                        // the stored value is 61,000, and checks are skipped until the clock
                        // passes it.
                        long j = time2 + new Timestamp(baseActivity.getResources().getInteger(2131427398)).getTime();
                        AccountCreator accountCreator = callManager.accountCreator;
                        // Without an account creator nothing is stored, so the check is tried
                        // again on the next Ok registration.
                        if (accountCreator != null) {
                            int index;
                            // Position of the default proxy config in the core's list, or -1
                            findDefault:
                            {
                                if (AccountSettings.getCore() != null) {
                                    ProxyConfig defaultProxyConfig = AccountSettings.getCore().getDefaultProxyConfig();
                                    if (defaultProxyConfig != null) {
                                        ProxyConfig[] proxyConfigList = AccountSettings.getCore().getProxyConfigList();
                                        // Identity addresses are compared, and the first config
                                        // whose identity equals the default's wins. Breaking out
                                        // of the labelled block skips the -1 assignment and keeps
                                        // that position in index.
                                        for (index = 0; index < proxyConfigList.length; index++) {
                                            if (defaultProxyConfig.getIdentityAddress().equals(proxyConfigList[index].getIdentityAddress())) {
                                                break findDefault;
                                            }
                                        }
                                    }
                                }
                                // Reached when there is no core, no default config, or no config
                                // in the list matching the default's identity.
                                index = -1;
                            }
                            ProxyConfig defaultConfig = AccountSettings.getProxyConfig(index);
                            AuthInfo defaultAuthInfo;
                            if (defaultConfig == null) {
                                defaultAuthInfo = null;
                            } else {
                                Address identityAddress = defaultConfig.getIdentityAddress();
                                // The realm is passed as null, so the lookup uses only the
                                // identity's username and domain.
                                defaultAuthInfo = AccountSettings.getCore().findAuthInfo(null, identityAddress.getUsername(), identityAddress.getDomain());
                            }
                            // The creator's username becomes null when no config or auth info was
                            // found.
                            accountCreator.setUsername(defaultAuthInfo == null ? null : defaultAuthInfo.getUsername());
                            callManager.accountCreator.isAccountExist();
                            // The next allowed time is saved only after the check has been
                            // started.
                            AccountSettings.getInstance().getConfig().setString("app", "link_popup_time", String.valueOf(j));
                        }
                    }
                }
            }
        }
        // reportRegistrationErrors is cleared on the first Failed state, so later failures show
        // nothing until it is set true again. Only Unauthorized and IOError errors produce a
        // snackbar; other reasons are silent.
        if (registrationState.equals(RegistrationState.Failed) && linphoneActivity.reportRegistrationErrors) {
            linphoneActivity.reportRegistrationErrors = false;
            if (proxyConfig.getError() == Reason.Unauthorized) {
                linphoneActivity.showSnackbar(0, linphoneActivity.getString(2131952075));
            }
            if (proxyConfig.getError() == Reason.IOError) {
                linphoneActivity.showSnackbar(0, linphoneActivity.getString(2131952067));
            }
        }
        if (registrationState == RegistrationState.Ok) {
            // Each Ok registration rechecks every power-saver intent. An intent that resolves to
            // an activity on this device (65536 is MATCH_DEFAULT_ONLY) logs a warning and, while
            // android_power_saver_dialog stays false, builds its own dialog. More than one
            // matching intent can therefore show more than one dialog.
            for (Intent intent : PowerSaverIntents.intents) {
                if (linphoneActivity.getPackageManager().queryIntentActivities(intent, 65536).size() > 0) {
                    AppUtils.logWarn("[Hacks] " + Build.MANUFACTURER + " device with power saver detected !");
                    if (!AccountSettings.getInstance().getConfig().getBool("app", "android_power_saver_dialog", false)) {
                        AppUtils.logWarn("[Hacks] Asking power saver for whitelist !");
                        Dialog dialog = new Dialog(linphoneActivity);
                        // Feature 1 is FEATURE_NO_TITLE, and the window is then stretched to match
                        // its parent in both directions, over a color background at alpha 200 of
                        // 255.
                        dialog.requestWindowFeature(1);
                        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(linphoneActivity, 2131099734));
                        colorDrawable.setAlpha(200);
                        dialog.setContentView(2131558509);
                        dialog.getWindow().setLayout(-1, -1);
                        dialog.getWindow().setBackgroundDrawable(colorDrawable);
                        ((TextView) dialog.findViewById(R.id.title)).setText(2131951989);
                        ((TextView) dialog.findViewById(R.id.message)).setText(2131951990);
                        dialog.findViewById(R.id.line_ask_again).setVisibility(0);
                        CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.doNotAskAgain);
                        // Tapping the label forwards to the "do not ask again" checkbox through
                        // SettingClickListener mode 2. Both buttons receive the checkbox so they
                        // can read its state.
                        dialog.findViewById(R.id.doNotAskAgainLabel).setOnClickListener(new SettingClickListener(checkBox, 2));
                        Button button = (Button) dialog.findViewById(R.id.ok);
                        button.setVisibility(0);
                        button.setText(2131951987);
                        button.setOnClickListener(new WhitelistButtonClickListener(checkBox, linphoneActivity, intent, dialog));
                        Button button2 = (Button) dialog.findViewById(R.id.defaultAnswer);
                        button2.setText(2131951988);
                        button2.setOnClickListener(new ActionClickListener(checkBox, dialog, 25));
                        ((Button) dialog.findViewById(R.id.cancel)).setVisibility(8);
                        dialog.show();
                    }
                }
            }
        }
        if (registrationState == RegistrationState.Cleared) {
            UserSession userSession = UserSession.instance;
            // The logout runs only when there is no session or its SIP domain is empty. A cleared
            // registration during an active session does nothing here.
            if (userSession == null || userSession.sipDomain.isEmpty()) {
                Log.d("LinphoneActivity", "onRegistrationStateChanged: Cleared, logout");
                // The steps run in this order: every auth info is removed from the core, the
                // network is marked unreachable, the default account is removed, and the activity
                // finishes after the login screen is started with explicit_logout.
                Arrays.stream(core.getAuthInfoList()).forEach(new AuthInfoRemovalConsumer(0, core));
                core.setNetworkReachable(false);
                if (core.getDefaultAccount() != null) {
                    core.removeAccount(core.getDefaultAccount());
                }
                Intent intent2 = new Intent(linphoneActivity, LoginActivity.class);
                intent2.putExtra("explicit_logout", true);
                UnregisterState.getInstance().setUnregistered(false);
                linphoneActivity.startActivity(intent2);
                linphoneActivity.finish();
            }
        }
    }
}
