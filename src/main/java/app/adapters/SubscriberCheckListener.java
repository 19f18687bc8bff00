/*
 * Handles the radio button of one SubscriberAdapter row so that only one subscriber stays
 * selected. On a check it clears the fragment's display-order checkbox and records the position.
 * Then, whenever a selection exists, it unchecks the previously selected row if that row is
 * visible. It also stores the 1-based choice in the fragment and its view model.
 */
package app.adapters;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import app.calllog.SsoChooseSubscriberFragment;
import app.logging.AppUtils;
import app.viewmodel.CallDataViewModel;
import com.lanralin.snapmobileandroid.R;

import org.json.JSONObject;

public final class SubscriberCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int position;
    public final SubscriberAdapter adapter;

    public SubscriberCheckListener(SubscriberAdapter subscriberAdapter, int position2) {
        this.adapter = subscriberAdapter;
        this.position = position2;
    }


    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        SubscriberAdapter subscriberAdapter = this.adapter;
        int i = this.position;

        if (isChecked) {
            SsoChooseSubscriberFragment subsFrag = (SsoChooseSubscriberFragment) subscriberAdapter.callback;
            subsFrag.displayOrderCheckBox.setChecked(false);
            subsFrag.checked = false;
            subscriberAdapter.selectedPosition = i;
        }

        // selectedIndex is 1-based. After row 0 was chosen it is 1, so choosing row 2 gives
        // previousIndex 0, unchecks row 0 if its holder is on screen and sets selectedIndex to 3.
        int selectedPos = subscriberAdapter.selectedPosition;
        if (selectedPos >= 0) {
            SsoChooseSubscriberFragment subsFrag = (SsoChooseSubscriberFragment) subscriberAdapter.callback;
            int previousIndex = subsFrag.selectedIndex - 1;
            if (previousIndex != selectedPos) {
                // findViewHolderForAdapterPosition returns null for rows that are not laid out,
                // and the null check skips them; those rows get their state from onBindViewHolder.
                SubscriberViewHolder previousHolder = (SubscriberViewHolder) subsFrag.recyclerView.findViewHolderForAdapterPosition(previousIndex);
                if (previousHolder != null) {
                    ((RadioButton) previousHolder.itemView.findViewById(R.id.radioButton)).setChecked(false);
                }
            }
            subsFrag.selectedIndex = selectedPos + 1;
            AppUtils.logDebugDetail("Position", "" + subsFrag.selectedIndex);
            AppUtils.logDebugDetail("Subscriber at index " + subsFrag.selectedIndex, ((JSONObject) subsFrag.subscribers.get(selectedPos)).toString());
            CallDataViewModel viewModel = subsFrag.viewModel;
            if (viewModel != null) {
                viewModel.callCount = subsFrag.selectedIndex;
            }
        }
    }
}
