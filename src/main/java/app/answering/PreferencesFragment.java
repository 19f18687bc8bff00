/*
 * A bottom-sheet settings screen that loads call and device toggles from shared preferences, shows
 * the stored phone number and call type, and hands each switch and row to a listener built with an
 * index. The encrypted-login switch drives a biometric flow: checkBiometricEnrollment either sends
 * the user to system enrollment (request 205, resumed in onActivityResult) or calls
 * startBiometricPrompt. startBiometricPrompt ensures an AES key exists in the Android keystore,
 * prepares an encrypting CBC cipher, saves its IV in secure preferences and authenticates with it
 * through BiometricLoginCallback. The lifecycle methods detach the shared window-focus listener,
 * and onDismiss also reports lost focus to LinphoneService and forwards the dismissal to the
 * activity.
 */
package app.answering;

import app.util.CallIdMapper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.biometric.BiometricManager.Authenticators;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.callhistory.UserSession;
import app.logging.AppUtils;

import addparticipants.BottomSheetShowListener;
import addparticipants.WindowFocusLogger;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.login.LoginFragment;
import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.json.JSONObject;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;

/**
 * Views and state are public fields, and every listener is constructed with a reference to this
 * fragment.
 */
public class PreferencesFragment extends BottomSheetDialogFragment {

    /**
     * Checked in onCreateView only when strong biometrics are usable or enrollable and a non-empty
     * encrypted_login_info_key is stored.
     */
    public SwitchCompat encryptedLoginSwitch;
    /**
     * Private settings file named by a string resource, loaded in onCreate, so it is null before
     * then; read here for the mobile number, login_type and encrypted login info.
     */
    public SharedPreferences prefs;

    public TextView callTypeText;
    public TextView phoneNumberText;
    public RelativeLayout callTypeRow;
    public boolean loginPending = false;
    public View rootView;
    /**
     * One final instance, so the listener added in onCreateView is the same object removed in
     * onPause, onDismiss and onDestroy.
     */
    public final WindowFocusLogger windowFocusListener = new WindowFocusLogger(7);

    /**
     * Dismissed in onPause when showing, so it does not stay up over a paused screen.
     */
    public AlertDialog biometricDialog;

    /**
     * Base for listener indices: the encrypted-login switch and toolbar use NONE itself, the other
     * switches and rows NONE plus 1 to 5.
     */
    public static final int NONE = 0;
    /**
     * Used for createKey and deleteKey, while startBiometricPrompt passes the same literal
     * directly to containsAlias and getKey, so both spellings must change together.
     */
    public static final String KEY_ALIAS = "BIOMETRIC_KEYSTORE_Persona Connect+";


