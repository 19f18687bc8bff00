/*
 * Activity base that applies a fixed theme when the dark_mode config flag is set, defaulting to
 * the current night mode setting.
 */
package app.calllog2;

import android.os.Bundle;

import app.settings.AccountSettings;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

public abstract class ThemedActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AccountSettings accountSettings = AccountSettings.getInstance();
        // the default follows the night mode setting, 2 meaning night mode is on
        if (accountSettings.getConfig() != null
                && accountSettings.getConfig().getBool("app", "dark_mode", AppCompatDelegate.getDefaultNightMode() == 2)) {
            // setTheme runs before super.onCreate so the theme is in place when views are built;
            // with no config the default theme stays.
            setTheme(2132017488);
        }
        super.onCreate(savedInstanceState);
    }
}
