/*
 * Drives a delete from a meeting's details. The test waits for the delete item on the main
 * activity's toolbar menu, selects it, and expires every server token while the confirmation
 * dialog is open before confirming. It passes when the server holds no meeting records and the
 * list shows its empty text in place of the meeting.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import com.lanralin.snapmobileandroid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Phone;

/** Deleting a meeting: its owner deletes it from its details, once confirmed; the server no longer holds it. */
@RunWith(RobolectricTestRunner.class)
public class DeleteMeetingJobTest {
    private Phone phone;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void ownerDeletesAMeeting() throws Exception {
        phone = new Phone().licensed().signedIn("1001@example.test").launch();
        Meetings.openDetails(phone, "Weekly planning", "Bob Brown");
        LinphoneActivity main = (LinphoneActivity) phone.current;
        // The item is polled for up to five seconds, as the toolbar menu may not yet hold it right
        // after the details open.
        assertTrue(phone.until(() -> main.toolbar.getMenu().findItem(R.id.meeting_menu_delete) != null, 5000));
        MenuItem delete = main.toolbar.getMenu().findItem(R.id.meeting_menu_delete);
        // onOptionsItemSelected is called directly instead of tapping the toolbar. It is expected
        // to show an AlertDialog, which is read back as the latest dialog.
        main.onOptionsItemSelected(delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // The access token has expired meanwhile: the delete is sent again after the refresh.
        phone.server.tokens.expireAll();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Both the server's records and the screen are polled, because the delete and the list
        // refresh finish asynchronously.
        assertTrue(phone.until(() -> phone.server.store.records("meeting").isEmpty(), 10000));
        assertTrue(phone.until(() -> Meetings.find(phone, "No meetings") != null && Meetings.find(phone, "Weekly planning") == null, 10000));
    }
}
