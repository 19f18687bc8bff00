/*
 * Carries up to seven untyped arguments, which run casts back to whatever the chosen mode needs.
 * Mode 0 sends a message or media item from the bubble chat screen. While selected media remain,
 * it removes the item just sent and starts the next, so a batch goes out one item per run. Mode 1
 * sends from the details fragment and then posts a follow-up task to its activity's UI thread. The
 * default mode detaches listeners from a transport and an emitter.
 */
package app.chat.tasks;

import io.socket.emitter.Emitter;

import android.net.Uri;

import app.answering.TaskRunnable;
import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import app.api.ApiClient;

import java.io.Serializable;

public final class DeferredActionRunnable implements Runnable {

    /**
     * Typed as Serializable so the default mode can pass a one-element Transport array through it.
     */
    public final Serializable params;
    public final Object strA;
    public final Object strB;
    public final Object strC;
    public final Object strD;
    public final Object strE;
    public final Object uri;
    public final Object host;
    public final int mode;

    public DeferredActionRunnable(Object host, Serializable params, Object strA, Object strB, Object strC, Object strD, Object strE, Object uri, int mode) {
        this.mode = mode;
        this.host = host;
        this.params = params;
        this.strA = strA;
        this.strB = strB;
        this.strC = strC;
        this.strD = strD;
        this.strE = strE;
        this.uri = uri;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                String mediaType = (String) params;
                String userPrefix = (String) strA;
                String domain = (String) strB;
                String to = (String) strC;
                ChatAndSmsDetailsBubbleActivity activity = ((ChatAndSmsDetailsBubbleActivity) this.host);
                ApiClient.sendRequest(mediaType, userPrefix, domain, to, activity, (String) strD, (String) strE, (Uri) uri, VolleyUtility.getUserAgent(activity), null, null);
                // Cleared after every send so the next item does not reuse the previous encoded
                // media.
                ChatAndSmsDetailsBubbleActivity.lastEncodedMedia = "";
                // The chain stops when the map is null or empty.
                if (activity.selectedMediaMap != null && !activity.selectedMediaMap.isEmpty()) {
                    activity.batchSize++;
                    activity.selectedMediaMap.remove(activity.selectedMedia);
                    try {
                        // Pauses this thread for half a second before the next send. An
                        // interruption is printed, and the next send still happens.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    activity.sendNextSelectedMedia();
                }
            }
            break;
            case 1: {
                String mediaType = (String) params;
                String userPrefix = (String) strA;
                String domain = (String) strB;
                String to = (String) strC;
                String message = (String) strD;
                String messageType = (String) strE;
                Uri uri = (Uri) this.uri;

                ChatAndSMSDetailsFragment fragment = ((ChatAndSMSDetailsFragment) this.host);
                ApiClient.sendRequest(mediaType, userPrefix, domain, to, fragment.getContext(), message, messageType, uri, VolleyUtility.getUserAgent(fragment.getContext()), null, null);
                // Skipped when the fragment has no activity, as happens once it is detached.
                if (fragment.getActivity() != null)
                    fragment.getActivity().runOnUiThread(new TaskRunnable(12, this));
            }
            break;
            default: {
                final app.events.Transport[] socket = (app.events.Transport[]) this.params;
                Emitter.Listener openListener = (Emitter.Listener) strA;
                Emitter.Listener errorListener = (Emitter.Listener) strB;
                Emitter.Listener closeListener = (Emitter.Listener) strC;
                final Emitter self = (app.events.SocketTarget) strD;

                Emitter.Listener selfCloseListener = (Emitter.Listener) strE;
                Emitter.Listener upgradingListener = (Emitter.Listener) uri;
                // off removes a listener only when given the same instance that was registered,
                // which is why the listeners travel in this object.
                socket[0].off("open", openListener);
                socket[0].off("error", errorListener);
                socket[0].off("close", closeListener);
                self.off("close", selfCloseListener);
                self.off("upgrading", upgradingListener);
            }
        }
    }

}
