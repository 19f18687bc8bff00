/*
 * Loads two contacts from a JSON array through ServerContact.processServerContacts, then looks
 * them up with ContactUtility.findContact by user id and by a phone number given with a leading
 * '+'. A number that no contact holds must give null.
 */
package com.lanralin.snapmobileandroid.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.callhistory.ServerContact;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactUtilityTest {

    @Test
    public void numberIsFoundWithOrWithoutItsLeadingCharacter() throws Exception {
        ServerContact.processServerContacts(new JSONArray("["
                + "{\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"user\":\"101\",\"work_phone\":\"5551001\",\"presence\":\"open\",\"email\":\"\"},"
                + "{\"first_name\":\"Bob\",\"last_name\":\"Ray\",\"cell_phone\":\"5552002\",\"shared\":true,\"email\":\"\"}]"));

        // Ann matches first on her user field and then on her work_phone with a '+' in front. Bob
        // has no user field and matches only on his cell_phone.
        assertEquals("Ann", ContactUtility.findContact("101").getFirstName());
        assertEquals("Ann", ContactUtility.findContact("+5551001").getFirstName());
        assertEquals("Bob", ContactUtility.findContact("+5552002").getFirstName());
        assertNull(ContactUtility.findContact("5559999"));
    }
}
