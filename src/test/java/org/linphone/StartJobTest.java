package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Phone;
import server.Store;

/** Job 1, the start: a saved session starts again on the main screen with the saved tokens. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    private Phone phone;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void savedSessionStartsOnTheMainScreen() throws Exception {
        phone = new Phone().signedIn("1004@example.test").launch();
        assertTrue(phone.until(() -> phone.current instanceof LinphoneActivity && phone.screen().contains("Support"), 20000));
        assertEquals("1004@example.test", Store.text(phone.server.calls("subscriber", "read").get(0).user, "login"));
        assertTrue(phone.screen().contains("My queues"));
    }
}
