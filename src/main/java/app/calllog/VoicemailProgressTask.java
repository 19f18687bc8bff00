/*
 * Runs one of several jobs for VoicemailFragment, chosen by index. Indexes 0, 1 and 2 hide the
 * voicemail list, 5 shows it, and 4 posts TaskRunnable 7 onto the list view. Index 3 is the
 * progress loop, and any unlisted index shows the list and stops its loading. The loop reads the
 * player position and sends it through the fragment's handler while isPrepared stays true and
 * isStopped false.
 */
package app.calllog;

import android.media.MediaPlayer;
import android.os.Message;
import android.view.View;

import app.answering.TaskRunnable;
import app.logging.AppUtils;

public final class VoicemailProgressTask implements Runnable {
    public final int index;
    public final VoicemailFragment fragment;

    public VoicemailProgressTask(VoicemailFragment voicemailFragment, int i) {
        this.index = i;
        this.fragment = voicemailFragment;
    }

    /**
     * The position in milliseconds is truncated to an int and carried in Message.what.
     */
    public final void sendProgress(float f) {
        Message obtain = Message.obtain();
        obtain.what = (int) f;
        this.fragment.handler.sendMessage(obtain);
    }

    @Override
    public final void run() {
        switch (this.index) {
            case 0:
                this.fragment.voicemailList.notifyDisappear();
                return;
            case 1:
                this.fragment.voicemailList.notifyDisappear();
                return;
            case 2:
                this.fragment.voicemailList.notifyDisappear();
                return;
            case 4:
                View view = fragment.voicemailList;
                if (view != null) {
                    view.post(new TaskRunnable(7, this));
                    return;
                }
                return;
            case 5:
                fragment.voicemailList.notifyAppear();
                return;
            case 3:
                // polls the player position and reports progress until playback stops
                fragment.isPrepared = true;
                while (fragment.isPrepared && !fragment.isStopped) {
                    try {
                        float f4 = 0.0f;
                        // A player that exists but is not playing reports position 0. A null
                        // player ends the loop, either through the interrupt if the loop runs on
                        // playbackThread, or through the null pointer catch if playbackThread is
                        // null.
                        if (fragment.mediaPlayer == null || !fragment.mediaPlayer.isPlaying()) {
                            MediaPlayer mediaPlayer = fragment.mediaPlayer;
                            if (mediaPlayer == null) {
                                fragment.playbackThread.interrupt();
                            }
                        } else {
                            f4 = (float) fragment.mediaPlayer.getCurrentPosition();
                        }
                        int duration = VoicemailFragment.pendingRequests;
                        // pendingRequests serves as the duration: with 60000 and a position of
                        // 30000 the progress is 50, which is reported when playbackState is 50 or
                        // less. Position 0 is sent only while playbackState is 0.
                        if (duration != 0 && 100.0f * f4 / duration >= VoicemailFragment.playbackState) {
                            sendProgress(f4);
                        }
                        int i22 = VoicemailFragment.pendingRequests;
                        // The pause is a hundredth of the duration, 600 ms for 60000, giving about
                        // 100 polls per playback. A duration under 100 gives 0 ms, and a duration
                        // of 0 waits 100 ms.
                        if (i22 != 0) {
                            Thread.sleep((long) (i22 / 100));
                        } else {
                            Thread.sleep(100);
                        }
                    } catch (InterruptedException e2) {
                        fragment.isPrepared = false;
                        Thread thread = fragment.playbackThread;
                        if (thread != null) {
                            thread.interrupt();
                        }
                        AppUtils.logErrorDetail("VoicemailFragment", " Interrupted Exception: " + e2.getMessage());
                        e2.printStackTrace();
                    } catch (IllegalStateException e3) {
                        fragment.isPrepared = false;
                        Thread thread2 = fragment.playbackThread;
                        if (thread2 != null) {
                            thread2.interrupt();
                        }
                        AppUtils.logErrorDetail("VoicemailFragment", " Illegal State Exception: " + e3.getMessage());
                        e3.printStackTrace();
                    } catch (NullPointerException e4) {
                        fragment.isPrepared = false;
                        Thread thread3 = fragment.playbackThread;
                        if (thread3 != null) {
                            thread3.interrupt();
                        }
                        AppUtils.logErrorDetail("VoicemailFragment", " Null Pointer Exception: " + e4.getMessage());
                        e4.printStackTrace();
                    }
                }
                return;
            default:
                fragment.voicemailList.notifyAppear();
                fragment.voicemailList.stopLoading();
                return;
        }
    }
}
