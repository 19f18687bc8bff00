package app.calllog;

import viewholder.BaseViewHolder;

import app.adapters.SubscriberViewHolder;
import app.settings.SettingActionListener;
import app.viewmodel.CallDataViewModel;

import toggle.ToggleSupport;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.lanralin.snapmobileandroid.R;

import org.linphone.settings.widget.SwitchSetting;

/**
 * Checked-change handler whose kind selects the target type: 0 is the subscriber chooser, 1 a
 * toggle support object, any other kind a settings switch.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public CheckedChangeListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                SsoChooseSubscriberFragment ssoChooseSubscriberFragment = (SsoChooseSubscriberFragment) obj;
                ssoChooseSubscriberFragment.checked = z;
                ssoChooseSubscriberFragment.displayOrderCheckBox.setChecked(z);
                // Checking the box clears the adapter selection and unchecks the radio of the last
                // selected row; the recycler position is one less than selectedIndex.
                if (ssoChooseSubscriberFragment.checked) {
                    ssoChooseSubscriberFragment.adapter.selectedPosition = -1;
                    int i2 = ssoChooseSubscriberFragment.selectedIndex;
                    if (i2 >= 0) {
                        BaseViewHolder baseViewHolder = (SubscriberViewHolder) ssoChooseSubscriberFragment.recyclerView.I(i2 - 1);
                        if (baseViewHolder != null) {
                            ((RadioButton) baseViewHolder.itemView.findViewById(R.id.radio_button)).setChecked(false);
                        }
                    }
                    // After the reset the chooser points at index 0.
                    ssoChooseSubscriberFragment.selectedIndex = 0;
                }
                CallDataViewModel callDataViewModel = ssoChooseSubscriberFragment.viewModel;
                if (callDataViewModel != null) {
                    // The view model mirrors the checkbox and its count restarts at zero on every
                    // change, checked or not.
                    callDataViewModel.callActive = z;
                    callDataViewModel.callCount = 0;
                    break;
                }
                break;
            case 1:
                ToggleSupport.handleCheckedChange((ToggleSupport) obj, z);
                break;
            default:
                SwitchSetting switchSetting = (SwitchSetting) obj;
                SettingActionListener settingActionListener = switchSetting.listener;
                if (settingActionListener != null) {
                    settingActionListener.onToggled(z);
                    break;
                }
                break;
        }
    }
}
