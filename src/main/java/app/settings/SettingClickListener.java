/*
 * One click listener class serves several widgets. It picks its behaviour from an action code
 * fixed at construction and casts the stored target to the type that code expects. Codes 0 to 3
 * forward a click, toggle a switch, flip a checkbox or dismiss a dialog; code 4 and any other code
 * open LinphoneActivity.
 */
package app.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;
import org.linphone.settings.widget.BasicSetting;
import org.linphone.settings.widget.SwitchSetting;

public final class SettingClickListener implements View.OnClickListener {
    public final KeyEvent.Callback target;
    /**
     * The code must match target's runtime type: 0 needs a BasicSetting, 1 a SwitchSetting, 2 a
     * CheckBox and 3 a Dialog, or the cast throws ClassCastException. Other codes ignore target.
     */
    public final int action;

    public SettingClickListener(KeyEvent.Callback target, int action) {
        super();
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        KeyEvent.Callback target = this.target;
        switch(this.action) {
            case 0: {
                // A disabled title swallows the click, and a null listener is skipped.
                if(((BasicSetting)target).titleView.isEnabled()) {
                    SettingActionListener listener = ((BasicSetting)target).listener;
                    if(listener != null) {
                        listener.onClicked();
                    }
                }

                return;
            }
            case 1: {
                if(((SwitchSetting)target).switchView.isEnabled()) {
                    ((SwitchSetting)target).switchView.toggle();
                }

                return;
            }
            case 2: {
                ((CheckBox)target).setChecked(!((CheckBox)target).isChecked());
                return;
            }
            case 3: {
                ((Dialog)target).dismiss();
                return;
            }
            case 4: {
                Context context = LinphoneService.instance();
                Intent intent = new Intent(context, LinphoneActivity.class);
                // This is FLAG_ACTIVITY_NEW_TASK, which is needed because the activity is started
                // from a service context rather than from an activity.
                intent.addFlags(0x10000000);
                context.startActivity(intent);
                return;
            }
            default: {
                Context context = LinphoneService.instance();
                Intent intent = new Intent(context, LinphoneActivity.class);
                intent.addFlags(0x10000000);
                context.startActivity(intent);
            }
        }
    }
}
