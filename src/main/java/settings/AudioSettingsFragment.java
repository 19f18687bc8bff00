/*
 * onCreateView binds the two rows, seeds the switch from the echocancellation key in the sound
 * section of the account config, and makes this fragment the listener of both rows. The rows
 * therefore report back through one set of callbacks: onClicked starts calibration and onToggled
 * writes the switch back to the same key. The other two callbacks do nothing.
 */
package settings;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.activity.listeners.CallManager;
import app.settings.AccountSettings;
import app.settings.SettingActionListener;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.login.CoreEventListener;

import org.linphone.core.Config;
import org.linphone.core.Core;
import org.linphone.settings.widget.BasicSetting;
import org.linphone.settings.widget.SwitchSetting;

/**
 * Audio settings of the SIP core: the echo canceller switch and the echo calibration row, whose
 * result a mode 3 CoreEventListener reports back here.
 */
public class AudioSettingsFragment extends Fragment implements SettingActionListener {
    public SwitchSetting echoCancellerPreference;
    public BasicSetting calibrationPreference;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_settings, container, false);
        echoCancellerPreference = view.findViewById(R.id.pref_echo_cancellation);
        calibrationPreference = view.findViewById(R.id.pref_echo_canceller_calibration);
        echoCancellerPreference.setTitle(getString(R.string.ec_canceller_title));
        calibrationPreference.setTitle(getString(R.string.ec_calibration_title));
        Config config = AccountSettings.getInstance().getConfig();
        // Without a config the switch shows off; with one, a missing key reads as on.
        echoCancellerPreference.setChecked(config != null && config.getBool("sound", "echocancellation", true));
        echoCancellerPreference.setListener(this);
        calibrationPreference.setListener(this);
        return view;
    }

    /** The calibration row: calibrates with the audio in communication mode. */
    @Override
    public void onClicked() {
        Core core = CallManager.getCore();
        // With no SIP core the click does nothing and the subtitle keeps its text.
        if (core == null) {
            return;
        }
        calibrationPreference.setSubtitle(getString(R.string.ec_calibrating));
        ((AudioManager) requireActivity().getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_COMMUNICATION);
        // The listener is added before calibration starts so the result cannot arrive before
        // anyone listens for it.
        core.addListener(new CoreEventListener(3, this));
        CallManager.getInstance().startEchoCalibration();
    }

    @Override
    public void onMessage(String value) {
    }

    /** The echo canceller switch. */
    @Override
    public void onToggled(boolean checked) {
        Config config = AccountSettings.getInstance().getConfig();
        // Without a config the change is not saved, and the next view reads the old value again.
        if (config != null) {
            config.setBool("sound", "echocancellation", checked);
        }
    }

    @Override
    public void onValueChanged(String value) {
    }
}
