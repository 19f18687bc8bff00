/*
 * Robolectric tests that each start a phone with Calling.start(), select a tab, wait for a list to
 * show a named row, press that row's call control and check that the outgoing call screen opens
 * for the expected extension at the server's domain. Each test stores its phone in a field so the
 * @After method can close it even when an assertion fails. The waits poll through phone.until with
 * a timeout in milliseconds and assert its result. Contact rows are found by title text, and the
 * details screen's call icon by content description; voicemail rows come from VoicemailJobTest's
 * helpers.
 */
package app.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CallHistoryViewHolder;
import app.adapters.ContactViewHolder;
import app.contacts.details.ChatRowBinding;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.Calling;
import org.linphone.LinphoneActivityTest;
import org.linphone.call.CallOutgoingActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.Phone;

/**
 * Placing a call from the lists: a contact's details, a call history row and a voicemail row
 * call their number, which rings at the server's domain on the outgoing screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LinphoneActivityTest.SpinnerAsOnDevice.class, qualifiers = "w411dp-h1600dp")
public class CallFromListsJobTest {
    private Phone phone;

    /**
     * Runs after every test; phone stays null if Calling.start() threw before the assignment, so
     * the check keeps a NullPointerException from hiding the first failure.
     */
    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void contactDetailsCallTheContactsExtension() throws Exception {
        phone = Calling.start();
        TabFragment.tabLayout.getTabAt(TabFragment.callsTab).select();
        ContactFragment contacts = ContactFragment.instance;
        // The condition also needs the row, because row only sees children already laid out and
        // returns null until the list has bound Bob Brown.
        assertTrue(phone.until(() -> contacts.isResumed() && row(contacts.recyclerView, "Bob Brown") != null, 10000));
        row(contacts.recyclerView, "Bob Brown").performClick();
        // Clicking the row opens the details screen; waiting for its text to show extension 1002
        // makes sure the icon searched for next exists.
        assertTrue(phone.until(() -> phone.screen().contains("Extension\n1002"), 10000));
        // The call icon beside the extension
        View call = described(phone.current.getWindow().getDecorView(), phone.app.getString(R.string.ext_number));
        ((View) call.getParent()).performClick();
        assertTrue(phone.until(() -> phone.current instanceof CallOutgoingActivity, 10000));
        // The call goes to the extension shown, 1002, at the domain example.test.
        assertEquals("sip:1002@example.test", Calling.lastCall().getRemoteAddress().asStringUriOnly());
    }

    @Test
    public void callHistoryRowCallsItsNumber() throws Exception {
        phone = Calling.start();
        TabFragment.tabLayout.getTabAt(TabFragment.smsTab).select();
        CallHistoryFragment history = CallHistoryFragment.visibleInstance;
        // Bob Brown's call is the newest
        assertTrue(phone.until(() -> history.isResumed() && history.listView.findViewHolderForAdapterPosition(0) instanceof CallHistoryViewHolder
                && phone.screen().contains("Bob Brown"), 10000));
        ((CallHistoryViewHolder) history.listView.findViewHolderForAdapterPosition(0)).binding.callButton.performClick();
        assertTrue(phone.until(() -> phone.current instanceof CallOutgoingActivity, 10000));
        assertEquals("sip:1002@example.test", Calling.lastCall().getRemoteAddress().asStringUriOnly());
    }

    @Test
    public void voicemailRowCallsItsSender() throws Exception {
        phone = Calling.start();
        TabFragment.tabLayout.getTabAt(TabFragment.messagesTab).select();
        VoicemailFragment voicemail = VoicemailFragment.instance;
        // VoicemailJobTest.rows reads only the voicemail list while it is visible, so this waits
        // for both the resume and the data.
        assertTrue(phone.until(() -> voicemail.isResumed() && VoicemailJobTest.rows(voicemail).contains("Carol Clark"), 10000));
        // The call icon of Carol Clark's voicemail
        VoicemailJobTest.row(voicemail, "Carol Clark").findViewById(R.id.vm_expand_icon).performClick();
        assertTrue(phone.until(() -> phone.current instanceof CallOutgoingActivity, 10000));
        assertEquals("sip:1003@example.test", Calling.lastCall().getRemoteAddress().asStringUriOnly());
        // The calls end, so the next test's call is not turned away as a third one.
        Calling.core().terminateAllCalls();
    }

    /**
     * Returns null instead of failing when no row matches, so it can be used inside an until
     * condition; every laid-out child is cast to ContactViewHolder.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ChatRowBinding row = ((ContactViewHolder) list.getChildViewHolder(list.getChildAt(i))).binding;
            // The match must be exact: "Bob" does not match the title "Bob Brown".
            if (name.contentEquals(row.titleText.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Searches depth first in child order and returns the first match. Visibility is checked only
     * on the view itself, so the children of a hidden group are still searched, and a null content
     * description is compared as an empty one.
     */
    private static View described(View view, String description) {
        if (view.getVisibility() == View.VISIBLE && description.contentEquals(view.getContentDescription() == null ? "" : view.getContentDescription())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = described(((ViewGroup) view).getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
