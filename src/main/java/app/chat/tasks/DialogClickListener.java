/*
 * Handles presses in the chat screen's dialogs, choosing the effect from the integer given at
 * construction and ignoring which button was pressed. Kinds 0, 4 and 5 dismiss, 2 cancels, 3 opens
 * this app's system settings page, 1 queues a background task, removes the current session and
 * clears chat notifications, and any other value queues a different task and clears notifications
 * without removing the session.
 */
package app.chat.tasks;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.objects.ConversationSession;

import runnables.PlaybackRunnable;

import org.linphone.LinphoneActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
	public final int action;
	public final ChatAndSmsDetailsBubbleActivity activity;

	public DialogClickListener(ChatAndSmsDetailsBubbleActivity activity, int kind) {
		this.action = kind;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (action) {
			case 0: {
		dialog.dismiss();
				break;
			}
			case 1: {
				// The runnable is only queued here, so it may run before or after the session is
				// removed on the next line.
				LinphoneActivity.executor.submit(new PlaybackRunnable(23, this));
				ConversationSession.removeSession(ChatAndSmsDetailsBubbleActivity.sessionId);
				ChatAndSmsDetailsBubbleActivity.clearChatNotifications(activity);
				break;
			}
			case 2: {
				// Unlike dismiss, cancel also notifies the dialog's cancel listener, if one is
				// set.
				dialog.cancel();
				break;
			}
			case 3: {
				Intent intent2 = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
				intent2.setData(uri);
				activity.startActivity(intent2);
				break;
			}
			case 4: {
				dialog.dismiss();
				break;
			}
			case 5: {
				dialog.dismiss();
				break;
			}
			default: {
				LinphoneActivity.executor.submit(new PlaybackRunnable(24, this));
				ChatAndSmsDetailsBubbleActivity.clearChatNotifications(activity);
				break;
			}
		}

	}

}
