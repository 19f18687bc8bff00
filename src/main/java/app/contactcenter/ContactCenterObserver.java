/*
 * Reacts to the three LiveData streams that ContactCenterFragment registers in onCreate, chosen by
 * observerType: 0 for availability, 1 for the status message, and any other value for the queue
 * list. Each branch writes into the fragment's public fields or calls its chip and token methods,
 * so the fragment must be attached when a value arrives.
 */
package app.contactcenter;

import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.lanralin.snapmobileandroid.R;

import java.util.List;

import org.linphone.LinphoneActivity;

public final class ContactCenterObserver implements Observer {
    public final int observerType;

    public final ContactCenterFragment fragment;

    public ContactCenterObserver(ContactCenterFragment contactCenterFragment, int observerType) {
        this.observerType = observerType;
        this.fragment = contactCenterFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.observerType) {
            case 0:
                // When offline, the icons are repainted off and pendingStatusMessage is settled.
                // An empty pending message becomes the offline text, and a known one is sent as
                // is. An unknown one sends the offline text only when the chip still reads online
                // or single-call. Any non-null pending message is then cleared; a null one leaves
                // nothing to do.
                Boolean bool = (Boolean) obj;
                this.fragment.online = bool.booleanValue();
                if (!bool.booleanValue()) {
                    this.fragment.updateOnlineIcons(false);
                    if (this.fragment.pendingStatusMessage != null && this.fragment.pendingStatusMessage.equals("")) {
                        Log.d("CALL_CENTER", "getUserAvailability onChanged: Changing the status message since it is empty or null");
                        this.fragment.viewModel.updateToken(this.fragment.getString(R.string.message_offline));
                        this.fragment.pendingStatusMessage = null;
                        return;
                    } else {
                        if (this.fragment.pendingStatusMessage != null) {
                            if (this.fragment.isKnownStatus(this.fragment.pendingStatusMessage)) {
                                this.fragment.viewModel.updateToken(this.fragment.pendingStatusMessage);
                            } else if (((TextView) ((LinearLayout) ((LinphoneActivity) this.fragment.requireActivity()).findViewById(R.id.chiproot)).findViewById(R.id.chipstatus)).getText().toString().equalsIgnoreCase(this.fragment.getString(R.string.message_online)) || ((TextView) ((LinearLayout) ((LinphoneActivity) this.fragment.requireActivity()).findViewById(R.id.chiproot)).findViewById(R.id.chipstatus)).getText().toString().equalsIgnoreCase(this.fragment.getString(R.string.message_single_call))) {
                                this.fragment.viewModel.updateToken(this.fragment.getString(R.string.message_offline));
                            }
                            this.fragment.pendingStatusMessage = null;
                            return;
                        }
                        return;
                    }
                }
                // When online, the icons are repainted on, but only an empty pending message is
                // settled, to the online text. A non-empty pending message stays set for a later
                // offline value. Example: a pending "" with true sends the online token and nulls
                // the pending message.
                this.fragment.updateOnlineIcons(true);
                if (this.fragment.pendingStatusMessage != null && this.fragment.pendingStatusMessage.equals("")) {
                    Log.d("CALL_CENTER", "getUserAvailability onChanged: Changing the status message since it doesn't match the online state.");
                    this.fragment.viewModel.updateToken(this.fragment.getString(R.string.message_online));
                    this.fragment.pendingStatusMessage = null;
                    return;
                }
                return;
            case 1:
                String str = (String) obj;
                Log.d("CALL_CENTER", "getUserStatusMessage: onChanged: " + str);
                if (str != null) {
                    // An empty message follows the online flag. The three upper-case codes are
                    // matched exactly, including case, and swapped for their localized texts. Any
                    // other text goes to setStatusChipText unchanged, which still shows it only if
                    // isKnownStatus accepts it.
                    if (str.equals("")) {
                        str = this.fragment.online ? "ONLINE" : "OFFLINE";
                    }
                    if (str.equals("ONLINE")) {
                        ContactCenterFragment.setStatusChipText(this.fragment, this.fragment.getString(R.string.message_online));
                        return;
                    } else if (str.equals("OFFLINE")) {
                        ContactCenterFragment.setStatusChipText(this.fragment, this.fragment.getString(R.string.message_offline));
                        return;
                    } else if (str.equals("SINGLE-CALL")) {
                        ContactCenterFragment.setStatusChipText(this.fragment, this.fragment.getString(R.string.message_single_call));
                        return;
                    } else {
                        ContactCenterFragment.setStatusChipText(this.fragment, str);
                        return;
                    }
                }
                return;
            default:
                List list = (List) obj;
                if (list != null) {
                    // A non-empty list shows the chip only while the fragment is resumed. An empty
                    // list, or a non-empty one while paused, hides the chip, and a null list
                    // changes nothing.
                    if (list.size() > 0 && this.fragment.resumed) {
                        this.fragment.showAgentStatusChip();
                        return;
                    }
                    this.fragment.hideAgentStatusChip();
                    return;
                }
                return;
        }
    }
}
