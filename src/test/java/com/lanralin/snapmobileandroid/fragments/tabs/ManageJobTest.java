/*
 * Runs one long test as user 1001 in which each step relies on state left by the one before. It
 * creates a group, reads the group's session id from the first message on the server, and every
 * later step opens that group until it is left. Then it deletes the one-to-one conversation. The
 * server is checked per user through session, and the list through listed, listedMuted and
 * rowText, all polled with phone.until. Dialog fragments are found by tag through dialog and find,
 * and toolbar items are picked through menu.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.objects.ConversationSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import server.Phone;
import server.Store;

/**
 * Manage: a new chat with two participants; its participants viewed and one added; renamed,
 * muted and left; a one-to-one conversation deleted. Each changes the conversation on the server
 * and the list shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageJobTest {
    /**
     * Session id of the existing one-to-one conversation with 1002, which is deleted at the end.
     */
    private static final String BOB = "69ca51bd2bd5dc09559b86886e5f5286";
    private Phone phone;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void groupCreatedChangedAndLeftOneToOneDeleted() throws Exception {
        phone = new Phone().signedIn("1001@example.test").launch();
        assertTrue(phone.until(() -> phone.current instanceof LinphoneActivity && TabFragment.tabLayout != null, 20000));
        TabFragment.tabLayout.getTabAt(TabFragment.groupsTab).view.performClick();
        // Three conversations exist before the group is made.
        assertTrue(phone.until(() -> ChatAndSMSFragment.instance != null && ChatAndSMSFragment.instance.adapter.getItemCount() == 3, 10000));

        // A new chat: two extensions typed as recipients, then on to the conversation.
        ChatAndSMSFragment.instance.getView().findViewById(R.id.new_group_button).performClick();
        // The sheet is found by its fragment tag, and the test waits until its view exists.
        assertTrue(phone.until(() -> dialog("NewChatFragment") != null && dialog("NewChatFragment").getView() != null, 5000));
        View sheet = dialog("NewChatFragment").getView();
        EditText recipients = sheet.findViewById(R.id.filterInput);
        // Each extension is typed, then committed with a full Enter press, before the next
        // replaces it in the field.
        for (String extension : new String[] {"1002", "1003"}) {
            recipients.setText(extension);
            recipients.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            recipients.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        }
        sheet.findViewById(R.id.close_button).performClick();
        // Waits until the opened conversation is a group with its view built.
        assertTrue(phone.until(() -> ChatAndSMSDetailsFragment.instance != null && ChatAndSMSDetailsFragment.instance.isGroupChat
                && ChatAndSMSDetailsFragment.instance.getView() != null, 10000));
        System.out.println("GROUP participants=" + ChatAndSMSDetailsFragment.participants + " chatId=" + ChatAndSMSDetailsFragment.chatId + " mms=" + ChatAndSMSDetailsFragment.instance.isMms);
        ((EditText) ChatAndSMSDetailsFragment.instance.getView().findViewById(R.id.chat_message_input)).setText("Hello team");
        ChatAndSMSDetailsFragment.instance.getView().findViewById(R.id.chat_send).performClick();
        assertTrue(phone.until(() -> !phone.server.store.read("message", Map.of("text", "Hello team")).isEmpty(), 10000));
        // The group's id comes from the sent message on the server, not from the screen.
        String group = Store.text(phone.server.store.read("message", Map.of("text", "Hello team")).get(0), "session_id");
        phone.current.onBackPressed();
        // The new group makes four rows.
        assertTrue(phone.until(() -> ChatAndSMSFragment.instance != null && ChatAndSMSFragment.instance.adapter.getItemCount() == 4, 10000));

        // The group's participants, looked at and added to.
        open(group);
        // The participants sheet opens from the toolbar menu.
        menu(R.id.chat_menu_participants);
        assertTrue(phone.until(() -> dialog("ViewParticipantsFragment") != null && dialog("ViewParticipantsFragment").getView() != null, 5000));
        String shown = texts(dialog("ViewParticipantsFragment").getView());
        // Participants are shown by name, not by extension.
        assertTrue(shown.contains("Bob Brown") && shown.contains("Carol Clark"));
        dialog("ViewParticipantsFragment").dismiss();
        menu(R.id.chat_menu_add_participants);
        assertTrue(phone.until(() -> dialog("AddParticipantsFragment") != null && dialog("AddParticipantsFragment").getView() != null, 5000));
        View add = dialog("AddParticipantsFragment").getView();
        ((EditText) add.findViewById(R.id.new_conversation_recipients_edit_text)).setText("1004");
        add.findViewById(R.id.add_participants_search_button).performClick();
        add.findViewById(R.id.new_conversation_done_layout).performClick();
        // The added member gets a session row of their own for the group.
        assertTrue(phone.until(() -> !phone.server.store.read("messagesession", Map.of("user", "1004", "session_id", group)).isEmpty(), 10000));
        // An existing member's row now lists the new participant too.
        assertTrue(Store.text(session("1002", group), "participants").contains("1004@example.test"));

        // Renamed: every participant's conversation takes the name, and so does the list.
        menu(R.id.chat_menu_rename);
        // The rename prompt is the latest dialog, and its text field is found by searching its
        // window's views.
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(rename.getWindow().getDecorView()).setText("Team");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 1003's row is polled because the rename reaches every participant. 1001's row is then
        // checked without waiting.
        assertTrue(phone.until(() -> "Team".equals(Store.text(session("1003", group), "session_name")), 10000));
        assertEquals("Team", Store.text(session("1001", group), "session_name"));
        phone.current.onBackPressed();
        // rowText gives "" until the row is bound, so it is polled.
        assertTrue(phone.until(() -> rowText(group).contains("Team"), 10000));

        // Muted: the user's conversation is muted on the server, and the list read again holds it so.
        open(group);
        menu(R.id.chat_menu_mute);
        assertTrue(phone.until(() -> "yes".equals(Store.text(session("1001", group), "muted")), 10000));
        // Muting changes only the user's own session. 1002's row stays "no".
        assertEquals("no", Store.text(session("1002", group), "muted"));
        phone.current.onBackPressed();
        assertTrue(phone.until(() -> listedMuted(group), 10000));
        // Reopened so the group can be left from its own menu.
        open(group);

        // Left: the user's conversation is gone, the others go on without the user, and the list drops it.
        menu(R.id.chat_menu_leave);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Leaving removes the user's own session row.
        assertTrue(phone.until(() -> session("1001", group) == null, 10000));
        // The remaining members' rows no longer list 1001.
        assertTrue(!Store.text(session("1002", group), "participants").contains("1001@example.test"));
        assertTrue(phone.until(() -> ChatAndSMSFragment.instance != null && ChatAndSMSFragment.instance.getView() != null && !listed(group), 10000));

        // Deleted: Bob's conversation goes from the user's list on the server and on the screen.
        open(BOB);
        menu(R.id.chat_menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting removes only 1001's row. Bob's side is checked to still exist.
        assertTrue(phone.until(() -> session("1001", BOB) == null, 10000));
        assertTrue(session("1002", BOB) != null);
        assertTrue(phone.until(() -> ChatAndSMSFragment.instance != null && ChatAndSMSFragment.instance.getView() != null && !listed(BOB), 10000));
    }

    /**
     * Returns the first matching session row in the server store, or null when the user has none
     * for that id.
     */
    private JsonObject session(String user, String id) {
        List<JsonObject> found = phone.server.store.read("messagesession", Map.of("user", user, "session_id", id));
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Searches the adapter's current list, not bound views, so rows scrolled off screen still
     * count.
     */
    private boolean listed(String id) {
        for (ConversationSession session : ChatAndSMSFragment.instance.adapter.getCurrentList()) {
            if (session.sessionId.equals(id)) {
                return true;
            }
        }
        return false;
    }

    // The list's conversation, read again from the server, carries its muted state.
    private boolean listedMuted(String id) {
        // Returns false before the list fragment exists, so polling continues.
        if (ChatAndSMSFragment.instance == null) {
            return false;
        }
        for (ConversationSession session : ChatAndSMSFragment.instance.adapter.getCurrentList()) {
            if (session.sessionId.equals(id) && "yes".equals(session.chatName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the text of the row for the given id, or "" while the list, its view or that row's
     * view holder is missing.
     */
    private String rowText(String id) {
        if (ChatAndSMSFragment.instance == null || ChatAndSMSFragment.instance.getView() == null) {
            return "";
        }
        List<ConversationSession> rows = ChatAndSMSFragment.instance.adapter.getCurrentList();
        for (int row = 0; row < rows.size(); row++) {
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = ChatAndSMSFragment.instance.recyclerView.findViewHolderForAdapterPosition(row);
            if (rows.get(row).sessionId.equals(id) && holder != null) {
                return texts(holder.itemView);
            }
        }
        return "";
    }

    /**
     * Returns the first EditText in a depth-first search, or null.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Opens the conversation with the given id from the list and waits until its detail screen
     * shows that id.
     */
    private void open(String session) {
        // Waits until the last row is bound, so every row's view holder can be found.
        assertTrue(phone.until(() -> ChatAndSMSFragment.instance != null && ChatAndSMSFragment.instance.recyclerView.findViewHolderForAdapterPosition(
                ChatAndSMSFragment.instance.adapter.getItemCount() - 1) != null, 10000));
        int row = 0;
        // A linear search. If the id is not in the list, get runs past the end and throws
        // IndexOutOfBoundsException.
        while (!ChatAndSMSFragment.instance.adapter.getCurrentList().get(row).sessionId.equals(session)) {
            row++;
        }
        ChatAndSMSFragment.instance.recyclerView.findViewHolderForAdapterPosition(row).itemView.performClick();
        assertTrue(phone.until(() -> ChatAndSMSDetailsFragment.instance != null && session.equals(ChatAndSMSDetailsFragment.chatId)
                && ChatAndSMSDetailsFragment.instance.getView() != null, 10000));
    }

    // Picks an item of the toolbar's menu, as a tap on it does.
    private void menu(int id) {
        // Pending work runs for 200 ms before the click.
        phone.settle(200);
        // clickMenuItem returns false when no item with that id was handled, which fails the test.
        assertTrue(Shadows.shadowOf(phone.current).clickMenuItem(id));
    }

    /**
     * Like a text dump of the view tree, but hidden children are included.
     */
    private static String texts(View view) {
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText() + " ";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /**
     * Searches every top-level fragment of the current activity and its children, and keeps the
     * first match. The current activity must be a LinphoneActivity, and a match must be a
     * DialogFragment. Returns null when nothing matches.
     */
    private DialogFragment dialog(String tag) {
        Fragment found = null;
        for (Fragment fragment : ((LinphoneActivity) phone.current).getSupportFragmentManager().getFragments()) {
            found = found != null ? found : find(fragment, tag);
        }
        return (DialogFragment) found;
    }

    /**
     * Depth-first search: the fragment's own tag is checked first, then each child fragment in
     * order.
     */
    private static Fragment find(Fragment fragment, String tag) {
        if (tag.equals(fragment.getTag())) {
            return fragment;
        }
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            Fragment found = find(child, tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
