/*
 * Routes a click on the incoming-call screen to answering or declining, based on the action number
 * given at construction.
 */
package app.call.listeners;

import android.view.View;

import org.linphone.call.CallIncomingActivity;

public final class IncomingCallButtonListener implements View.OnClickListener {
  public final int action;
  public final CallIncomingActivity activity;

  public IncomingCallButtonListener(CallIncomingActivity activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    // Only 0 answers; every other value, including unexpected ones, declines.
    switch (this.action) {
      case 0:
        this.activity.answerCall();
        return;
      default:
        this.activity.declineCall();
        return;
    }
  }
}
