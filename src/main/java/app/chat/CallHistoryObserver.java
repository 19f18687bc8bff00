/*
 * Receives observed updates for the call history details screen and applies them to the shared
 * static CallHistoryDetailsFragment.callHistory contact. The constructor's source code fixes which
 * payload onChanged expects. Source 0 delivers extension-to-status maps, source 1 a map keyed by
 * in-app peer extensions, and any other value a replacement Contact. Status and peer updates only
 * touch a ServerContact and refresh its icons. A new contact triggers removal of the detail rows
 * and a full rebind.
 */
package app.chat;

import android.widget.LinearLayout;

import androidx.lifecycle.Observer;

import app.callhistory.Contact;
import app.callhistory.ServerContact;
import app.callhistory.UserSession;
import app.logging.AppUtils;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.CallHistoryDetailsFragment;

import java.util.HashMap;
import java.util.Map;

public final class CallHistoryObserver implements Observer {

    /**
     * Decides how onChanged casts its argument; a payload of the wrong type throws
     * ClassCastException.
     */
    public final int source;
    public final CallHistoryDetailsFragment fragment;

    public CallHistoryObserver(CallHistoryDetailsFragment fragment, final int source) {
        this.source = source;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object o) {

        switch (this.source)
        {
            case 0:
                // Go through all of the statuses received and update the matching SIP peer.
                HashMap<String, String> updateMap = (HashMap<String, String>) o;
                for (final String key : updateMap.keySet()) {
                    final String value = updateMap.get(key);
                    // The instanceof test runs first, so getExtension is only reached for a
                    // ServerContact. A status is applied only when the key equals its extension
                    // and the value is non-null.
                    if (CallHistoryDetailsFragment.callHistory.contact instanceof ServerContact &&
                            CallHistoryDetailsFragment.callHistory.contact.getExtension().equals(key)) {
                        if (value != null) {
                            ((ServerContact) CallHistoryDetailsFragment.callHistory.contact).setStatus(value);
                            fragment.setSipIcon();
                       }
                    }
                }
                break;
            case 1:
                // Find whether this contact is In App or not
                Map<String, String> peersMap = (Map<String, String>) o;
                // A null peers map leaves showInApp unchanged.
                if (peersMap != null) {
                    if (CallHistoryDetailsFragment.callHistory.contact instanceof ServerContact) {
                        // showInApp is true only when the contact's extension is a key of the map;
                        // the map's values are not read.
                        CallHistoryDetailsFragment.callHistory.contact.showInApp = peersMap.containsKey(CallHistoryDetailsFragment.callHistory.contact.getExtension());
                        fragment.updateIconVisibility(CallHistoryDetailsFragment.callHistory.contact);
                    }
                }
                break;
            default:
                Contact found = (Contact) o;
                AppUtils.logDebugDetail("CHDetailsFragment", "");
                CallHistoryDetailsFragment.callHistory.contact = found;
                // remove the detail rows before binding them again
                if (fragment.rootView != null) {
                    LinearLayout sections = fragment.rootView.findViewById(R.id.sections);
                    // Each removal is skipped when its row or the sections layout is missing.
                    // optionRow is taken out only while UserSession reports chat enabled for the
                    // context.
                    if (fragment.contactRow != null && sections != null) sections.removeView(fragment.contactRow);
                    if (fragment.optionRow != null && sections != null && UserSession.isChatEnabled(fragment.getContext()))
                        sections.removeView(fragment.optionRow);
                    if (fragment.actionRow != null && sections != null)
                        sections.removeView(fragment.actionRow);
                    if (fragment.secondRow != null && sections != null)
                        sections.removeView(fragment.secondRow);
                    if (fragment.thirdRow  != null && sections != null)
                        sections.removeView(fragment.thirdRow);
                }
                // bindDetails runs even when rootView is null, so the new contact is bound either
                // way.
                fragment.bindDetails();
                break;

        }

    }
}
