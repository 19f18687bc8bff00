/*
 * Checks how ServerContact.processServerContacts sorts a contacts response into the static
 * regular, shared and other lists and into one number index per list. Because these lists and
 * indexes are static fields, the state they hold lasts across calls, and the second test depends
 * on this.
 */
package app.callhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerContactTest {

    /**
     * Ann has an extension under "user" plus a work phone, and Bob is flagged shared. Cy has only
     * a home phone, and the fourth entry has no name.
     */
    private static final String RESPONSE = "["
            + "{\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"user\":\"101\",\"work_phone\":\"5551001\",\"presence\":\"open\",\"email\":\"ann@pbx.test\",\"tags\":\"fav,ext\"},"
            + "{\"first_name\":\"Bob\",\"last_name\":\"Ray\",\"cell_phone\":\"5552002\",\"shared\":true,\"email\":\"\"},"
            + "{\"first_name\":\"Cy\",\"last_name\":\"Fox\",\"home_phone\":\"5553003\",\"email\":\"\"},"
            + "{\"first_name\":\"\",\"last_name\":\"\",\"work_phone\":\"5554004\",\"presence\":\"\",\"email\":\"\"}]";

    @Test
    public void readResponseIsSortedIntoRegularSharedAndOtherLists() throws Exception {
        ServerContact.processServerContacts(new JSONArray(RESPONSE));

        // Ann goes to the regular list, Bob to the shared list and Cy to the other list.
        assertEquals(1, ServerContact.regularContacts.size());
        assertEquals(1, ServerContact.sharedContacts.size());
        assertEquals(1, ServerContact.otherContacts.size());

        ServerContact ann = (ServerContact) ServerContact.regularContacts.get(0);
        // Ann, the only entry with tags, comes back starred with sortOrder 0.
        assertTrue(ann.starred);
        assertEquals(0, ann.sortOrder);
        // Regular contacts are indexed by their numbers and their extension.
        assertSame(ann, ServerContact.regularIndex.get("101"));
        assertSame(ann, ServerContact.regularIndex.get("5551001"));
        assertSame(ServerContact.sharedContacts.get(0), ServerContact.sharedIndex.get("5552002"));
        assertSame(ServerContact.otherContacts.get(0), ServerContact.otherIndex.get("5553003"));
        // The nameless entry is dropped, so its number is indexed nowhere.
        assertFalse(ServerContact.regularIndex.containsKey("5554004"));
    }

    @Test
    public void emptyResponseKeepsTheContactsAlreadyLoaded() throws Exception {
        ServerContact.processServerContacts(new JSONArray(RESPONSE));
        // An empty array leaves the results of the first call in place rather than clearing them.
        ServerContact.processServerContacts(new JSONArray("[]"));

        assertEquals(1, ServerContact.regularContacts.size());
        assertTrue(ServerContact.regularIndex.containsKey("101"));
    }
}
