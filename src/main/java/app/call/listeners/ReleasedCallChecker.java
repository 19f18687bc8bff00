/*
 * Runnable with two jobs chosen by its action number. Any non-zero value loads device contacts
 * once. Action 0 runs a check that repeats every five seconds through the activity's
 * releaseHandler and decides whether the incoming-call screen should end. It stops when the
 * network is down, or when the default account registers and the core has no calls; it then
 * cancels the notifications of all pending calls, clears both pending maps and closes the screen.
 */
package app.call.listeners;

import app.activity.listeners.CallManager;
import app.util.CallIdMapper;
import app.logging.AppUtils;
import androidx.core.app.NotificationManagerCompat;

import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.services.NetworkChangeReceiver;

import java.util.Objects;
import java.util.Set;

import org.linphone.call.CallIncomingActivity;
import org.linphone.core.Account;
import org.linphone.core.Core;

public final class ReleasedCallChecker implements Runnable {
  public final int action;
  public final CallIncomingActivity activity;

  public ReleasedCallChecker(CallIncomingActivity activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public final void run() {
    int i = this.action;
    CallIncomingActivity contextActivity = this.activity;
    if (i != 0) {
      ContactUtility.loadDeviceContacts(contextActivity);
      return;
    }
    AppUtils.logDebugDetail("CallIncomingActivity", "Released call runnable posting");
    Core core = CallManager.getCore();
    contextActivity.getClass();
    Core currentCore = CallManager.getCore();
    boolean shouldContinuePolling = true;
    // If the core is null the flag stays true, so only a lost network can stop the loop.
    if (currentCore != null) {
      Account defaultAccount = currentCore.getDefaultAccount();
      // A core with no default account throws here rather than ending the loop.
      Objects.requireNonNull(defaultAccount);
      if (defaultAccount.getParams().clone().isRegisterEnabled() && core != null && core.getCalls().length == 0) {
        shouldContinuePolling = false;
      }
    }
    if (!shouldContinuePolling || !NetworkChangeReceiver.isConnected) {
      AppUtils.logDebugDetail("CallIncomingActivity", "Ending activity from call handler");
      NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(contextActivity);
      // pendingCallIds is read by value, so its values are the call ids, while olderPendingCallIds
      // is read by key.
      for (String connId : (Set<String>) MyConnection.pendingCallIds.keySet()) {
        AppUtils.logDebugDetail("CallIncomingActivity", "Rejecting incoming call notification for call id " + ((String) MyConnection.pendingCallIds.get(connId)));
        notificationHelper.cancel(CallIdMapper.toNotificationId((String) MyConnection.pendingCallIds.get(connId)));
      }
      for (String connId : (Set<String>) MyConnection.olderPendingCallIds.keySet()) {
        AppUtils.logDebugDetail("CallIncomingActivity", "releasedCallRunnable()");
        AppUtils.logDebugDetail("CallIncomingActivity", "Rejecting incoming call notification for call id " + connId);
        notificationHelper.cancel(CallIdMapper.toNotificationId(connId));
      }
      MyConnection.pendingCallIds.clear();
      MyConnection.olderPendingCallIds.clear();
      // This runnable and any other queued messages on releaseHandler are removed before cleanup,
      // and this run returns without posting again.
      contextActivity.releaseHandler.removeCallbacks(this);
      contextActivity.releaseHandler.removeCallbacksAndMessages(null);
      contextActivity.cleanUpResources2(true);
      return;
    }
    // Otherwise the check posts itself again, so it repeats until one of the end conditions holds.
    contextActivity.releaseHandler.postDelayed(this, 5000L);
  }
}
