/*
 * Pull-to-refresh handler for ChatAndSMSFragment. Both kinds take the same steps: set
 * progressSuppressed, reload the messages, and trigger vibration event 5 with the fragment's
 * context. The kind value therefore does not change what a swipe does.
 */
package app.calllog;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment;
import com.lanralin.snapmobileandroid.utilities.AppPrefsUtils;

public final class ChatAndSmsRetryListener implements SwipeRefreshLayout.OnRefreshListener {
  public final int kind;
  public final ChatAndSMSFragment fragment;

  public ChatAndSmsRetryListener(ChatAndSMSFragment fragment, int kind) {
    this.kind = kind;
    this.fragment = fragment;
  }

  @Override
  public final void onRefresh() {
    switch (kind) {
      case 0: {
        fragment.progressSuppressed = true;
        fragment.refreshMessages();
        AppPrefsUtils.vibrateForEvent(5, fragment.getContext());
        break;
      }
      default: {
        fragment.progressSuppressed = true;
        fragment.refreshMessages();
        AppPrefsUtils.vibrateForEvent(5, fragment.getContext());
      }
    }
  }
}
