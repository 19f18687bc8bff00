/*
 * Checks ContactAdapter's presence sort in both directions. contact() builds server contacts that
 * differ only in first name and presence, and firstNames() reads the adapter's items back in
 * order. CallManager is started first so that its context can be handed to setData2.
 */
package app.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.activity.listeners.CallManager;
import app.callhistory.Contact;
import app.callhistory.ServerContact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactAdapterTest {

    private static ServerContact contact(String firstName, String presence) {
        return new ServerContact(firstName, "Lee", "", "", "", presence, "", "", "", "", null, "");
    }

    private static List<String> firstNames(List items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            names.add(((Contact) item).getFirstName());
        }
        return names;
    }

    @Test
    public void presenceSortPutsReachableContactsFirstEachGroupByFirstName() {
        CallManager.createAndStart(RuntimeEnvironment.getApplication(), false);
        Context context = CallManager.getContext();
        ContactAdapter adapter = new ContactAdapter(new ArrayList(), null, false, null);
        // The expected orders below follow sort mode 0.
        adapter.sortMode = 0;
        List<Contact> contacts = Arrays.asList(contact("Zed", "open"), contact("Amy", "inactive"),
                contact("Bea", ""), contact("Cal", "busy"));

        adapter.setData2(new ArrayList<>(contacts), false, context);
        // Ascending, "busy" and "open" form the reachable group, while "inactive" and an empty
        // presence form the other. Within each group, first names sort A to Z, giving Cal, Zed,
        // Amy, Bea.
        assertEquals(Arrays.asList("Cal", "Zed", "Amy", "Bea"), firstNames(adapter.items));

        // Descending puts the unreachable group first; each group stays sorted by first name.
        adapter.ascending = false;
        // A fresh copy is passed so that the second call starts from the same input order as the
        // first.
        adapter.setData2(new ArrayList<>(contacts), false, context);
        assertEquals(Arrays.asList("Amy", "Bea", "Cal", "Zed"), firstNames(adapter.items));
    }
}
