/*
 * Clickable text span that opens a URL from a chat message in an app able to view it, and shows a
 * snackbar message when none can.
 */
package app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.R;

import org.linphone.LinphoneActivity;

public final class LinkSpan extends ClickableSpan {
    public final ChatAdapter adapter;
    public final String url;

    public LinkSpan(ChatAdapter adapter, String url) {
        this.adapter = adapter;
        this.url = url;
    }

    @Override
    public final void onClick(View widget) {
        Activity activity = adapter.activity;
        if (activity != null) {
            try {
                String corrURL = !url.contains("http") ? "http://".concat(url) : url;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(corrURL));
                activity.startActivity(intent);
            } catch (Exception e) {
                // A failed start, such as no app able to handle the intent, is reported on the
                // main activity if it exists, otherwise on the bubble activity, otherwise nowhere.
                String msg = activity.getString(R.string.no_app_msg);
                if (LinphoneActivity.isInstantiated()) {
                    LinphoneActivity.instance.showSnackbar(-1, msg);
                } else {
                    ChatAndSmsDetailsBubbleActivity bubbleActivity = ChatAndSmsDetailsBubbleActivity.instance;
                    if (bubbleActivity != null) {
                        bubbleActivity.showSnackbar(msg);
                    }
                }
                e.printStackTrace();
            }
        }
    }
}
