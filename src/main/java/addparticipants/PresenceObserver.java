/*
 * Observes changes for the dialer sheet. In mode 0 the value is a map from SIP extension to
 * presence string, and each entry updates the matching server contact in the dialer list. Any
 * other mode just tells the whole adapter to redraw. In mode 0, each update copies the adapter's
 * current list, changes the matched contact's status and submits the copy. It then refreshes the
 * matching visible row on the UI thread.
 */
package addparticipants;

import androidx.recyclerview.widget.RecyclerView;

import android.app.Activity;

import androidx.lifecycle.Observer;

import app.adapters.ContactViewHolder2;
import app.callhistory.Contact;
import app.callhistory.ServerContact;
import app.logging.AppUtils;

import com.lanralin.snapmobileandroid.fragments.DialerBottomSheetFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.linphone.LinphoneActivity;

public final class PresenceObserver implements Observer
{
    public final int mode;

    public final DialerBottomSheetFragment fragment;

    public PresenceObserver(DialerBottomSheetFragment fragment, int i) {
        super();
        mode = i;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object o) {
        switch (this.mode) {
            case 0:
            {
                // This assumes the observed value is a map of strings to strings; any other type
                // fails at this cast.
                Map<String, String>	sipExtensionsPresenceList = (HashMap<String, String>)o;
                for (String key: sipExtensionsPresenceList.keySet())
                {
                    // grab the presence for the key, and set it to the contact adapter
                    String presenceForContact = sipExtensionsPresenceList.get(key);
                    // Locking on the fragment makes the copy, change and submit sequence happen
                    // one at a time for threads that lock the same fragment.
                    synchronized (fragment) {
                        AppUtils.logDebugDetail("DialerBottomSheetFragment", "Updating presence " + presenceForContact + " for contact " + key);
                        ArrayList contacts = new ArrayList(fragment.contactAdapter.getCurrentList());
                        int position = 0;
                        Contact match = null;
                        // This is a linear search for the first server contact whose extension
                        // equals the key. For example, key "201" found at index 3 sets position to
                        // 3. Only that first match is updated.
                        for (int i = 0; i < contacts.size(); i++) {
                            Contact contact = (Contact) contacts.get(i);
                            if (contact instanceof ServerContact && ((ServerContact) contact).getExtension().equals(key)) {
                                match = contact;
                                position = i;
                                break;
                            }
                        }
                        if (match != null) {
                            ((ServerContact) match).setStatus(presenceForContact);
                            contacts.set(position, match);
                            AppUtils.logDebugDetail("DialerBottomSheetFragment", "Submitting presence update to dialer list");
                            fragment.contactAdapter.submitList(contacts);
                            // The holder is null when that row is not laid out on screen. In that
                            // case only the submitted list carries the new status.
                            ContactViewHolder2 holder = (ContactViewHolder2) fragment.contactsRecycler.findViewHolderForAdapterPosition(position);
                            if (holder != null) {
                                Activity activity = LinphoneActivity.instance;
                                // The row refresh is passed to runOnUiThread so that it runs on
                                // the main thread, where views may be changed.
                                activity.runOnUiThread(new android.support.v4.media.e_2(fragment, holder, match, 14));
                            }
                        }
                    }
                }
                return;
            }
            default:
            {
                RecyclerView.Adapter adapter = fragment.contactAdapter;
                // If the adapter has not been created yet, there is nothing to refresh.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
        }
    }
}
