/*
 * Counts down a call-screen timeout in one-second steps, publishing the time left and closing the
 * call screen when it runs out.
 */
package app.call.listeners;

import android.app.Dialog;
import android.os.CountDownTimer;

import org.linphone.call.CallActivity;

public final class CallTimeoutTimer extends CountDownTimer {
  public final CallActivity activity;

  @Override
  public final void onTick(long millisUntilFinished) {
    // Stored in a static field, so every instance writes to the same value.
    CallActivity.timeRemaining = millisUntilFinished;
  }

  public CallTimeoutTimer(CallActivity activity, long millisInFuture) {
    super(millisInFuture, 1000L);
    this.activity = activity;
  }

  @Override
  public final void onFinish() {
    CallActivity activity = this.activity;
    // Any low bandwidth dialog is dismissed and its field cleared before the screen closes.
    Dialog dialog = activity.lowBandwidthDialog;
    if (dialog != null) {
      dialog.dismiss();
      activity.lowBandwidthDialog = null;
    }
    activity.closeCallScreen(false);
  }
}
