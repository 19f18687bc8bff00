/*
 * Checks that LoginActivity, once set up, holds a LoginFragment; the fake keystore is in place
 * only for the duration of the test.
 */
package com.lanralin.snapmobileandroid.login;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import app.util.FakeAndroidKeyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void loginScreenOpensWithTheLoginForm() {
        FakeAndroidKeyStore.install();
        try {
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Runs the tasks still queued on the main looper, so that any fragment transaction
            // posted during setup has run before the check.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LoginFragment));
        } finally {
            // Uninstalled in finally, so a failing assertion does not leave the fake keystore for
            // other tests.
            FakeAndroidKeyStore.uninstall();
        }
    }
}
