package app.calllog2;

import android.os.Bundle;

import app.settings.AccountSettings;
import app.ui4.BaseActivity;
import app.ui4.CheckedChangeListener3;

public abstract class ThemedActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AccountSettings accountSettings = AccountSettings.getInstance();
        // the default follows the night mode setting, 2 meaning night mode is on
        if (accountSettings.getConfig() != null
                && accountSettings.getConfig().getBool("app", "dark_mode", CheckedChangeListener3.defaultNightMode == 2)) {
            // setTheme must run before super.onCreate so that views created there use this theme.
            setTheme(2132017488);
        }
        super.onCreate(savedInstanceState);
    }
}
