/*
 * Places an outgoing call from the dialer, lets the far end answer on the test core, and then
 * works each control on the in-call screen, checking the core or the call after every click.
 * Toggles are pressed twice to check both directions. State changes that go through the SIP flow,
 * such as hold, video and hang up, are awaited with until(); direct settings like mute and audio
 * route are asserted at once.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lanralin.snapmobileandroid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.call.CallActivity;
import org.linphone.call.CallOutgoingActivity;
import org.linphone.core.AudioDevice;
import org.linphone.core.Call;
import org.linphone.core.CallLog;
import org.linphone.core.Core;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.Phone;

/**
 * The in-call screen's controls on an answered call: mute, speaker, earpiece and Bluetooth
 * routes, keypad digits sent on the call, hold and resume, statistics, video on and off, and hang
 * up, after which the call is in the call log.
 */
@RunWith(RobolectricTestRunner.class)
public class InCallJobTest {
    private Phone phone;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void controlsActOnTheAnsweredCall() throws Exception {
        phone = Calling.start();
        // Granted before dialing, so the microphone and camera are already allowed when the call
        // controls run.
        Shadows.shadowOf(phone.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Core core = Calling.core();
        Calling.dialer(phone, "1002").callButton.performClick();
        // The call must reach OutgoingRinging before the far end answers it.
        assertTrue(phone.until(() -> phone.current instanceof CallOutgoingActivity && Calling.lastCall().getState() == Call.State.OutgoingRinging, 10000));
        Call call = Calling.lastCall();
        // answerRemotely makes the far end accept, which takes the call to StreamsRunning and
        // opens the in-call screen.
        call.answerRemotely();
        assertTrue(phone.until(() -> phone.current instanceof CallActivity && call.getState() == Call.State.StreamsRunning, 10000));
        CallActivity screen = (CallActivity) phone.current;

        screen.findViewById(R.id.call_mute).performClick();
        assertFalse(core.isMicEnabled());
        screen.findViewById(R.id.call_mute).performClick();
        assertTrue(core.isMicEnabled());

        // Each speaker click flips the output device: the first goes to the speaker, the second
        // back to the earpiece.
        screen.findViewById(R.id.call_speaker).performClick();
        assertEquals(AudioDevice.Type.Speaker, core.getOutputAudioDevice().getType());
        screen.findViewById(R.id.call_speaker).performClick();
        assertEquals(AudioDevice.Type.Earpiece, core.getOutputAudioDevice().getType());
        // A Bluetooth headset is connected first, so there is a Bluetooth device to choose in the
        // route dialog.
        core.connectBluetoothHeadset("Car kit");
        screen.findViewById(R.id.call_audio_route).performClick();
        assertTrue(screen.audioRouteDialog.isShowing());
        screen.audioRouteDialog.findViewById(R.id.route_bluetooth).performClick();
        assertEquals(AudioDevice.Type.Bluetooth, core.getOutputAudioDevice().getType());

        screen.findViewById(R.id.call_dialpad_toggle).performClick();
        for (int key : new int[] {R.id.dtmf_1, R.id.dtmf_2, R.id.dtmf_hash}) {
            screen.findViewById(key).performClick();
        }
        // Digits are sent in the order pressed: 1, 2 and # give "12#".
        assertEquals("12#", call.getSentDtmfs());

        // The same button both holds and resumes; each change goes through the call's own states,
        // so it is polled.
        screen.findViewById(R.id.call_pause).performClick();
        assertTrue(phone.until(() -> call.getState() == Call.State.Paused, 10000));
        screen.findViewById(R.id.call_pause).performClick();
        assertTrue(phone.until(() -> call.getState() == Call.State.StreamsRunning, 10000));

        screen.findViewById(R.id.call_stats_toggle).performClick();
        TextView codec = screen.findViewById(R.id.stats_audio_codec);
        // The statistics are filled in after the panel opens, so the codec text is polled.
        assertTrue(phone.until(() -> codec.getText().toString().equals("opus / 48 kHz"), 10000));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.call_stats).getVisibility());

        screen.findViewById(R.id.call_video).performClick();
        // The wait includes StreamsRunning as well as the video flag, so the next click acts on a
        // call that has settled.
        assertTrue(phone.until(() -> call.getCurrentParams().isVideoEnabled() && call.getState() == Call.State.StreamsRunning, 10000));
        screen.findViewById(R.id.call_video).performClick();
        assertTrue(phone.until(() -> !call.getCurrentParams().isVideoEnabled() && call.getState() == Call.State.StreamsRunning, 10000));

        screen.findViewById(R.id.call_hang_up).performClick();
        assertTrue(phone.until(() -> core.getCallsNb() == 0 && screen.isFinishing(), 10000));
        // This test makes only one call, so the first log entry is that call.
        CallLog log = core.getCallLogs()[0];
        assertEquals("sip:1002@example.test", log.getToAddress().asStringUriOnly());
        // The call was answered and then ended from this side, so its status is Success.
        assertEquals(Call.Status.Success, log.getStatus());
    }
}
