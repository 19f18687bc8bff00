/*
 * Runs chat screen work chosen by the integer given at construction. Kind 1 loads device contacts
 * and then posts a follow-up task to the UI thread; kind 2 reads the captured file and sends it
 * through sendMmsMedia, shrinking it to fit the size limits; any other kind scrolls the message
 * list, when it exists, to the last loaded message.
 */
package app.chat.tasks;

import android.graphics.Bitmap;
import android.util.Base64;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.objects.ConversationMessageLoader;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;

import runnables.PlaybackRunnable;

import app.imaging.ImageCompressor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class MediaLoadRunnable implements Runnable {
	public final int action;
	public final ChatAndSmsDetailsBubbleActivity activity;


	public MediaLoadRunnable(ChatAndSmsDetailsBubbleActivity activity,int kind) {
		this.action = kind;
		this.activity = activity;
	}

	@Override
	public final void run() {
		switch (action) {
			case 1: {

				ContactUtility.loadDeviceContacts(this.activity);
				// Posted only after the contact load returns, so the follow-up runs after the
				// contacts have loaded.
				activity.runOnUiThread(new PlaybackRunnable(22, this));

				break;
			}
			case 2: {


		int maxVideo = ChatAndSmsDetailsBubbleActivity.maxVideoSize;

				try {
					InputStream vInputStream = this.activity.getContentResolver().openInputStream(activity.captureUri);
					byte[] vBuffer = new byte[vInputStream.available()];
					vInputStream.read(vBuffer);
					// After the read, these comparisons use the length of the buffer that was
					// filled from the file, not the consumed stream.
					if (activity.isSmsMode && vBuffer.length <= maxVideo) {
					String videoStr = Base64.encodeToString(vBuffer, Base64.DEFAULT);
					activity.sendMmsMedia(activity.captureUri, videoStr, "jpeg");
					} else {
						int maxUpload = ChatAndSmsDetailsBubbleActivity.maxUploadSize;
						// Example: outside SMS mode with maxUpload at 1000 bytes, a 900-byte file
						// is sent as read, while a 1500-byte file is decoded into a scaled bitmap
						// and re-encoded.
						if(activity.isSmsMode || vBuffer.length > maxUpload) {
							ByteArrayOutputStream  bos = new ByteArrayOutputStream();
							Bitmap bitmap = ChatAndSmsDetailsBubbleActivity.loadScaledBitmap(activity.capturePath);
							// Quality 100 keeps JPEG loss lowest, so any size drop at this step
							// comes from the scaling.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
							byte[] array = bos.toByteArray();
							// && binds tighter than ||, so this tests the scaled bytes against
							// maxVideoSize in SMS mode and against maxUploadSize otherwise.
							if(activity.isSmsMode && array.length > maxVideo || !activity.isSmsMode && array.length > maxUpload) {
								ImageCompressor imageCompressor = ImageCompressor.getInstance(activity);
								bitmap =
										imageCompressor.compress(activity.capturePath);
								// The compressor's output is sent without checking it against
								// either limit again.
								ByteArrayOutputStream  bos2 = new ByteArrayOutputStream();
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos2);
								String compressedStr = Base64.encodeToString(bos2.toByteArray(), Base64.DEFAULT);
								activity.sendMmsMedia(activity.captureUri, compressedStr, "jpeg");

							} else {
								String scaledStr = Base64.encodeToString(array, Base64.DEFAULT);
								activity.sendMmsMedia(activity.captureUri, scaledStr, "jpeg");
							}

						}else {
							String videoStr = Base64.encodeToString(vBuffer, Base64.DEFAULT);
							activity.sendMmsMedia(activity.captureUri, videoStr, "jpeg");
						}
					}
				} catch (Exception e) {
					// Any failure, including a missing or unreadable file, is printed and nothing
					// is sent.
					e.printStackTrace();
				}

				break;
			}
			default: {
				try {
					if (ChatAndSmsDetailsBubbleActivity.messageList != null) {
						ChatAndSmsDetailsBubbleActivity.messageList.scrollToPosition(ConversationMessageLoader.messages.size() - 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}


}
