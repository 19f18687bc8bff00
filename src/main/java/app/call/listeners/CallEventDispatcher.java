/*
 * Passes socket events to CallActivity, choosing the task and the thread from the type fixed at
 * construction. Types 0, 1 and 2 run on the activity's UI thread, and any other type goes to
 * LinphoneActivity's shared executor.
 */
package app.call.listeners;

import android.app.Activity;

import io.socket.emitter.Emitter;
import app.dispatch.DispatchTask;
import app.events.EventDispatchTask;

import org.linphone.LinphoneActivity;
import org.linphone.call.CallActivity;

public final class CallEventDispatcher implements Emitter.Listener {
  public final int type;
  public final CallActivity activity;

  public CallEventDispatcher(CallActivity activity, int type) {
    this.type = type;
    this.activity = activity;
  }

  @Override
  public final void call(Object... params) {
    int action = this.type;
    Activity activity = this.activity;
    // Types 0 and 1 drop the event arguments; only type 2 and the executor path pass params on.
    if (action == 0) {
      activity.runOnUiThread(new EventDispatchTask(13, this));
      return;
    }
    if (action == 1) {
      activity.runOnUiThread(new EventDispatchTask(15, this));
      return;
    }
    if (action != 2) {
      LinphoneActivity.executor.submit(new DispatchTask(this, 24, params));
    } else {
      activity.runOnUiThread(new DispatchTask(this, 23, params));
    }
  }
}
