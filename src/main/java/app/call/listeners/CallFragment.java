/*
 * Fragment shown inside CallActivity that inflates its layout and, on start, registers itself with
 * the activity.
 */
package app.call.listeners;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.linphone.call.CallActivity;

public class CallFragment extends Fragment {
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(2131558437, container, false);
  }

  @Override
  public final void onStart() {
    super.onStart();

    // Register with the activity and cancel its pending task
    CallActivity activity = (CallActivity) getActivity();
    if (activity != null) {
      activity.callFragment = this;

      // pendingTask is cleared even when there was no handler to cancel it on, so it is null after
      // every start with an attached activity.
      if (activity.handler != null && activity.pendingTask != null) {
        activity.handler.removeCallbacks(activity.pendingTask);
      }
      activity.pendingTask = null;
    }
  }
}
