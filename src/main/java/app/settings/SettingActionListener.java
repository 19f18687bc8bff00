/*
 * Callbacks that a setting widget raises when it is clicked, toggled, sent a message or given a
 * new value.
 */
package app.settings;

public interface SettingActionListener {
    void onClicked();

    void onMessage(String value);

    void onToggled(boolean checked);

    void onValueChanged(String value);
}
