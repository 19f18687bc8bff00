/*
 * Checks the parameters that CallManager.placeCallWithParams gives an outgoing call on a Linphone
 * core started for the test. placeAndRead() starts the app's CallManager, places a call to a fixed
 * SIP address and returns the current parameters of the last call in the core's list.
 */
package app.call.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.MediaEncryption;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallManagerTest {

    private static CallParams placeAndRead(boolean video, boolean lowBandwidth, boolean encryption) {
        app.activity.listeners.CallManager.createAndStart(RuntimeEnvironment.getApplication(), false);
        Core core = app.activity.listeners.CallManager.getCore();
        Address address = core.interpretUrl("sip:5551001@pbx.example");
        CallManager.placeCallWithParams(address, video, lowBandwidth, encryption);
        Call[] calls = core.getCalls();
        // Reading the last call keeps the check on the call just placed when one test places
        // several.
        return calls[calls.length - 1].getCurrentParams();
    }

    @Test
    public void outgoingCallIsAudioOnlyZrtpAndLowBandwidthOnASlowNetwork() {
        CallParams params = placeAndRead(false, true, true);
        assertFalse(params.isVideoEnabled());
        assertTrue(params.isLowBandwidthEnabled());
        assertEquals(MediaEncryption.ZRTP, params.getMediaEncryption());
    }

    @Test
    public void videoIsKeptOnlyWhenAskedFor() {
        // Video stays on only when it is requested, and low bandwidth stays off when it is not
        // requested.
        assertTrue(placeAndRead(true, false, false).isVideoEnabled());
        assertFalse(placeAndRead(false, false, false).isLowBandwidthEnabled());
    }
}
