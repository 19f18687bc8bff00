package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import app.callhistory.UserSession;

import com.google.gson.JsonObject;
import com.lanralin.snapmobileandroid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import server.Phone;
import server.Store;

/** The profile: it shows the server's subscriber, and an edit is stored on the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {
    private Phone phone;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void profileEditIsStoredOnTheServer() throws Exception {
        phone = new Phone().licensed().signedIn("1001@example.test").launch();
        assertTrue(phone.until(() -> phone.current instanceof LinphoneActivity, 20000));
        phone.current.findViewById(R.id.menu_profile).performClick();
        Dialog sheet = Sheets.open(phone, "edit_user_profile_fragment");
        EditText first = sheet.findViewById(R.id.user_profile_first_name);
        EditText last = sheet.findViewById(R.id.user_profile_last_name);
        // As the server checks below show, the extension field feeds message and the phone field
        // feeds email.
        EditText message = sheet.findViewById(R.id.user_profile_extension);
        EditText email = sheet.findViewById(R.id.user_profile_phone);
        assertEquals("Alice", first.getText().toString());
        assertEquals("Adams", last.getText().toString());
        assertEquals("alice@example.test", email.getText().toString());

        first.setText("Alicia");
        last.setText("Adamson");
        message.setText("Back at two");
        email.setText("alicia@example.test");
        ((Toolbar) sheet.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_update_profile, 0);
        // The save is asynchronous, so the server is polled for the first field before the other
        // fields are read once.
        assertTrue(phone.until(() -> "Alicia".equals(Store.text(alice(), "first_name")), 5000));
        JsonObject alice = alice();
        assertEquals("Adamson", Store.text(alice, "last_name"));
        assertEquals("Back at two", Store.text(alice, "message"));
        assertEquals("alicia@example.test", Store.text(alice, "email"));
        // The updated record still belongs to user 1001.
        assertEquals("1001", Store.text(alice, "user"));

        // Opened again once the save is answered, the profile shows what was saved, and a second
        // save keeps the first one's names.
        assertTrue(phone.until(() -> "Alicia".equals(UserSession.getFirstName()), 5000));
        phone.current.findViewById(R.id.menu_profile).performClick();
        Dialog again = Sheets.open(phone, "edit_user_profile_fragment");
        // The four fields are joined with | so that one assertion compares them all and any
        // mismatch shows every value.
        assertEquals("Alicia|Adamson|Back at two|alicia@example.test", text(again, R.id.user_profile_first_name) + "|"
                + text(again, R.id.user_profile_last_name) + "|" + text(again, R.id.user_profile_extension) + "|" + text(again, R.id.user_profile_phone));
        ((EditText) again.findViewById(R.id.user_profile_extension)).setText("In a meeting");
        ((Toolbar) again.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_update_profile, 0);
        // The second save changed only the message, so the names must still match those from the
        // first save.
        assertTrue(phone.until(() -> "In a meeting".equals(Store.text(alice(), "message")), 5000));
        assertEquals("Alicia Adamson", Store.text(alice(), "first_name") + " " + Store.text(alice(), "last_name"));
    }

    private static String text(Dialog sheet, int id) {
        return ((EditText) sheet.findViewById(id)).getText().toString();
    }

    private JsonObject alice() {
        // This returns the first match, and get(0) throws if the store holds no subscriber with
        // that login.
        return phone.server.store.read("subscriber", Map.of("login", "1001@example.test")).get(0);
    }
}
