/*
 * Checks ContactRecord.fromJson. A numeric id is read into the string id field alongside the
 * registration id and the comma-separated numbers, while a non-numeric id yields a record whose id
 * and registration id are both empty.
 */
package meeting;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactRecordTest {

    @Test
    public void readsIdRegistrationAndNumbers() throws Exception {
        ContactRecord record = ContactRecord.fromJson(new JSONObject(
                "{\"id\":42,\"registration_id\":\"r-7\",\"phonenumbers\":\"5551001,5551002\"}"));
        // The JSON number 42 becomes the text 42.
        assertEquals("42", record.id);
        assertEquals("r-7", record.registrationId);
        assertEquals("5551001,5551002", record.phoneNumbers);
    }

    @Test
    public void nonNumericIdGivesTheEmptyRecord() throws Exception {
        ContactRecord record = ContactRecord.fromJson(new JSONObject("{\"id\":\"x\",\"registration_id\":\"r-7\"}"));
        // A bad id empties the registration id too, so the whole record is blanked, not just the
        // id.
        assertEquals("", record.id);
        assertEquals("", record.registrationId);
    }
}
