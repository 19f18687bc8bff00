/*
 * Drives ContactFilter2 directly through performFiltering and then publishResults, and reads the
 * adapter's items after each search. The two contacts write their numbers in different formats,
 * one with dashes and one with brackets and a space.
 */
package app.adapters;

import static org.junit.Assert.assertEquals;

import app.activity.listeners.CallManager;
import app.callhistory.Contact;
import app.callhistory.ServerContact;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactFilter2Test {

    @Test
    public void searchMatchesNamesAndNumbersWhateverTheirFormat() {
        CallManager.createAndStart(RuntimeEnvironment.getApplication(), false);
        ServerContact ann = new ServerContact("Ann", "Lee", "555-100-1000", "", "", "open", "101", "", "", "", null, "");
        ServerContact bob = new ServerContact("Bob", "Ray", "", "(555) 200-2000", "", "", "", "", "", "", null, "");
        ContactAdapter adapter = new ContactAdapter(new ArrayList<Contact>(Arrays.asList(ann, bob)), null, false, null);
        ContactFilter2 filter = (ContactFilter2) adapter.getFilter();

        // "2002" matches Bob's "(555) 200-2000" only when punctuation is ignored: his digits
        // 5552002000 contain 2002, and Ann's 5551001000 do not.
        filter.publishResults("2002", filter.performFiltering("2002"));
        assertEquals(1, adapter.items.size());
        assertEquals("Bob", ((Contact) adapter.items.get(0)).getFirstName());
        // Clearing the search shows every contact again.
        filter.publishResults("", filter.performFiltering(""));
        assertEquals(2, adapter.items.size());
        // Lowercase "lee" still finds Ann Lee, so matching on names ignores case.
        filter.publishResults("lee", filter.performFiltering("lee"));
        assertEquals(1, adapter.items.size());
        assertEquals("Ann", ((Contact) adapter.items.get(0)).getFirstName());
    }
}
