package app.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ContactViewHolder;
import app.callhistory.Contact;

import com.google.gson.JsonObject;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneActivityTest;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.NsApiServer;
import server.Phone;
import server.Store;

/** Contact details (a server contact's, an imported phone contact's); add, edit, star and delete on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LinphoneActivityTest.SpinnerAsOnDevice.class, qualifiers = "w411dp-h1600dp")
public class ContactDetailsJobTest {
    /**
     * Stays null when the phone cannot be built, which is why close() checks it before closing.
     */
    private Phone phone;
    private ContactFragment contacts;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    private void openContacts() throws Exception {
        // The phone is not launched yet, so its device contacts and permission exist before the
        // app first reads them.
        phone = new Phone().licensed().signedIn("1001@example.test");
        // The phone holds two contacts of its own (one without an email), and the user lets the app read them.
        DeviceContacts phoneContacts = DeviceContacts.install();
        phoneContacts.add("Gina Garden", "555-0133", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, "gina@home.test");
        phoneContacts.add("Ivy Irons", "555-0155", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null);
        // The permission must be granted before launch, or the first listing leaves out the
        // phone's own contacts.
        Shadows.shadowOf(phone.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        phone.launch();
        assertTrue(phone.until(() -> phone.current instanceof LinphoneActivity && TabFragment.tabLayout != null, 20000));
        TabFragment.tabLayout.getTabAt(TabFragment.callsTab).select();
        contacts = ContactFragment.instance;
        // Paula comes from the server, so waiting on her name means the server's reply has
        // arrived, not only the device's rows.
        assertTrue(phone.until(() -> contacts.isResumed() && names().contains("Paula Park"), 10000));
    }

    @Test
    public void detailsAddEditStarAndDelete() throws Exception {
        openContacts();

        // The phone's contact, imported into the app's list, shows its number and email address.
        row("Gina Garden").performClick();
        assertTrue(phone.until(() -> phone.screen().contains("gina@home.test"), 5000));
        // The device number "555-0133" is shown with its dashes stripped.
        assertTrue(phone.screen().startsWith("Gina Garden\nMobile\n5550133\nEmail\nEmail\ngina@home.test\n"));
        phone.current.onBackPressed();
        assertTrue(phone.until(() -> contacts.isResumed() && names().contains("Paula Park"), 5000));

        // A contact without an email shows its number, the email card hidden.
        row("Ivy Irons").performClick();
        assertTrue(phone.until(() -> phone.screen().contains("5550155") && phone.current.findViewById(R.id.emailCard).getVisibility() == View.GONE, 5000));
        assertTrue(phone.screen().startsWith("Ivy Irons\nMobile\n5550155\nOrganization\n"));
        phone.current.onBackPressed();
        assertTrue(phone.until(() -> contacts.isResumed() && names().contains("Paula Park"), 5000));

        // Frank is starred by his fav tag alone: his details' star button unstars him, and he stays
        // unstarred once the contacts are read again.
        row("Frank Fisher").performClick();
        assertTrue(phone.until(() -> phone.screen().contains("frank@example.test"), 5000));
        starButton().performClick();
        assertTrue(phone.until(() -> !Store.text(contact("c2"), "tags").contains("fav"), 10000));
        phone.current.onBackPressed();
        // The reads are counted before reopening, so the wait below needs a fresh read and not one
        // that already ran.
        int reads = phone.server.calls("contact", "read").size();
        phone.home().reopen();
        assertTrue(phone.until(() -> contacts.isResumed() && phone.server.calls("contact", "read").size() > reads
                && names().contains("Paula Park") && !contactIn("Frank Fisher").starred, 10000));

        // Paula's details show her numbers and email address.
        row("Paula Park").performClick();
        assertTrue(phone.until(() -> phone.screen().contains("Edit contact"), 5000));
        assertTrue(phone.screen().startsWith("Paula Park\nMobile\n5550101\nHome\n5550102\nEmail\nEmail\npaula@example.test\n"));

        // Star: her details' own star button tags her as a favourite on the server.
        starButton().performClick();
        assertTrue(phone.until(() -> Store.text(contact("c1"), "tags").contains("fav"), 10000));

        // Edit: her last name and cell number change on the server and in her details.
        child(phone.current.getWindow().getDecorView(), "Edit contact").performClick();
        // The settle lets the editor dialog open before ShadowDialog picks the latest dialog.
        phone.settle(300);
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.last_name_edit)).setText("Parker");
        ((EditText) editor.findViewById(R.id.extension_edit)).setText("5550199");
        Toolbar bar = editor.findViewById(R.id.toolbar2);
        // The toolbar's first menu item is the editor's save action.
        bar.getMenu().performIdentifierAction(bar.getMenu().getItem(0).getItemId(), 0);
        assertTrue(phone.until(() -> "Parker|5550199".equals(Store.text(contact("c1"), "last_name") + "|" + Store.text(contact("c1"), "cell_phone")), 10000));
        // The edited contact reaches the details screen through its posted event.
        assertTrue(phone.until(() -> phone.screen().startsWith("Paula Parker\nMobile\n5550199\nHome\n5550102\n"), 5000));
        // With the form closed, the details show their star button again.
        starButton();

        // Back on the list she shows under her new name, first as a starred contact.
        phone.current.onBackPressed();
        assertTrue(phone.until(() -> names().startsWith("Paula Parker|"), 10000));

        // Delete: confirmed, she is gone from the server and, once back, from the list.
        row("Paula Parker").performClick();
        assertTrue(phone.until(() -> phone.screen().contains("Delete contact"), 5000));
        child(phone.current.getWindow().getDecorView(), "Delete contact").performClick();
        // The delete only takes effect through the confirm dialog's button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        assertTrue(phone.until(() -> contact("c1") == null, 10000));
        phone.current.onBackPressed();
        assertTrue(phone.until(() -> !names().contains("Paula") && names().contains("Frank Fisher"), 10000));

        // Add: a new contact is created on the server and listed. The server is slow to answer
        // reads, so the list shows the form's own contact first, without the server's contact_id.
        CountDownLatch slow = new CountDownLatch(1);
        // The one-element array lets the handler call read[0], which is the Action that on()
        // returned. A local variable assigned after the lambda could not be used inside it.
        NsApiServer.Action[] read = new NsApiServer.Action[1];
        read[0] = phone.server.on("contact", "read", call -> {
            // The await's result is ignored. A read answers once the latch opens or after 2
            // seconds, whichever comes first.
            slow.await(2, TimeUnit.SECONDS);
            return read[0].run(call);
        });
        // Counted before the add, so the wait at the countDown sees a read answered after the
        // latch opens.
        int readsBefore = phone.server.calls("contact", "read").size();
        contacts.getView().findViewById(R.id.btn_add_contact).performClick();
        assertTrue(phone.until(() -> phone.current.findViewById(R.id.contact_name_field) != null, 5000));
        ((EditText) phone.current.findViewById(R.id.contact_name_field)).setText("Hank Hill");
        ((EditText) phone.current.findViewById(R.id.contact_phone_field)).setText("5550144");
        ((EditText) phone.current.findViewById(R.id.contact_email_field)).setText("hank@example.test");
        save();
        assertTrue(phone.until(() -> !phone.server.store.read("contact", Map.of("first_name", "Hank", "last_name", "Hill")).isEmpty(), 10000));
        JsonObject hank = phone.server.store.read("contact", Map.of("first_name", "Hank", "last_name", "Hill")).get(0);
        // The new contact is stored under the signed-in user's extension.
        assertEquals("1001|5550144|hank@example.test", Store.text(hank, "user") + "|" + Store.text(hank, "cell_phone") + "|" + Store.text(hank, "email"));
        assertTrue(phone.until(() -> names().contains("Hank Hill"), 10000));

        // Once the contacts are read again, his row's details delete him on the server, found by
        // the fields the app sends, and the user stays signed in.
        slow.countDown();
        // countDown above releases the held reads. This waits until one of them has been answered.
        assertTrue(phone.until(() -> phone.server.calls("contact", "read").size() > readsBefore, 10000));
        // Lets the list rebind to the server's rows before the row is tapped.
        phone.settle(1500);
        row("Hank Hill").performClick();
        assertTrue(phone.until(() -> phone.screen().contains("Delete contact"), 5000));
        child(phone.current.getWindow().getDecorView(), "Delete contact").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        assertTrue(phone.until(() -> phone.server.store.read("contact", Map.of("first_name", "Hank")).isEmpty(), 10000));
        // After the delete, the user must still be in LinphoneActivity and not on a sign-in
        // screen.
        phone.settle(1000);
        assertTrue(phone.current instanceof LinphoneActivity);
        phone.current.onBackPressed();
        assertTrue(phone.until(() -> contacts.isResumed() && !names().contains("Hank Hill") && names().contains("Frank Fisher"), 10000));
    }

    @Test
    public void aContactNeedsAName() throws Exception {
        openContacts();
        contacts.getView().findViewById(R.id.btn_add_contact).performClick();
        assertTrue(phone.until(() -> phone.current.findViewById(R.id.contact_name_field) != null, 5000));
        ((EditText) phone.current.findViewById(R.id.contact_phone_field)).setText("5550144");
        save();
        phone.settle(300);
        // An empty name shows the form's error and sends no create call.
        assertEquals(phone.app.getString(R.string.empty_add_contact_string), ((TextInputLayout) phone.current.findViewById(R.id.textInputLayout1)).getError().toString());
        assertTrue(phone.server.calls("contact", "create").isEmpty());
    }

    // The form's save action, in its toolbar.
    private void save() {
        Toolbar bar = phone.current.findViewById(R.id.toolbar_main);
        bar.getMenu().performIdentifierAction(bar.getMenu().getItem(0).getItemId(), 0);
    }

    // The star button the details screen shows.
    private View starButton() {
        View star = phone.current.findViewById(R.id.fab);
        // Fails the test if the star button is not shown, even when the caller ignores the result.
        assertTrue(star.isShown());
        return star;
    }

    private JsonObject contact(String id) {
        List<JsonObject> found = phone.server.store.read("contact", Map.of("contact_id", id));
        // Returns null when the server holds no contact with that id.
        return found.isEmpty() ? null : found.get(0);
    }

    private String names() {
        RecyclerView list = contacts.recyclerView;
        StringBuilder names = new StringBuilder();
        // Every name ends with '|'. So startsWith("Paula Parker|") matches a whole first row,
        // while contains("Paula") matches a part of any row.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            names.append(((ContactViewHolder) list.getChildViewHolder(list.getChildAt(i))).binding.titleText.getText()).append('|');
        }
        return names.toString();
    }

    private View row(String name) {
        RecyclerView list = contacts.recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((ContactViewHolder) list.getChildViewHolder(list.getChildAt(i))).binding.titleText.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        // Only rows on screen are searched, so a scrolled-off contact fails here too.
        throw new AssertionError("no row for " + name);
    }

    private Contact contactIn(String name) {
        // Throws AssertionError through row() when the contact is not on screen.
        return ((ContactViewHolder) contacts.recyclerView.getChildViewHolder(row(name))).binding.contact;
    }

    // The view the user taps to reach the text: its nearest ancestor that takes clicks.
    private static View child(View root, String text) {
        View shown = find(root, text);
        if (shown == null) {
            throw new AssertionError("nothing shows " + text);
        }
        View view = shown;
        // Climbs to the nearest view with a click listener. If none has one, the topmost View
        // ancestor is returned.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    // The last view on screen that shows the text (a row's value comes after its card's title).
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A match on this view counts only when no view inside it matches.
        View found = view instanceof TextView && ((TextView) view).getText().toString().equals(text) ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View inner = find(((ViewGroup) view).getChildAt(i), text);
                // Later matches replace earlier ones, so the last match in depth-first order wins.
                // Hidden subtrees are skipped entirely.
                found = inner != null ? inner : found;
            }
        }
        return found;
    }
}
