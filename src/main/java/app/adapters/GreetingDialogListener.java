package app.adapters;

import android.content.DialogInterface;

import app.answering.GreetingsFragment;
import app.api.ApiClient;
import app.callhistory.Greeting;
import app.callhistory.UserSession;
import app.logging.AppUtils;

import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.HashMap;

/**
 * Click listener for confirmation dialogs in {@link GreetingAdapter}.
 *
 * <p>Behavior depends on {@code action}:
 * <ul>
 *   <li>{@code 0} — Set selected greeting as default (updates API + local state)</li>
 *   <li>Any other value — Stop playback and delete the selected greeting via the API</li>
 * </ul>
 * Triggers API calls via {@link VolleyUtility}.</p>
 */
public final class GreetingDialogListener implements DialogInterface.OnClickListener {

    /**
     * 0 sets the greeting as default; any other value deletes it.
     */
    public final int action;

    /** The greeting item position in the adapter's backing list. */
    public final int position;

    /** Reference to the owning {@link GreetingAdapter} for state updates and callbacks. */
    public final GreetingAdapter owner;

    /**
     * Creates a listener for a greeting confirmation dialog.
     *
     * @param owner the {@link GreetingAdapter} that owns this dialog
     * @param position the adapter position of the greeting being acted upon
     * @param action the action type (0 = set default, other = delete)
     */
    public GreetingDialogListener(GreetingAdapter owner, int position, int action) {
        this.action = action;
        this.owner = owner;
        this.position = position;
    }

    /**
     * Executes the appropriate greeting action when the user confirms the dialog.
     *
     * @param dialog the dialog that was clicked
     * @param which the button identifier (e.g. {@code DialogInterface.BUTTON_POSITIVE})
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        int i = this.action;
        int i2 = this.position;
        GreetingAdapter owner = this.owner;

        // Delete path: the shared player is stopped and released and the playback thread
        // interrupted before the request, so no audio plays from a removed greeting.
        if (i != 0) {
            Greeting greeting = (Greeting) owner.items.get(i2);
            GreetingsFragment g = owner.listener;

            g.showLoadingState();

            // Assumes the shared player exists; after the release here it is null until recreated
            // elsewhere.
            if (GreetingAdapter.mediaPlayer.isPlaying()) {
                GreetingAdapter.mediaPlayer.stop();
                GreetingAdapter.mediaPlayer.release();
                GreetingAdapter.mediaPlayer = null;
            }

            if (owner.playbackThread != null) {
                owner.playbackThread.interrupt();
                owner.playbackThread = null;
            }

            g.showLoadingState();
            HashMap hashMap = new HashMap();

            hashMap.put("object", "audio");
            hashMap.put("action", "delete");
            hashMap.put("owner_domain", UserSession.getDomain());
            // The server identifies the greeting by its index, not by its list position.
            hashMap.put("index", String.valueOf(greeting.index));
            hashMap.put("owner", UserSession.getSubscriberUser());
            hashMap.put("type", "greeting");

            VolleyUtility.sendRequest(g.getContext(), UserSession.instance.apiBaseUrl,
                    hashMap,
                    new GreetingRequestCallback(owner, 3),
                    new GreetingRequestCallback(owner, 4),
                    new GreetingRequestCallback(owner, 5));
        } else {
            Greeting greeting = (Greeting) owner.items.get(i2);
            // Default path: the subscriber is updated with the chosen greeting index, and local
            // flags are changed straight away without waiting for the reply.
            HashMap hashMap = com.microsoft.graph.models.a_2.l("object", "subscriber", "action", "update");
            hashMap.put("vmail_greeting", String.valueOf(greeting.index));
            hashMap.put("uid", UserSession.getSubscriberUser() + "@" + UserSession.getDomain());

            GreetingsFragment g = owner.listener;
            VolleyUtility.sendRequest(g.getContext(), UserSession.instance.apiBaseUrl,
                    hashMap,
                    new GreetingRequestCallback(owner, 0),
                    new GreetingRequestCallback(owner, 1),
                    new GreetingRequestCallback(owner, 2));

            // Exactly the greetings sharing this index become default and the rest are cleared, so
            // at most one index is default locally.
            for (int u = 0; u < Greeting.greetings.size(); u++) {
                Greeting g1 = (Greeting) Greeting.greetings.get(u);
                if (g1.index == greeting.index) {
                    g1.isDefault = true;
                    ApiClient.vmailGreeting = greeting.index;
                } else {
                    g1.isDefault = false;
                }
            }

            AppUtils.logDebugDetail("GreetingsFragment", "onUpdate: ");
            // The UI refresh is skipped once the fragment is detached from its activity.
            if (g.getActivity() != null) {
                g.refreshState(3);
            }
        }
    }
}
