/*
 * Creates the launcher activity and calls its service-ready callback by hand, then checks the
 * route it takes. With no saved session it opens the login screen, forwards the starting-screen
 * extra and finishes. With a saved username and refresh token it sets the user session and starts
 * no screen. The fake keystore is installed only around the second test and removed in finally, so
 * it never outlives that test.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.callhistory.UserSession;
import app.util.CallIdMapper;
import app.util.FakeAndroidKeyStore;

import com.lanralin.snapmobileandroid.MyApp;
import com.lanralin.snapmobileandroid.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LinphoneLauncherActivityTest {

    @Test
    public void startWithoutSavedSessionOpensLoginAndKeepsTheStartingScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        // The starting-screen value must reach the login screen unchanged.
        Intent start = new Intent().putExtra("starting_screen", "chat");
        ActivityController<LinphoneLauncherActivity> launcher =
                Robolectric.buildActivity(LinphoneLauncherActivity.class, start).create();
        LinphoneLauncherActivity activity = launcher.get();
        // Called directly, so no service has to start for the routing to run.
        activity.onServiceReady();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("chat", next.getStringExtra("starting_screen"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startWithSavedSessionStartsTheSavedLogin() {
        FakeAndroidKeyStore.install();
        try {
            // commit() writes at once, so the launcher reads the username on creation.
            RuntimeEnvironment.getApplication().getSharedPreferences("app_prefs", 0).edit().putString("username", "1001@example.test").commit();
            // Together with the username, the stored refresh token "r1" makes a saved session.
            CallIdMapper.putSecureString(CallIdMapper.getSecurePreferences(RuntimeEnvironment.getApplication()), "refreshtoken", "r1");
            LinphoneLauncherActivity activity = Robolectric.buildActivity(LinphoneLauncherActivity.class).create().get();
            activity.onServiceReady();
            assertEquals("1001@example.test", UserSession.instance.loginUsername);
            // With a session, no activity start is recorded, unlike the login case.
            assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        } finally {
            FakeAndroidKeyStore.uninstall();
        }
    }
}
