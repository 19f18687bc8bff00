package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
        Intent start = new Intent().putExtra("starting_screen", "chat");
        ActivityController<LinphoneLauncherActivity> launcher =
                Robolectric.buildActivity(LinphoneLauncherActivity.class, start).create();
        LinphoneLauncherActivity activity = launcher.get();
        activity.onServiceReady();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("chat", next.getStringExtra("starting_screen"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startWithSavedSessionOpensTheMainScreen() {
        FakeAndroidKeyStore.install();
        try {
            CallIdMapper.putSecureString(CallIdMapper.getSecurePreferences(RuntimeEnvironment.getApplication()), "refreshtoken", "r1");
            LinphoneLauncherActivity activity = Robolectric.buildActivity(LinphoneLauncherActivity.class).create().get();
            activity.onServiceReady();
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(LinphoneActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            FakeAndroidKeyStore.uninstall();
        }
    }
}
