/*
 * Checks the settings row widgets through one listener that records clicks and toggles as strings
 * in calls; onMessage and onValueChanged record nothing. Each test builds a widget with the
 * application context, attaches the listener, clicks the row view found by id in rootView and
 * asserts on what was recorded.
 */
package org.linphone.settings.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import app.settings.SettingActionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingWidgetsTest {
    /**
     * JUnit makes a new instance for each test method, so this list starts empty in every test and
     * calls.get(0) is that test's first event.
     */
    private final List<String> calls = new ArrayList<>();

    private final SettingActionListener listener = new SettingActionListener() {
        @Override
        public void onClicked() {
            calls.add("clicked");
        }

        @Override
        public void onMessage(String value) {
        }

        @Override
        public void onToggled(boolean checked) {
            calls.add("toggled " + checked);
        }

        @Override
        public void onValueChanged(String value) {
        }
    };

    @Test
    public void aRowClickReachesTheListenerOnlyWhileEnabled() {
        Context context = RuntimeEnvironment.getApplication();
        BasicSetting setting = new BasicSetting(context, null);
        setting.setListener(listener);
        // The tests click this view inside rootView rather than the widget itself, so the listener
        // is reached through the row's own click handling.
        View row = setting.rootView.findViewById(2131363270);

        row.performClick();
        // The second click comes after setEnabled(false) and must not reach the listener, so
        // exactly one entry, "clicked", is expected.
        setting.setEnabled(false);
        row.performClick();

        assertEquals(1, calls.size());
        assertEquals("clicked", calls.get(0));
    }

    @Test
    public void aSwitchRowClickTogglesTheSwitch() {
        Context context = RuntimeEnvironment.getApplication();
        SwitchSetting setting = new SwitchSetting(context, null);
        setting.setListener(listener);

        // Clicking the row, not the switch, is expected to flip switchView from unchecked to
        // checked and report "toggled true".
        setting.rootView.findViewById(2131363270).performClick();

        assertTrue(setting.switchView.isChecked());
        assertEquals("toggled true", calls.get(0));
    }
}
