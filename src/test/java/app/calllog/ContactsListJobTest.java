package app.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ContactViewHolder;
import app.contacts.details.ChatRowBinding;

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

import server.Phone;

/** The contacts tab lists the server's and the phone's contacts, by filter, search and sort. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LinphoneActivityTest.SpinnerAsOnDevice.class, qualifiers = "w411dp-h1600dp")
public class ContactsListJobTest {
    private Phone phone;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void filtersSearchAndSort() throws Exception {
        phone = new Phone().licensed().signedIn("1001@example.test");
        // The phone holds one contact of its own, and the user lets the app read them.
        DeviceContacts.install().add("Gina Garden", "555-0133", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, "gina@home.test");
        Shadows.shadowOf(phone.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        phone.launch();
        assertTrue(phone.until(() -> phone.current instanceof LinphoneActivity && TabFragment.tabLayout != null, 20000));
        TabFragment.tabLayout.getTabAt(TabFragment.callsTab).select();
        ContactFragment contacts = ContactFragment.instance;
        assertTrue(phone.until(contacts::isResumed, 5000));

        // All: starred first, then by first name.
        String all = "Frank Fisher|Alice Adams|Bob Brown|Carol Clark|Dave Davis|Gina Garden|Paula Park|Sam Support";
        shows(contacts, all);
        // The contacts are read from the first page on.
        assertEquals("0", phone.server.calls("contact", "read").get(0).get("start"));
        Spinner filter = phone.current.findViewById(R.id.left_corner_menu);
        filter.setSelection(1);
        shows(contacts, "Frank Fisher|Paula Park");
        filter.setSelection(2);
        shows(contacts, "Alice Adams|Bob Brown|Carol Clark|Dave Davis");
        filter.setSelection(3);
        shows(contacts, "Sam Support");
        filter.setSelection(4);
        shows(contacts, "Gina Garden");

        // Search narrows the list shown.
        filter.setSelection(0);
        shows(contacts, all);
        SearchView search = (SearchView) TabFragment.menu.findItem(R.id.action_search).getActionView();
        search.setQuery("ar", false);
        shows(contacts, "Carol Clark|Gina Garden|Paula Park");
        // A new query that does not extend the last one searches all contacts again.
        search.setQuery("bo", false);
        shows(contacts, "Bob Brown");
        search.setQuery("", false);
        shows(contacts, all);

        // Sorting by last name turns the order (the starred contact stays first).
        phone.current.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, TabFragment.menu.findItem(R.id.filter_last_name));
        shows(contacts, "Frank Fisher|Sam Support|Paula Park|Gina Garden|Dave Davis|Carol Clark|Bob Brown|Alice Adams");

        // With the search open, the history tab opens: the search closes and the tab's filter shows.
        TabFragment.tabLayout.getTabAt(TabFragment.searchTab).select();
        assertTrue(TabFragment.menu.findItem(R.id.action_search).isActionViewExpanded());
        TabFragment.tabLayout.getTabAt(TabFragment.smsTab).select();
        assertTrue(phone.until(() -> CallHistoryFragment.visibleInstance != null && CallHistoryFragment.visibleInstance.isResumed() && filter.isShown(), 5000));
    }

    private void shows(ContactFragment fragment, String names) {
        phone.until(() -> rows(fragment).equals(names), 10000);
        assertEquals(names, rows(fragment));
    }

    // The names on the list's rows, top to bottom.
    private static String rows(ContactFragment fragment) {
        RecyclerView list = fragment.recyclerView;
        StringBuilder names = new StringBuilder();
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            ChatRowBinding row = ((ContactViewHolder) list.getChildViewHolder(list.getChildAt(i))).binding;
            names.append(names.length() == 0 ? "" : "|").append(row.titleText.getText());
        }
        return names.toString();
    }
}
