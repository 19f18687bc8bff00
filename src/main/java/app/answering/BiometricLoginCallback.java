package app.answering;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;

import app.logging.AppUtils;

import javax.crypto.Cipher;

/**
 * Result of the biometric prompt started from the settings: on success the login is encrypted
 * with the prompt's cipher and saved, and the encrypted-login switch is turned back on.
 */
public final class BiometricLoginCallback extends BiometricPrompt.AuthenticationCallback {
    public final PreferencesFragment fragment;

    public BiometricLoginCallback(PreferencesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
        // A prompt started without a crypto object saves nothing.
        BiometricPrompt.CryptoObject cryptoObject = result.getCryptoObject();
        Cipher cipher = cryptoObject != null ? cryptoObject.getCipher() : null;
        if (cipher == null) {
            return;
        }
        try {
            // The prompt has initialised the cipher for encryption, and it can only be used after
            // a successful authentication.
            byte[] encrypted = cipher.doFinal(PreferencesFragment.buildCredentialsPayload());
            // Stored as Base64 text, which may contain line breaks, under
            // encrypted_login_info_key.
            fragment.prefs.edit().putString("encrypted_login_info_key", Base64.encodeToString(encrypted, Base64.DEFAULT)).apply();
        } catch (Exception e) {
            // On failure, the saved login and the switch stay as they were.
            AppUtils.logErrorDetail("PreferencesFragment", "Could not encrypt the login: " + e);
            return;
        }
        // loginPending makes the switch's listener ignore this change.
        if (!fragment.encryptedLoginSwitch.isChecked()) {
            fragment.loginPending = true;
            fragment.encryptedLoginSwitch.setChecked(true);
        }
    }

    @Override
    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
        // Cancellations and errors are only logged, and the switch is left unchanged.
        AppUtils.logDebugDetail("PreferencesFragment", "Biometric prompt closed: " + errorCode + " " + errString);
    }
}
