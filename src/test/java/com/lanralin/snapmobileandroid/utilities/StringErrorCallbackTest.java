/*
 * Checks that StringErrorCallback turns response text into a failure call on the wrapped
 * ResultCallback: result -1, no data, and the text itself as the message.
 */
package com.lanralin.snapmobileandroid.utilities;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringErrorCallbackTest {

    @Test
    public void responseTextReachesTheCallbackAsAFailure() {
        // The lambda copies its three arguments into this array so that they can be compared after
        // the call returns.
        final Object[] got = new Object[3];
        ResultCallback callback = (result, data, message) -> {
            got[0] = result;
            got[1] = data;
            got[2] = message;
        };
        new StringErrorCallback(callback, 1).onResponse("timeout");
        assertArrayEquals(new Object[] {-1, null, "timeout"}, got);
    }
}