    /**
     * host_id comes from LoginFragment.loginProvider, and username and password come from
     * UserSession.instance, or null when there is no session.
     */
    public static byte[] buildCredentialsPayload() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("host_id", LoginFragment.loginProvider);
            UserSession session = UserSession.instance;
            payload.put("username", (session != null ? session.loginUsername : null));
            UserSession session2 = UserSession.instance;
            payload.put("password", (session2 != null ? session2.loginPassword : null));

        } catch (Exception e) {
            // A failing put is only printed, and the payload keeps whatever fields were added
            // before it.
            e.printStackTrace();
        }
        // Gson turns the JSONObject into a string, which is returned as UTF-8 bytes.
        String dataGsonString = new Gson().toJson(payload);
        byte[] byts = dataGsonString.getBytes(StandardCharsets.UTF_8);
        return byts;
    }

    /**
     * Used when the encrypted-login switch is turned on. With no strong biometric enrolled on API
     * 30 or later the system enrollment screen opens and enrollment is checked again on return; below
     * API 30 nothing happens. Any other status, such as no hardware, is ignored.
     */
    public final void checkBiometricEnrollment(){
        // Without an attached context the switch does nothing and no prompt or settings screen
        // appears.
        if (getContext() == null) {
            return;
        }
        BiometricManager biometricManager = BiometricManager.from(getContext());

        int authStatus = biometricManager.canAuthenticate(Authenticators.BIOMETRIC_STRONG);

        if (authStatus == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                // Removing the key here means the prompt after enrollment finds no alias and
                // startBiometricPrompt creates a fresh one.
                BiometricKeys.deleteKey(KEY_ALIAS);
                final Intent enroll = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
                enroll.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                        Authenticators.BIOMETRIC_STRONG);
                // Request code 205 is the only one onActivityResult acts on.
                startActivityForResult(enroll, 205);
            }
        } else if (authStatus == BiometricManager.BIOMETRIC_SUCCESS) {
            // Passing false reuses an existing key and still allows one retry with a new key.
            startBiometricPrompt(false);
        }
    }

    /**
     * newKeySetup true forces key creation and turns off the retry, so one call shows at most one
     * more attempt.
     */
    public final void startBiometricPrompt(boolean newKeySetup){
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Executor mainExecutor = ContextCompat.getMainExecutor(activity);

        BiometricLoginCallback callback = new BiometricLoginCallback(this);
        // A null executor throws before any keystore work is done.
        if (mainExecutor == null) {
            throw new IllegalArgumentException("Executor must not be null.");
        }
        FragmentManager keyguardManager = activity.getSupportFragmentManager();

        // The literal word appname in the title resource is replaced with a fixed name.
        String biometricPromptTitle = getContext().getString(R.string.biometric_prompt_title)
                .replaceAll("appname", "Persona Connect+");
        String biometricPromptSubTitle = getContext().getString(R.string.biometric_prompt_subtitle);
        String biometricPromptCancel = getContext().getString(R.string.cancel);

        // validate the prompt settings before filling in the prompt info
        if (TextUtils.isEmpty(biometricPromptTitle)) {
            throw new IllegalArgumentException("Title must be set and non-empty.");
        }
        // BIOMETRIC_STRONG and DEVICE_CREDENTIAL share no bits, so credentialAllowed is false: a
        // non-empty cancel text is required and the check after it never throws.
        boolean credentialAllowed = (Authenticators.BIOMETRIC_STRONG & Authenticators.DEVICE_CREDENTIAL) != 0;
        if (TextUtils.isEmpty(biometricPromptCancel) && !credentialAllowed) {
            throw new IllegalArgumentException("Negative text must be set and non-empty.");
        }
        if (!TextUtils.isEmpty(biometricPromptCancel) && credentialAllowed) {
            throw new IllegalArgumentException(
                    "Negative text must not be set if device credential authentication is allowed.");
        }

        // Confirmation is required, only strong biometrics are allowed, and the cancel text is the
        // negative button.
        BiometricPrompt.PromptInfo promptInfoMade = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(biometricPromptTitle)
                .setSubtitle(biometricPromptSubTitle)
                .setNegativeButtonText(biometricPromptCancel)
                .setConfirmationRequired(true)
                .setAllowedAuthenticators(Authenticators.BIOMETRIC_STRONG)
                .build();
        Cipher cipherObject = null;

        boolean dataIsEncrypted=false;

        try {
            // Stays false when the keystore cannot be loaded, which leads to a new key being
            // created.
            boolean contains = false;
            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                contains = keyStore.containsAlias("BIOMETRIC_KEYSTORE_Persona Connect+");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!contains || newKeySetup) {
                // Key is missing or a new one was requested: create it
                BiometricKeys.createKey(KEY_ALIAS);
            }
            try {
                // AES/CBC/PKCS7 must match the key's settings; if the cipher or key cannot be
                // obtained, init throws and the outer catch treats it like an invalidated key.
                cipherObject = Cipher.getInstance(
                        KeyProperties.KEY_ALGORITHM_AES + "/"
                                + KeyProperties.BLOCK_MODE_CBC + "/"
                                + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            } catch (Exception e) {
                e.printStackTrace();
                cipherObject = null;
            }
            SecretKey cipherKey = null;
            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                // Keystore keys take no password, hence null.
                cipherKey = (SecretKey) keyStore.getKey("BIOMETRIC_KEYSTORE_Persona Connect+", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Encrypt mode without an IV lets the provider pick one, which getIV then reads.
            cipherObject.init(Cipher.ENCRYPT_MODE, cipherKey);
            byte[] iv = cipherObject.getIV();
            // Base64.DEFAULT inserts line breaks, so whatever decodes this IV has to accept them.
            String ivString = Base64.encodeToString(iv, Base64.DEFAULT);
            // store the IV for later decryption
            try{
                // A failure here is only printed; dataIsEncrypted is still set and the prompt
                // still shows without a saved IV.
                SharedPreferences.Editor encryptedSharedPreferences = (SharedPreferences.Editor) CallIdMapper.getSecurePreferences(getContext().getApplicationContext()).edit();
                encryptedSharedPreferences.putString("biometric_decrypt_key_iv", ivString);
                encryptedSharedPreferences.apply();
            }catch (Exception e){
                e.printStackTrace();
            }
            // Reached only after init succeeded, and it gates the prompt below.
            dataIsEncrypted = true;
        } catch (Exception e) {
            // Deleting the key before retrying makes the retry's containsAlias false, so it builds
            // a new key even before newKeySetup is checked.
            AppUtils.logErrorDetail("PreferencesFragment", "Key invalidated by change in biometric credentials -- must create a new one and retry the encryption");
            e.printStackTrace();
            BiometricKeys.deleteKey(KEY_ALIAS);
            // retry once with a freshly generated key
            if (!newKeySetup) {
                // The retry shows its own prompt, and this call's dataIsEncrypted stays false, so
                // two prompts are not shown; a failing retry stops here.
                startBiometricPrompt(true);
            }
        }
        if (cipherObject != null && dataIsEncrypted) {
            BiometricPrompt.CryptoObject dVar = new BiometricPrompt.CryptoObject(cipherObject);
            // With only BIOMETRIC_STRONG (0x000F) allowed, c & 255 is 15, not 255, and the
            // device-credential bit is clear, so neither check throws.
            int c = promptInfoMade.getAllowedAuthenticators();
            if ((c & 255) == 255) {
                throw new IllegalArgumentException("Crypto-based authentication is not supported for Class 2 (Weak) biometrics.");
            }
            if (Build.VERSION.SDK_INT < 30 && (c & Authenticators.DEVICE_CREDENTIAL) != 0) {
                throw new IllegalArgumentException(
                        "Crypto-based authentication is not supported for device credential prior to API 30.");
            }
            // When the fragment manager is missing or its state is already saved, the problem is
            // only logged and no prompt appears.
            if (keyguardManager == null) {
                Log.e("BiometricPromptCompat", "Unable to start authentication. Client fragment manager was null.");
            } else if (keyguardManager.isStateSaved()) {
                Log.e("BiometricPromptCompat", "Unable to start authentication. Called after onSaveInstanceState().");
            } else {
                // The authentication result reaches BiometricLoginCallback on the main thread.
                new BiometricPrompt(activity, mainExecutor, callback).authenticate(promptInfoMade, dVar);
            }
        }
    }

    /**
     * Only the return from biometric enrollment is handled; other request codes fall to the
     * default case.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // back from the biometric enrollment settings
            case 205: {
                AppUtils.logDebugDetail("PreferencesFragment", "onActivityResult, result code: " + resultCode + ", data: " + (data != null ? data.toString() : "null"));
                // Checks again so a completed enrollment goes straight to the prompt; a
                // still-empty enrollment does not reopen settings.
                if (getContext() != null && BiometricManager.from(getContext())
                        .canAuthenticate(Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS) {
                    startBiometricPrompt(false);
                }
            }
            default:
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // getActivity is assumed non-null here, and prefs must be set before onCreateView reads
        // it.
        prefs = getActivity().getSharedPreferences(getString(R.string.shared_settings_file_name), Context.MODE_PRIVATE);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // The toggles live in the default preferences, a different file from prefs.
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences (getActivity());

        SwitchCompat vibrationSwitch = (SwitchCompat) rootView.findViewById(R.id.vibrationSwitch);
        SwitchCompat geolocationSwitch = (SwitchCompat) rootView.findViewById(R.id.geolocationSwitch);
        SwitchCompat autodimSwitch = (SwitchCompat) rootView.findViewById(R.id.autodimSwitch);
        SwitchCompat rportSwitch = (SwitchCompat) rootView.findViewById(R.id.rportSwitch);
        SwitchCompat gravitarSwitch = (SwitchCompat) rootView.findViewById(R.id.gravatarSwitch);
        phoneNumberText = (TextView) rootView.findViewById(R.id.phoneNumberText);
        RelativeLayout accountRow = (RelativeLayout) rootView.findViewById(R.id.update_account_row);
        // The geolocation row and label are made visible regardless of the layout's own setting.
        rootView.findViewById(R.id.geolocationRow).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.geolocationLabel).setVisibility(View.VISIBLE);

        // The third argument is the value used when the key is absent: vibration, autodim and
        // rport start on, geolocation and gravatar off.
        vibrationSwitch.setChecked(CallIdMapper.getBoolean(defaultPreferences, "vibration.enable", true));
        geolocationSwitch.setChecked(CallIdMapper.getBoolean(defaultPreferences, "geolocation.enable", false));
        autodimSwitch.setChecked(CallIdMapper.getBoolean(defaultPreferences, "autodim.enable", true));
        rportSwitch.setChecked(CallIdMapper.getBoolean(defaultPreferences, "rport.enable", true));
        gravitarSwitch.setChecked(CallIdMapper.getBoolean(defaultPreferences, "gravitar.enable", false));

        // Indices 1 to 5 pick which setting each toggle listener updates; they must stay in step
        // with SettingsToggleListener.
        vibrationSwitch.setOnCheckedChangeListener(new SettingsToggleListener(this, NONE + 1));
        geolocationSwitch.setOnCheckedChangeListener(new SettingsToggleListener(this, NONE + 2));
        autodimSwitch.setOnCheckedChangeListener(new SettingsToggleListener(this, NONE + 3));
        rportSwitch.setOnCheckedChangeListener(new SettingsToggleListener(this, NONE + 4));
        gravitarSwitch.setOnCheckedChangeListener(new SettingsToggleListener(this, NONE + 5));
        // Click indices are 0 for the toolbar, 1 for the account row, 2 for the phone row and 3
        // for the call-type row.
        accountRow.setOnClickListener(new SettingsClickHandler(this, NONE + 1));

        callTypeRow = (RelativeLayout) rootView.findViewById(R.id.calltype_row);
        callTypeText = (TextView) rootView.findViewById(R.id.callTypeText);
        LinearLayout phoneRow = (LinearLayout) rootView.findViewById(R.id.phone_number_row);
        // When unusedFlagJ is false both rows are hidden, though their click handlers are still
        // attached below.
        if (!UserSession.instance.unusedFlagJ) {
            phoneRow.setVisibility(View.GONE);
            callTypeRow.setVisibility(View.GONE);
        }
        // Sources in order: the stored mobile number, then the static number on LinphoneActivity,
        // then an empty string; stored numbers go through PhoneFormatter.
        String mobileNumber = CallIdMapper.getString(prefs, "mobile number", null);
        if (mobileNumber != null){
            phoneNumberText.setText(PhoneFormatter.format(mobileNumber));
        }else{
            if (LinphoneActivity.phoneNumber != null){
                phoneNumberText.setText(PhoneFormatter.format(LinphoneActivity.phoneNumber));
            }else{
                phoneNumberText.setText("");
            }
        }

        phoneRow.setOnClickListener(new SettingsClickHandler(this, NONE + 2));
        // Value 0 shows a fixed name, 1 the integrated label and 2 the cellular label; any other
        // value leaves the layout's text unchanged.
        int useOriginalCallType = CallIdMapper.getInt(defaultPreferences, "calltype.enable");
        switch (useOriginalCallType){
            case 0: {
                callTypeText.setText("Persona Connect+");
                break;
            }
            case 1: {
                callTypeText.setText(getString(R.string.calltype_integrated));
                break;
            }
            case 2: {
                callTypeText.setText(getString(R.string.calltype_cellular));
            }
        }
        callTypeRow.setOnClickListener(new SettingsClickHandler(this, NONE + 3));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar2);
        toolbar.setTitle(getString(R.string.settings_title));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
        toolbar.setNavigationOnClickListener(new SettingsClickHandler(this, NONE));
        // Each of onPause, onDismiss and onDestroy removes it, so removals after the first are
        // wrapped in try blocks.
        rootView.getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);

        //hide encrypted login type row unless strong biometrics are usable and the password login type is used
        RelativeLayout login_type_layout = (RelativeLayout)rootView.findViewById(R.id.login_type_row);
        BiometricManager biometricManager = null;
        if (getContext()!=null) {
            biometricManager = BiometricManager.from(getContext());

            int authStatus = biometricManager.canAuthenticate(Authenticators.BIOMETRIC_STRONG);
            String login_type = CallIdMapper.getString(prefs, "login_type", null);
            // The empty branch keeps the row visible; NONE_ENROLLED also counts so the user can
            // enroll through checkBiometricEnrollment.
            if (
                    (authStatus == BiometricManager.BIOMETRIC_SUCCESS
                            ||authStatus == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) &&
                            login_type != null && login_type.equals("password")){

            }else{
                login_type_layout.setVisibility(View.GONE);
            }
        }else{
            login_type_layout.setVisibility(View.GONE);
        }

        encryptedLoginSwitch = (SwitchCompat)rootView.findViewById(R.id.encrypted_login_switch);
        boolean checkableEncryptedLoginSwitch = false;
        if (getContext()!=null) {
            biometricManager = BiometricManager.from(getContext());

            int authStatus = biometricManager.canAuthenticate(Authenticators.BIOMETRIC_STRONG);
            if ((authStatus == BiometricManager.BIOMETRIC_SUCCESS
                            || authStatus == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED)
                    && prefs != null) {
                String encrypted_login_info = CallIdMapper.getString(prefs, "encrypted_login_info_key", null);
                if (encrypted_login_info != null && !encrypted_login_info.equals("")) {
                    checkableEncryptedLoginSwitch = true;
                }
            }
        }
        // The state is set before the listener is attached, so loading it does not fire the
        // listener.
        encryptedLoginSwitch.setChecked(checkableEncryptedLoginSwitch);

        encryptedLoginSwitch.setOnCheckedChangeListener(new SettingsToggleListener(this, NONE));

        return rootView;
    }

    /**
     * A null rootView, when no view was created, throws inside the try and is only printed.
     */
    @Override
    public final void onDestroy() {
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Focus is reported lost before the dialog is torn down, and the activity is told of the
        // dismissal after super has run.
        LinphoneService.onWindowFocusChanged(false);
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    @Override
    public final void onPause() {
        // Dismissing the biometric dialog on pause keeps it from showing over another screen.
        if (biometricDialog!=null && biometricDialog.isShowing()){
            biometricDialog.dismiss();
        }
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
        }catch (Exception e){
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The show listener receives this fragment and the index 8.
        dialog.setOnShowListener(new BottomSheetShowListener(this, 8));
        return dialog;
    }
}
