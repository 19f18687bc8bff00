package org.linphone;

// The app's entry screen: starts the SIP service, waits for it, then restores a saved session (the
// session's token login opens the main screen when it is done) or opens the login screen when none is.

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.security.crypto.EncryptedSharedPreferences;

import app.callhistory.UserSession;
import app.util.CallIdMapper;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.login.LoginActivity;

import executor.TaskThread;

public class LinphoneLauncherActivity extends Activity {
    public static LinphoneLauncherActivity instance;

    public Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_screen);
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        // The service can already be running, for instance when this screen is opened from the
        // service's ongoing notification. Then there is nothing to start or wait for.
        if (LinphoneService.isReady()) {
            onServiceReady();
            return;
        }
        Intent service = new Intent(this, LinphoneService.class);
        // From Android O, a service started from here must be a foreground service.
        // LinphoneService calls startForeground in its onCreate to meet that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }
        new TaskThread(this).start();
    }

    /**
     * Runs on the main thread once the service is up: a saved refresh token means the user is
     * still signed in, and the session starts again from the saved login and tokens.
     */
    public void onServiceReady() {
        EncryptedSharedPreferences securePrefs = CallIdMapper.getSecurePreferences(this);
        // A missing secure store counts the same as a missing token, so the login screen opens.
        String refreshToken = securePrefs != null ? CallIdMapper.getString(securePrefs, "refreshtoken", "") : "";
        if (refreshToken == null || refreshToken.isEmpty()) {
            startNext(LoginActivity.class);
        } else {
            SharedPreferences loginPrefs = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
            // The username comes from the plain login preferences. The password, host and tokens
            // come from the encrypted store. The host falls back to "ALLEGIANT" when none was
            // saved.
            new UserSession(CallIdMapper.getString(loginPrefs, getString(R.string.username), null),
                    CallIdMapper.getString(securePrefs, getString(R.string.password_key), null),
                    CallIdMapper.getString(securePrefs, getString(R.string.host_name_key), "ALLEGIANT"),
                    CallIdMapper.getString(securePrefs, "accesstoken", null), refreshToken, this, true, true);
        }
    }

    /** The end of the saved session's login: its SIP account registers and the main screen opens. */
    public void openMainActivity() {
        LinphoneService.registerAccount(UserSession.instance);
        startNext(LinphoneActivity.class);
    }

    // Opens the next screen with the extras this one was started with (e.g. starting_screen)
    private void startNext(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        // Finishing keeps the launcher off the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        // A newer launcher may have replaced the static reference already. Only this screen's own
        // reference is cleared.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
