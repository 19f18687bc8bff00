/*
 * Checks the second-factor prompt for user 1003, whose password login asks for a code. After the
 * prompt appears, an empty code has to bring up the enter-code message and a wrong one the failure
 * message. Only then does the right code have to open the main screen, all on the same screen
 * instance.
 */
package com.lanralin.snapmobileandroid.login;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lanralin.snapmobileandroid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;

import server.Phone;

/** MFA: the user whose data asks for a second factor gets the code prompt. */
@RunWith(RobolectricTestRunner.class)
public class MfaJobTest {
    private Phone phone;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    /**
     * Types the code into the MFA field and presses the prompt's button, without waiting for an
     * answer.
     */
    private void submitCode(String code) {
        ((EditText) phone.current.findViewById(R.id.mfa_code)).setText(code);
        phone.current.findViewById(R.id.placeholder_button).performClick();
    }

    @Test
    public void theRightCodeSignsInAfterAnEmptyAndAWrongOne() throws Exception {
        phone = new Phone().licensed().launch();
        assertTrue(phone.until(() -> phone.screen().contains("Sign in with Office 365"), 10000));
        ((EditText) phone.current.findViewById(R.id.login_username)).setText("1003@example.test");
        ((EditText) phone.current.findViewById(R.id.login_password)).setText("carol-pass");
        // The password login for this user ends on the code prompt rather than the main screen.
        phone.current.findViewById(R.id.login_password_button).performClick();
        assertTrue(phone.until(() -> phone.current.findViewById(R.id.mfa_code) != null, 10000));

        // Each code is submitted only after the previous answer has shown, so each message can be
        // tied to its code.
        submitCode("");
        assertTrue(phone.until(() -> phone.screen().contains(phone.app.getString(R.string.enter_mfa_code)), 5000));
        submitCode("000000");
        assertTrue(phone.until(() -> phone.screen().contains(phone.app.getString(R.string.mfa_code_failed)), 10000));
        submitCode("246810");
        assertTrue(phone.until(() -> phone.current instanceof LinphoneActivity, 20000));
    }
}
