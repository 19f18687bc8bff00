/*
 * Holds an id, a registration id and a phone-number string read from JSON. fromJson takes each
 * from its key, or an empty string when the key is absent.
 */
package meeting;

import java.io.Serializable;

import org.json.JSONObject;

public final class ContactRecord implements Serializable {
    public String id;
    public String registrationId;
    public String phoneNumbers;

    /**
     * Every field starts as an empty string rather than null.
     */
    public ContactRecord() {
        id = "";
        registrationId = "";
        phoneNumbers = "";
    }

    // Leaves the fields unset; fromJson fills them
    public ContactRecord(int i) {}

    public static ContactRecord fromJson(JSONObject contact){
        try{
            // id must be numeric: a non-numeric value throws, and the fallback returns an
            // all-empty record.
            String id = contact.has("id") ? String.valueOf(contact.getInt("id")):"";
            String regId = contact.has("registration_id") ? contact.getString("registration_id"):"";
            String numbers = contact.has("phonenumbers") ? contact.getString("phonenumbers"):"";
            ContactRecord record = new ContactRecord(0);
            record.id = id;
            record.registrationId = regId;
            record.phoneNumbers = numbers;
            return record;

        }catch (Exception e) {
            e.printStackTrace();
        }
        return new ContactRecord();
    }
}
