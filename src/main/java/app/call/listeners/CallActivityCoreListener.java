/*
 * Reacts to Linphone core events while the in-call screen is open, keeping CallActivity's views
 * and its currentCall field in step with the calls the core holds. onCallStateChanged first checks
 * the core's total call count. At zero it removes the matching telephony connection, marks the
 * shared UserSession as ended and closes the activity. Otherwise it adjusts the screen for the new
 * state of the given call, picks currentCall again from the core's call list, and refreshes views
 * and controls. Encryption changes redraw the encryption indicator, and incoming chat messages are
 * passed to the activity.
 */
package app.call.listeners;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.activity.listeners.CallManager;
import app.callhistory.Contact;
import app.callhistory.UserSession;
import app.logging.AppUtils;
import app.settings.AccountSettings;

import com.microsoft.graph.models.a_2;
import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.objects.MyConnectionList;
import com.lanralin.snapmobileandroid.utilities.services.MyConnectionService;

import org.linphone.call.CallActivity;
import org.linphone.core.Call;
import org.linphone.core.ChatMessage;
import org.linphone.core.ChatRoom;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.MediaEncryption;

/**
 * Holds the activity it was built with; the handlers read and write that activity's public fields
 * and views directly.
 */
public final class CallActivityCoreListener extends CoreListenerStub {
  public final CallActivity activity;

  public CallActivityCoreListener(CallActivity activity) {
    super();
    this.activity = activity;
  }

  /**
   * Acts only when the activity has a status view. Under ZRTP with an unverified token the ZRTP
   * dialog is opened before the indicator is redrawn.
   */
  @Override
  public final void onCallEncryptionChanged(
      Core core, Call call, boolean mediaEncryptionEnabled, String authenticationToken) {
    CallActivity activity = this.activity;
    if (activity.callStatusView != null) {
      if (call.getCurrentParams().getMediaEncryption().equals(MediaEncryption.ZRTP)
          && !call.getAuthenticationTokenVerified()) {
        activity.callStatusView.showZrtpDialog(call);
      }
      activity.callStatusView.refreshEncryption(call);
    }
  }

