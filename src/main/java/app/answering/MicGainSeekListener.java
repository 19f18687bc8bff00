/*
 * Applies each slider move as a microphone gain in dB to the call core, saves it under mic_gain_db
 * and shows it in the label. It serves either the settings screen (kind 0, owner a
 * PreferencesFragment) or the call screen (any other kind, owner a CallActivity).
 */
package app.answering;

import android.widget.SeekBar;
import android.widget.TextView;

import com.lanralin.snapmobileandroid.R;

import org.linphone.call.CallActivity;

import app.activity.listeners.CallManager;

public final class MicGainSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final TextView label;
    public final Object owner;
    public final int kind;

    public MicGainSeekListener(Object owner, TextView textView, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.label = textView;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (this.kind) {
            case 0:
                // Progress is used directly as dB: progress 12 sets gain 12.0, and the label reads
                // 12.0 followed by the peak_db string. fromUser is ignored, so programmatic
                // changes are saved too.
                float gain = (float) progress;
                CallManager.getInstance().core.setMicGainDb(gain);
                PreferencesFragment preferencesFragment = (PreferencesFragment) this.owner;
                preferencesFragment.prefs.edit().putFloat("mic_gain_db", gain).apply();
                this.label.setText(gain + " " + preferencesFragment.getString(R.string.peak_db));
                return;
            default:
                float callGain = (float) progress;
                CallManager.getInstance().core.setMicGainDb(callGain);
                CallActivity callActivity = (CallActivity) this.owner;
                callActivity.preferences.edit().putFloat("mic_gain_db", callGain).apply();
                this.label.setText(callGain + " " + callActivity.getString(R.string.peak_db));
                return;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
