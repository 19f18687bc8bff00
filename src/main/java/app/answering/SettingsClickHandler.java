/*
 * Handles clicks on the settings sheet, choosing the action by kind. Kind 0 closes the fragment, 1
 * opens a mic gain dialog with a slider, 2 prompts for a numeric biometric threshold, and any
 * other kind opens the call type popup menu. The biometric dialog is kept on the fragment in
 * biometricDialog after it is created.
 */
package app.answering;

import app.util.CallIdMapper;

import androidx.core.content.ContextCompat;

import app.chat.tasks.DialogClickListener2;

import androidx.appcompat.app.AlertDialog.Builder;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;

import com.lanralin.snapmobileandroid.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

public final class SettingsClickHandler implements View.OnClickListener {
    public final PreferencesFragment fragment;
    public final int kind;

    public SettingsClickHandler(PreferencesFragment preferencesFragment, int kind) {
        this.kind = kind;
        this.fragment = preferencesFragment;
    }

    @Override
    public final void onClick(View view) {
        int action = this.kind;
        int index = 0;
        PreferencesFragment preferencesFragment = this.fragment;
        switch (action) {
            case 0:
                preferencesFragment.dismiss();
                return;
            case 1:
                int gainState = PreferencesFragment.NONE;
                LayoutInflater layoutInflater = (LayoutInflater) preferencesFragment.getActivity().getSystemService("layout_inflater");
                final View inflate = layoutInflater.inflate(R.layout.mic_gain_calibration_pane, null);
                // Reads the stored gain from the fragment's preferences to place the slider and
                // label before the user moves it.
                float micGain = CallIdMapper.readMicGain(preferencesFragment.prefs);

                TextView sokVolLabel = inflate.findViewById(R.id.sokVolLabel);
                SeekBar seekBar = inflate.findViewById(R.id.sokVolControl);
                // The slider range is 0 to 30 dB, one dB per step.
                seekBar.setMin(0);
                seekBar.setMax(30);

                // Rounded for the slider only: a stored 7.6 puts the thumb at 8 while the label
                // still shows 7.6. This is set before the listener is attached, so the initial
                // placement writes nothing back.
                seekBar.setProgress(Math.round(micGain), false);
                sokVolLabel.setText(micGain + " " + preferencesFragment.getString(R.string.peak_db));

                seekBar.setOnSeekBarChangeListener(new MicGainSeekListener(preferencesFragment, sokVolLabel, 0));

                Builder alertBuilder = new Builder(preferencesFragment.getContext());
                alertBuilder.setTitle(preferencesFragment.getString(R.string.mic_gain_db_title));
                alertBuilder.setView(inflate);
                alertBuilder.setCancelable(true);
                // Each slider move is already applied and saved, so OK only closes the dialog,
                // cancelling it through kind 1.
                alertBuilder.setPositiveButton(preferencesFragment.getString(R.string.ok), new DialogButtonListener(1));
                alertBuilder.create().show();
                return;
            case 2:
                int dialogState = PreferencesFragment.NONE;

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(preferencesFragment.getContext());
                alertDialogBuilder.setTitle(preferencesFragment.getString(R.string.message_min_biometric_threshold));

                EditText editText = new EditText(preferencesFragment.getContext());
                editText.setMinHeight(48);
                // The phone input type asks for the dialpad keyboard for the threshold value.
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                editText.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(preferencesFragment.getContext(), R.color.orange_color)));
                alertDialogBuilder.setView(editText);

                // The Done listener receives the fragment and the EditText. Cancel dismisses the
                // dialog through DialogButtonListener kind 0, so no cancel listener fires.
                alertDialogBuilder.setPositiveButton(preferencesFragment.getResources().getString(R.string.done), new DialogClickListener2(preferencesFragment, editText, 1));
                alertDialogBuilder.setNegativeButton(preferencesFragment.getResources().getString(R.string.alert_dialog_cancel), new DialogButtonListener(0));

                // Stored on the fragment before showing, so the fragment holds a reference to the
                // open dialog.
                preferencesFragment.biometricDialog = alertDialogBuilder.create();
                preferencesFragment.biometricDialog.show();
                return;
            default:
                ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(preferencesFragment.requireContext(), R.style.PopupMenuOverlapAnchor);
                PopupMenu layoutListener = new PopupMenu(contextThemeWrapper, preferencesFragment.callTypeRow);
                layoutListener.getMenuInflater().inflate(R.menu.menu_calltype, layoutListener.getMenu());

                // Sets every menu item's icon to alpha 222 out of 255. Each item in menu_calltype
                // needs an icon, because a missing one makes getIcon() return null and this line
                // throws.
                while (true) {
                    if (index < layoutListener.getMenu().size()) {
                        layoutListener.getMenu().getItem(index).getIcon().setAlpha(222);
                        index++;
                    } else {
                        break;
                    }
                }

                // The app-call item's title becomes the call_via_app string followed by a space
                // and a fixed app name.
                layoutListener.getMenu().findItem(R.id.menuAppCallId).setTitle(preferencesFragment.getResources().getString(R.string.call_via_app) + " Acme Phone");

                layoutListener.setOnMenuItemClickListener(new com.google.firebase.messaging.r_2(11, this));
                // Forces the icons to show, since popup menus otherwise leave them hidden.
                layoutListener.setForceShowIcon(true);
                layoutListener.show();
                return;
        }
    }
}