  /**
   * Each event has two stages: a per-state update of the screen, then a shared block that picks
   * currentCall and refreshes the views. The shared block is skipped when the event closed the
   * activity or returned early.
   */
  @Override
  public final void onCallStateChanged(
      Core core, Call call, Call.State state, String pMessage) {
    CallActivity activity = this.activity;
    if (call != null) {
      a_2.v(
          new StringBuilder("Call address: ")
              .append(Contact.extractUser(call.getRemoteAddress().asStringUriOnly()))
              .append(", State: ")
              .append(state)
              .append(", Message: "),
          pMessage,
          "onCallStateChanged CallActivity");
    }
    // Both keys stay at their initial values when no call is passed; together they identify the
    // telephony connection in MyConnectionList.
    String callId = "";
    String callKey = "";
    if (call != null) {
      callId = call.getCallLog().getCallId();
    }
    if (call != null) {
      callKey = Contact.extractUser(call.getRemoteAddress().asStringUriOnly());
    }
    // The count covers every call on the core, not only the one in this event. The screen closes
    // only once the last call is gone, whatever state is reported.
    if (CallManager.getInstance().core.getCallsNb() == 0) {
      MyConnectionService.registry.getClass();
      MyConnection connection = MyConnectionList.findConnection(callId, callKey);
      if (connection != null) {
        AppUtils.logDebugDetail("Telephony", "Call ended by remote user");
        connection.selfDestroy();
        MyConnectionList.removeConnection(callId, callKey);
      }
      UserSession session = UserSession.instance;
      // The shared session and the static CallActivity.callActive flag are both marked as ended
      // before the activity closes.
      session.unusedIntQ = -1;
      session.callEnded = true;
      CallActivity.callActive = false;
      CallActivity.closeActivity(activity);
    } else {
      // Connected only records the call and then falls through to the shared selection block
      // below, which may replace it.
      if (state == Call.State.Connected) {
        activity.currentCall = call;
      } else {
        // Incoming states only clear the active indicator and return early, skipping the call
        // selection and control refresh at the end.
        if (state == Call.State.IncomingReceived || state == Call.State.IncomingEarlyMedia) {
          View vv = activity.activeIndicator;
          if (vv != null) {
            vv.setSelected(false);
            return;
          }
          return;
        }
        // Any pausing state disables the pause button while the core has a current call and drops
        // a video call to the audio layout. It also marks the indicator as selected, which every
        // other state clears.
        if (state == Call.State.Paused
            || state == Call.State.PausedByRemote
            || state == Call.State.Pausing) {
          if (CallManager.getInstance().core.getCurrentCall() != null) {
            activity.pauseButton.setEnabled(false);
          }
          if (CallActivity.isVideoCall(call)) {
            activity.showAudioCall();
          }
          View vv = activity.activeIndicator;
          if (vv != null) {
            vv.setSelected(true);
          }
        } else if (state == Call.State.Resuming) {
          // On resume, encryption and video are refreshed only when the account allows video. The
          // pause button is enabled again only if the core has a current call.
          AccountSettings.getInstance().getClass();
          if (AccountSettings.isVideoAllowed()) {
            activity.callStatusView.refreshEncryption(call);
            if (call.getCurrentParams().isVideoEnabled()) {
              activity.showVideo();
            }
          }
          if (CallManager.getInstance().core.getCurrentCall() != null) {
            activity.pauseButton.setEnabled(true);
          }
          View vv = activity.activeIndicator;
          if (vv != null) {
            vv.setSelected(false);
          }
          core.setMicEnabled(core.isMicEnabled());
        } else {
          if (state == Call.State.StreamsRunning) {
            // StreamsRunning chooses the layout. Nothing changes when there is no live current
            // call; a non-video call gets the audio layout; otherwise video is shown unless a
            // dialog fragment is visible, or a warning appears when the current call's remote side
            // has low bandwidth enabled.
            boolean isVideoCall = CallActivity.isVideoCall(call);
            Call currentCall = CallManager.getInstance().core.getCurrentCall();
            if (currentCall == null
                || currentCall.getState() == Call.State.End
                || currentCall.getState() == Call.State.Released) {
              // no-op
            } else if (!isVideoCall) {
              activity.showAudioCall();
            } else if (!currentCall.getRemoteParams().isLowBandwidthEnabled()) {
              CallManager.getInstance().updateState();
              Fragment fragment = activity.dialogFragment;
              if (fragment == null || !fragment.isVisible()) {
                activity.showVideo();
              }
            } else {
              activity.showWarning(activity.getString(2131952069));
            }
            activity.updateControls();
            if (activity.callStatusView != null) {
              activity.statusIcon.setVisibility(View.GONE);
              activity.callStatusView.refreshEncryption(call);
            }
            View vv = activity.activeIndicator;
            if (vv != null) {
              vv.setSelected(false);
            }
          } else if (state == Call.State.UpdatedByRemote) {
            AccountSettings.getInstance().getClass();
            // A remote update while the account forbids video closes the call screen and returns,
            // skipping the shared block below.
            if (!AccountSettings.isVideoAllowed()) {
              activity.closeCallScreen(false);
              return;
            }
            boolean isVideoEnabledInRemoteParams = call.getRemoteParams().isVideoEnabled();
            boolean isVideoEnabledInCurrentParams = call.getCurrentParams().isVideoEnabled();
            AccountSettings.getInstance().getClass();
            boolean isVideoSuppressed = AccountSettings.shouldAutomaticallyAcceptVideoRequests();
            // The video request prompt appears only when the remote side adds video the call does
            // not yet have, automatic acceptance is off, and the core is not in a conference.
            if (isVideoEnabledInRemoteParams
                && !isVideoEnabledInCurrentParams
                && !isVideoSuppressed
                && !CallManager.getInstance().core.isInConference()) {
              activity.showVideoRequest();
              // The request gets a 30000 ms countdown; when it ends, CallTimeoutTimer dismisses
              // any low bandwidth dialog and closes the call screen.
              activity.reconnectTimer = new CallTimeoutTimer(activity, 30000L);
              activity.reconnectTimer.start();
            }
            View vv = activity.activeIndicator;
            if (vv != null) {
              vv.setSelected(false);
            }
          } else {
            View vv = activity.activeIndicator;
            if (vv != null) {
              vv.setSelected(false);
            }
          }
        }
      }
      // With one call, that call becomes currentCall; with several, the first Connected or
      // StreamsRunning call wins. For example, calls [A Paused, B StreamsRunning] select B; if no
      // call qualifies, currentCall keeps its earlier value.
      if (CallManager.getInstance().core.getCalls().length == 1) {
        activity.currentCall = CallManager.getInstance().core.getCalls()[0];
        AppUtils.logDebugDetail("CallActivity", "Assigning current call to local variable with address " + activity.currentCall.getRemoteAddress().asStringUriOnly());
      } else if (CallManager.getInstance().core.getCalls().length > 1) {
        for (Call pendingCall : CallManager.getInstance().core.getCalls()) {
          if (pendingCall.getState() == Call.State.Connected
              || pendingCall.getState() == Call.State.StreamsRunning) {
            AppUtils.logDebugDetail("CallActivity", "Assigning call with connected or streams running state to local variable with address " + pendingCall.getRemoteAddress().asStringUriOnly());
            activity.currentCall = pendingCall;
            break;
          }
        }
      }
      activity.refreshCallViews();
      // Transfer is enabled only when UserSession's unusedFlagU is false and the core holds at
      // least one call.
      activity.transferButton.setEnabled(!UserSession.instance.unusedFlagU && CallManager.getInstance().core.getCalls().length > 0);
      AppUtils.logDebugDetail("Active calls", CallManager.getInstance().core.getCalls().toString());
      activity.updateControls();
    }
  }

  @Override
  public final void onMessageReceived(Core core, ChatRoom room, ChatMessage message) {
    this.activity.onMessage();
  }
}
