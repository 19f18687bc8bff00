/*
 * Routes taps on the chat screen's controls to the bubble activity, with each listener bound to
 * one control by the integer given at construction. Kind 0 opens the camera, 1 starts a media
 * picker for a result, 2 and 3 toggle the media panel, 4 sends, and 5, 6 and any other value open
 * the participant picker.
 */
package app.chat.tasks;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;

final public class ChatClickListener implements View.OnClickListener {
	public final int action;
	public final ChatAndSmsDetailsBubbleActivity activity;


	public ChatClickListener(ChatAndSmsDetailsBubbleActivity activity,int kind) {
		this.action = kind;
		this.activity = activity;
	}

	@Override final public void onClick(View view) {
		switch (action) {
			case 0: {
					activity.openCamera();
				break;
			}
			case 1: {
					// The static flag is set before the picker activity starts, so it already
					// holds true when this activity resumes.
					ChatAndSmsDetailsBubbleActivity.skipRefreshOnResume = true;
					if (activity.bottomBar != null) {
						activity.setBottomBarVisible(false);
					}
					Intent intent;
					// Android 13 and later use the system photo picker
					if (Build.VERSION.SDK_INT >= 33) {
						intent = new Intent("android.provider.action.PICK_IMAGES");
						intent.putExtra("android.provider.extra.PICK_IMAGES_MAX", 10);
					} else {
						intent = new Intent("android.intent.action.PICK");
						intent.setType("*/*");
						// Each accepted type is its own array element.
						intent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"image/*", "video/*"});
					}
					// The pick result returns to the activity's onActivityResult with request code
					// 0.
					activity.startActivityForResult(intent, 0);
				break;
			}
			case 2: {
					ChatAndSmsDetailsBubbleActivity.toggleMediaPanel(activity);
					break;
			}
			case 3: {
					ChatAndSmsDetailsBubbleActivity.toggleMediaPanel(activity);
					break;
			}
			case 4: {
				// Trimming makes whitespace-only input count as empty, so "  " falls through to
				// the media check; with no text and no selected media, nothing is sent and the
				// bottom bar stays as it is.
				if (!activity.messageInput.getText().toString().trim().equals("")) {
					activity.onSendClicked(view);
					activity.setBottomBarVisible(false);
				} else if (activity.selectedMediaMap != null && activity.selectedMediaMap.size() > 0) {
					activity.sendNextSelectedMedia();
					activity.setBottomBarVisible(false);
				}
				break;
			}
			case 5: {
					ChatAndSmsDetailsBubbleActivity.showParticipantPicker(activity);
					break;
			}
			case 6: {
					ChatAndSmsDetailsBubbleActivity.showParticipantPicker(activity);
					break;

			}
			default: {
					ChatAndSmsDetailsBubbleActivity.showParticipantPicker(activity);
				break;
			}
		}

	}
}
