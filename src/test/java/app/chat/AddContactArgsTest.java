/*
 * Checks that fromBundle reads the "number" string, gives a null number for an empty bundle, and
 * that two args read from the same bundle compare equal by value.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddContactArgsTest {

    @Test
    public void readsTheNumberAndTreatsAMissingOneAsNull() {
        Bundle bundle = new Bundle();
        bundle.putString("number", "5551234567");
        AddContactArgs args = AddContactArgs.fromBundle(bundle);
        assertEquals("5551234567", args.getNumber());
        assertNull(AddContactArgs.fromBundle(new Bundle()).getNumber());
        assertEquals(args, AddContactArgs.fromBundle(bundle));
    }
}
