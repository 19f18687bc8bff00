/*
 * Checks that, on a signed-in and launched phone, events pushed over the realtime socket update
 * the screens without the app reading the data again. The test waits until the app holds at least
 * seven subscriptions, opens the groups tab and has a second user post two messages through the
 * ns-api. It checks that the conversation list row and the open conversation show them, and that
 * the message and session read counts stay at their earlier values. Server-side presence and
 * voicemail events then have to change the main screen's badge and bring up a notice.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.ChatActions;
import server.Phone;

/**
 * Realtime: with the main screen open, what another user sends through the server reaches
 * the conversation list and the open conversation through the socket, without a reload; presence
 * and new-voicemail events update what they feed.
 */
@RunWith(RobolectricTestRunner.class)
public class RealtimeJobTest {
    /**
     * Session id that both of Bob's posts carry, so that they land in the conversation the test
     * later opens.
     */
    private static final String BOB = "69ca51bd2bd5dc09559b86886e5f5286";
    /**
     * Set by the test and closed by close(); it stays null if building or launching the phone
     * throws.
     */
    private Phone phone;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void socketEventsReachTheScreens() throws Exception {
        phone = new Phone().signedIn("1001@example.test").launch();
        // tabLayout is static, so it is non-null only once the main screen has built it; waiting
        // for the subscriptions means the events below are sent only after the app is listening.
        assertTrue(phone.until(() -> phone.current instanceof LinphoneActivity && TabFragment.tabLayout != null
                && phone.server.realtime.subscriptions.size() >= 7, 20000));
        TabFragment.tabLayout.getTabAt(TabFragment.groupsTab).view.performClick();
        // Three conversations are expected from the server's data before any message is posted.
        assertTrue(phone.until(() -> ChatAndSMSFragment.instance != null && ChatAndSMSFragment.instance.adapter.getItemCount() == 3, 10000));
        RecyclerView list = ChatAndSMSFragment.instance.recyclerView;
        OtherUser bob = new OtherUser(phone, "1002@example.test");
        // Baseline count, so the end of the test can show that no session list was read again.
        int sessionReads = phone.server.calls("messagesession", "read").size();

        bob.post("object=message&action=create&domain=example.test&user=1002&type=chat&destination=1001&session_id=" + BOB + "&message=Are+you+free%3F");
        // Row 0 is the top of the list; its text is gathered from all the row's TextViews, because
        // the message preview is not a single known view.
        assertTrue(phone.until(() -> list.findViewHolderForAdapterPosition(0) != null && text(list.findViewHolderForAdapterPosition(0).itemView).contains("Are you free?"), 10000));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(phone.until(() -> ChatAndSMSDetailsFragment.instance != null && phone.screen().contains("Are you free?"), 10000));
        // Taken after the conversation is open, so the reads made by opening it are not counted
        // against the socket path.
        int messageReads = phone.server.calls("message", "read").size();
        bob.post("object=message&action=create&domain=example.test&user=1002&type=chat&destination=1001&session_id=" + BOB + "&message=Call+me");
        assertTrue(phone.until(() -> phone.screen().contains("Call me"), 10000));
        // Unchanged read counts show that "Call me" and the list update came through the socket
        // and not by re-reading messages or sessions.
        assertEquals(messageReads, phone.server.calls("message", "read").size());
        assertEquals(sessionReads, phone.server.calls("messagesession", "read").size());

        // The user's desk phone goes on a call: the presence badge on the main screen follows.
        ChatActions.presence(phone.server, "1001", "inuse");
        ImageView badge = phone.current.findViewById(R.id.civ_presence);
        // Polls until the badge's drawable was created from the expected resource id, not just
        // until it changed.
        assertTrue(phone.until(() -> Shadows.shadowOf(badge.getDrawable()).getCreatedFromResId() == 2131100505, 10000));

        // A caller leaves a voicemail: the new voicemails are read again and the user is told.
        int voicemailReads = phone.server.calls("audio", "read").size();
        ChatActions.voicemailLeft(phone.server, "1001", "Carol Clark", "1003");
        assertTrue(phone.until(() -> phone.screen().contains("New voicemail from Carol Clark"), 10000));
        // Strictly more audio reads show that the voicemail event made the app fetch voicemails
        // again.
        assertTrue(phone.server.calls("audio", "read").size() > voicemailReads);
    }

    /**
     * Concatenates the text of every TextView under the view, depth first, each followed by a
     * space; for example a row holding "Bob" and "Are you free?" gives "Bob Are you free? ", and a
     * view with no text gives "".
     */
    private static String text(View view) {
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText() + " ";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.append(text(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
