/*
 * A settings row with a switch: the base initView builds the texts, then the switch gets a
 * check-change listener and the row a click listener.
 */
package org.linphone.settings.widget;

import app.calllog.CheckedChangeListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.Switch;

import app.settings.SettingClickListener;

public class SwitchSetting extends BasicSetting {
    public Switch switchView;

    public SwitchSetting(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SwitchSetting(Context context) {
        super(context);
    }

    @Override
    public final void inflateLayout() {
        rootView = LayoutInflater.from(context).inflate(2131558727, this, true);
    }

    @Override
    public final void initView(AttributeSet attributeSet) {
        super.initView(attributeSet);
        switchView = rootView.findViewById(2131363274);

        switchView.setOnCheckedChangeListener(new CheckedChangeListener(2, this));

        RelativeLayout switchSetting = rootView.findViewById(2131363270);
        // This replaces the listener the base initView set on the same row view, since a view
        // keeps only its last click listener.
        switchSetting.setOnClickListener(new SettingClickListener(this, 1));
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        switchView.setEnabled(enabled);
    }
}
