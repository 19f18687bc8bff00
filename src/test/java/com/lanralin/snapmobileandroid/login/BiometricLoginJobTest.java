package com.lanralin.snapmobileandroid.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import app.util.CallIdMapper;

import com.lanralin.snapmobileandroid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import server.Phone;

/**
 * Biometric login in the preferences, as far as the host allows: after a password login
 * on a device with a strong biometric enrolled, turning it on prepares the keystore cipher (its IV
 * kept) and shows the system's biometric prompt. (The host's prompt answers without the
 * crypto object, so the encrypted login that follows a scan is out of its reach.)
 */
@RunWith(RobolectricTestRunner.class)
public class BiometricLoginJobTest {
    private Phone phone;

    @After
    public void close() {
        // The shadow keeps the current prompt statically, so it is reset to keep it from reaching
        // the next test.
        ShadowBiometricPrompt.reset();
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void turningOnBiometricLoginShowsThePrompt() throws Exception {
        phone = new Phone().licensed();
        // The device has a strong biometric enrolled.
        ((ShadowBiometricManager) Shadow.extract(phone.app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        phone.launch();
        assertTrue(phone.until(() -> phone.current instanceof LoginActivity && phone.screen().contains("Sign in with Office 365"), 10000));
        ((EditText) phone.current.findViewById(R.id.login_username)).setText("1001@example.test");
        ((EditText) phone.current.findViewById(R.id.login_password)).setText("alice-pass");
        phone.current.findViewById(R.id.login_password_button).performClick();
        assertTrue(phone.until(() -> phone.current instanceof LinphoneActivity, 20000));

        LinphoneActivity main = (LinphoneActivity) phone.current;
        main.findViewById(R.id.menu_settings).performClick();
        // The result is not asserted; if the fragment never appears, the next line fails on null.
        phone.until(() -> main.getSupportFragmentManager().findFragmentByTag("preferences") != null, 5000);
        Dialog settings = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("preferences")).getDialog();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.login_type_row).getVisibility());
        settings.findViewById(R.id.encrypted_login_switch).performClick();
        // With no condition to poll, settle gives the switch time to open its dialog before the
        // latest dialog is taken.
        phone.settle(200);
        ShadowDialog.getLatestDialog().findViewById(R.id.bio_btn).performClick();
        phone.settle(300);

        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertEquals("Biometric login for Persona Connect+", ShadowBiometricPrompt.getCurrentPrompt().getTitle().toString());
        // The stored IV shows the keystore cipher was prepared, even though the prompt's answer
        // goes no further here.
        assertNotNull(CallIdMapper.getString(CallIdMapper.getSecurePreferences(phone.app), "biometric_decrypt_key_iv", null));
    }
}
