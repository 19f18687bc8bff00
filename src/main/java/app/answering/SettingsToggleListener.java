/*
 * Saves settings switches, choosing the setting by kind. Kinds 1, 3, 4 and the default each write
 * one boolean to the default shared preferences, kind 2 also resets the stored country code, and
 * kind 0 controls biometric login. Turning biometric login off deletes the saved encrypted login
 * and its key. Turning it on opens a bottom sheet whose buttons and cancel listener carry the flow
 * on.
 */
package app.answering;

import app.util.CallIdMapper;

import android.app.Activity;
import android.content.Context;
import android.location.Geocoder;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.lanralin.snapmobileandroid.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.chat.tasks.CancelDispatchListener;
import app.logging.AppUtils;

import com.lanralin.snapmobileandroid.utilities.AppPrefsUtils;

public final class SettingsToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final PreferencesFragment fragment;
    public final int kind;

    public SettingsToggleListener(PreferencesFragment preferencesFragment, int kind) {
        this.kind = kind;
        this.fragment = preferencesFragment;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, boolean isChecked) {
        PreferencesFragment preferencesFragment = this.fragment;
        switch (this.kind) {
            case 0:
                // loginPending swallows exactly one change: the flag is cleared and nothing is
                // saved, deleted or shown for that callback.
                if (preferencesFragment.loginPending) {
                    preferencesFragment.loginPending = false;
                    return;
                }
                if (!isChecked) {
                    // The stored string is removed before the key is deleted, and the method
                    // returns without showing any UI.
                    preferencesFragment.prefs.edit().putString("encrypted_login_info_key", null).apply();
                    BiometricKeys.deleteKey(PreferencesFragment.KEY_ALIAS);
                    return;
                }
                Activity activity = preferencesFragment.getActivity();
                // Without an attached activity the switch stays on, but no sheet appears and
                // nothing is saved.
                if (activity != null) {
                    final View view = activity.getLayoutInflater().inflate(R.layout.biometric_bottom_sheet, null);
                    final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
                    Toolbar toolbar = view.findViewById(R.id.toolbar);
                    toolbar.setTitle(preferencesFragment.getString(R.string.toggle_biometric_feature));
                    toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
                    // The back arrow only cancels the sheet (kind 0). The action button below
                    // cancels it and then checks biometric enrollment (kind 1), and its message
                    // has the appname placeholder replaced with a fixed app name.
                    toolbar.setNavigationOnClickListener(new DialogCancelListener(preferencesFragment, bottomSheetDialog, 0));

                    ((TextView) view.findViewById(R.id.bio_dialog_message_txt)).setText(preferencesFragment.getString(R.string.biometric_dialog_message).replaceAll("appname", "Acme Phone"));
                    ((Button) view.findViewById(R.id.bio_btn)).setOnClickListener(new DialogCancelListener(preferencesFragment, bottomSheetDialog, 1));

                    bottomSheetDialog.setCancelable(true);
                    bottomSheetDialog.setCanceledOnTouchOutside(true);
                    // 3 is BottomSheetBehavior.STATE_EXPANDED, so the sheet opens fully rather
                    // than peeking.
                    bottomSheetDialog.getBehavior().setState(3);
                    bottomSheetDialog.setContentView(view);
                    // Runs on every cancel path: the back arrow, the action button, the back key
                    // or a touch outside.
                    bottomSheetDialog.setOnCancelListener(new CancelDispatchListener(1, preferencesFragment));
                    bottomSheetDialog.show();
                    return;
                }
                return;
            case 1:
                PreferenceManager.getDefaultSharedPreferences(preferencesFragment.getActivity()).edit().putBoolean("vibration.enable", isChecked).apply();
                return;
            case 2:
                PreferenceManager.getDefaultSharedPreferences(preferencesFragment.getActivity()).edit().putBoolean("geolocation.enable", isChecked).apply();

                FragmentActivity activity1 = preferencesFragment.getActivity();
                // Reads back the value just written. apply() updates the in-memory preferences at
                // once, so this matches isChecked.
                boolean useMobileLocalization = CallIdMapper.getBoolean(PreferenceManager.getDefaultSharedPreferences(activity1), "geolocation.enable", false);
                if (useMobileLocalization) {
                    try {
                        LocationManager lm = (LocationManager) activity1.getSystemService(Context.LOCATION_SERVICE);
                        lm.getProviders(true);
                        new Geocoder(activity1);
                        // Always ends in the fallback below
                        throw null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.logErrorDetail("LocalizationHelper", "Error retrieving geolocation country code!");
                        // Both the error path and the disabled path end in resetCountryCode, so
                        // the country code is reset whichever way the switch goes.
                        CountryCodeHelper.resetCountryCode(activity1);
                    }
                } else {
                    CountryCodeHelper.resetCountryCode(activity1);
                }
                com.microsoft.graph.models.a_2.v(new StringBuilder("Country Code: "), AppPrefsUtils.message, "LocalizationHelper");

                return;
            case 3:
                PreferenceManager.getDefaultSharedPreferences(preferencesFragment.getActivity()).edit().putBoolean("autodim.enable", isChecked).apply();
                return;
            case 4:
                PreferenceManager.getDefaultSharedPreferences(preferencesFragment.getActivity()).edit().putBoolean("rport.enable", isChecked).apply();
                return;
            default:
                PreferenceManager.getDefaultSharedPreferences(preferencesFragment.getActivity()).edit().putBoolean("gravitar.enable", isChecked).apply();
                return;
        }
    }
}
