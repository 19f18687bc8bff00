/*
 * Routes checked-change events from compound buttons to a target chosen by the integer kind given
 * at construction, and also serves as the voicemail screen's refresh and request callback when
 * built from a VoicemailFragment. The target is stored as a plain Object and cast inside each
 * branch, so the kind and the target's runtime type must agree or a ClassCastException follows.
 * The subscriber-chooser branch clears the single radio selection and resets the shared view
 * model's call counters. The other branches forward the new state to a wrapped listener or to a
 * settings switch's action listener.
 */
package app.calllog;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import app.adapters.SubscriberViewHolder;
import app.settings.SettingActionListener;
import app.viewmodel.CallDataViewModel;

import android.widget.CompoundButton;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.voicemail.VoicemailHelper;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.utilities.ErrorListener;
import com.lanralin.snapmobileandroid.utilities.ResultCallback;
import com.lanralin.snapmobileandroid.utilities.SuccessListener;
import android.widget.RadioButton;

import com.lanralin.snapmobileandroid.R;

import org.linphone.settings.widget.SwitchSetting;

/**
 * Checked-change handler whose kind selects the target type: 0 is the subscriber chooser, 1 a
 * toggle support object, any other kind a settings switch. Kind 3 is the voicemail screen's
 * pull-to-refresh and the listener of its new-voicemail count request.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener,
        ResultCallback, SuccessListener, ErrorListener {
    /**
     * Only 0 and 1 have their own branches in onCheckedChanged; every other value takes the
     * settings-switch branch.
     */
    public final int kind;
    /**
     * No branch checks the runtime type before casting, so it must match what the kind expects.
     */
    public final Object target;

    public CheckedChangeListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * Fixes the kind at 3 so that onRefresh can cast the target back to the voicemail fragment.
     */
    public CheckedChangeListener(VoicemailFragment voicemailFragment) {
        this(3, voicemailFragment);
    }

    /** Pulling either list down reloads the first page of every folder, as a resume does. */
    @Override
    public final void onRefresh() {
        VoicemailFragment fragment = (VoicemailFragment) this.target;
        // The three end-of-list flags are reset before the reloads so that a folder that had
        // reported its last page can page again. They are static, so every fragment instance
        // shares them.
        VoicemailFragment.noMoreNewVoicemails = false;
        VoicemailFragment.noMoreSavedVoicemails = false;
        VoicemailFragment.noMoreTrashVoicemails = false;
        // One request per folder (new, saved, then trash), each through the shared helper instance
        // with the same context and the same string flag.
        VoicemailHelper.getInstance().loadVoicemails(fragment.getContext(), "vmail/new", "false");
        VoicemailHelper.getInstance().loadVoicemails(fragment.getContext(), "vmail/save", "false");
        VoicemailHelper.getInstance().loadVoicemails(fragment.getContext(), "trash", "false");
    }

    // The count reply and its failures change nothing on the screen; the lists come from the
    // folder requests.
    @Override
    public final void onComplete(int result, Object data, String message) {
    }

    @Override
    public final void onSuccess(VolleyError response, int payload, Object tag) {
    }

    @Override
    public final void onError(NetworkResponse error, int retryCount) {
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                SsoChooseSubscriberFragment ssoChooseSubscriberFragment = (SsoChooseSubscriberFragment) obj;
                // The fragment's flag and its display-order checkbox are both set from the new
                // state, so they stay equal even when the event came from a different button.
                ssoChooseSubscriberFragment.checked = z;
                ssoChooseSubscriberFragment.displayOrderCheckBox.setChecked(z);
                if (ssoChooseSubscriberFragment.checked) {
                    // Turning the option on drops any radio choice: the adapter's selected
                    // position becomes -1 and the row for selectedIndex is unchecked. That row is
                    // looked up one position lower; for selectedIndex 3 the holder at adapter
                    // position 2 is used. findViewHolderForAdapterPosition returns null for rows
                    // not currently laid out, hence the null check.
                    ssoChooseSubscriberFragment.adapter.selectedPosition = -1;
                    int i2 = ssoChooseSubscriberFragment.selectedIndex;
                    if (i2 >= 0) {
                        ViewHolder baseViewHolder = (SubscriberViewHolder) ssoChooseSubscriberFragment.recyclerView.findViewHolderForAdapterPosition(i2 - 1);
                        if (baseViewHolder != null) {
                            ((RadioButton) baseViewHolder.itemView.findViewById(R.id.radio_button)).setChecked(false);
                        }
                    }
                    ssoChooseSubscriberFragment.selectedIndex = 0;
                }
                CallDataViewModel callDataViewModel = ssoChooseSubscriberFragment.viewModel;
                // The view model may be absent. When it is present, its call flag follows the
                // toggle and its count restarts at 0 for either state.
                if (callDataViewModel != null) {
                    callDataViewModel.callActive = z;
                    callDataViewModel.callCount = 0;
                    break;
                }
                break;
            case 1:
                ((CompoundButton.OnCheckedChangeListener) obj).onCheckedChanged(compoundButton, z);
                break;
            default:
                SwitchSetting switchSetting = (SwitchSetting) obj;
                // A switch with no action listener attached simply ignores the toggle.
                SettingActionListener settingActionListener = switchSetting.listener;
                if (settingActionListener != null) {
                    settingActionListener.onToggled(z);
                    break;
                }
                break;
        }
    }
}
