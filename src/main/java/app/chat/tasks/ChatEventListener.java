/*
 * Receives socket emitter events and hands each payload, unchanged, to a ChatTaskRunner whose kind
 * depends on the event kind. Kinds 0 to 3 run on the activity's UI thread, while kind 4 and any
 * other value go to the shared LinphoneActivity executor.
 */
package app.chat.tasks;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;

import io.socket.emitter.Emitter;

import org.linphone.LinphoneActivity;

final public class ChatEventListener implements Emitter.Listener {
	public final int kind;
	public final ChatAndSmsDetailsBubbleActivity activity;

	public ChatEventListener(ChatAndSmsDetailsBubbleActivity activity,int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override public final void call(Object... objectArray) {
		switch (kind) {
			case 0: {
				activity.runOnUiThread(new ChatTaskRunner(this, 0, objectArray));

				break;
			}
			case 1: {
				activity.runOnUiThread(new ChatTaskRunner(this, 1, objectArray));
				break;
			}
			case 2: {
				activity.runOnUiThread(new ChatTaskRunner(this, 2, objectArray));

				break;
			}
			case 3: {
				// Event kind 3 maps to runner kind 4, so runner numbers do not follow event
				// numbers.
				activity.runOnUiThread(new ChatTaskRunner(this, 4, objectArray));
				break;
			}
			case 4: {
				LinphoneActivity.executor.submit(new ChatTaskRunner(this, 6, objectArray));
				break;
			}
			default: {
				LinphoneActivity.executor.submit(new ChatTaskRunner(this, 7, objectArray));
				break;
			}
		}

	}

}
