/*
 * Observes LiveData for LinphoneActivity, and the type code decides how each value is read. Type 0
 * takes a map and shows or hides the hotspot tab. Type 1 takes a presence map and updates the
 * user's own presence icon. Type 2 refreshes a visible call history list. Any other type takes a
 * list of call queues and only logs its size.
 */
package app.activity.listeners;

import androidx.lifecycle.Observer;

import com.lanralin.snapmobileandroid.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.linphone.LinphoneActivity;

import app.callhistory.Contact;
import app.callhistory.UserSession;
import app.calllog.CallHistoryFragment;
import app.logging.AppUtils;

public final class LiveDataObserver implements Observer {
    public final int type;
    public final LinphoneActivity activity;

    public LiveDataObserver(LinphoneActivity linphoneActivity, int i) {
        this.type = i;
        this.activity = linphoneActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.type;
        LinphoneActivity linphoneActivity = this.activity;
        switch (i) {
            case 0:
                Map map = (Map) obj;
                // Both hotspot views are shown only when the map is non-null, holds the subscriber
                // user as a key, and chat is enabled. Otherwise they become INVISIBLE (4), so they
                // keep their layout space.
                if (map != null && map.containsKey(UserSession.getSubscriberUser()) && UserSession.isChatEnabled(linphoneActivity)) {
                    linphoneActivity.findViewById(R.id.tabHotspotButton).setVisibility(0);
                    linphoneActivity.findViewById(R.id.tabHotspotArea).setVisibility(0);
                    return;
                } else {
                    linphoneActivity.findViewById(R.id.tabHotspotButton).setVisibility(4);
                    linphoneActivity.findViewById(R.id.tabHotspotArea).setVisibility(4);
                    return;
                }
            case 1:
                HashMap hashMap = (HashMap) obj;
                // Every key is logged, but only the subscriber's own entry with a non-null status
                // changes the icon. If several keys match, the last one processed wins.
                for (String str : (Set<String>) hashMap.keySet()) {
                    AppUtils.logDebugDetail("LinphoneActivity", com.microsoft.graph.models.a_2.j("Processing presence update for ", str, " and extension is ").append(UserSession.getSubscriberUser()).toString());
                    String str2 = (String) hashMap.get(str);
                    if (str.equals(UserSession.getSubscriberUser()) && str2 != null) {
                        AppUtils.logDebugDetail("LinphoneActivity", "Processing presence update for self with presence ".concat(str2));
                        int presenceIcon;
                        // "open" and "inactive" each have their own color resource, and any other
                        // status falls through to the third.
                        if (str2.equals("open")) {
                            presenceIcon = 2131100506;
                        } else if (str2.equals("inactive")) {
                            presenceIcon = 2131100507;
                        } else {
                            presenceIcon = 2131100505;
                        }
                        ((CircleImageView) linphoneActivity.findViewById(R.id.civ_presence)).setImageResource(presenceIcon);
                    }
                }
                return;
            case 2:
                // The posted contact is not read. A change only resets the shared history and
                // redraws the list when a CallHistoryFragment is visible; otherwise it is ignored.
                final Contact contact = (Contact) obj;
                AppUtils.logDebugDetail("LinphoneActivity", "Call history details view model posting...");
                CallHistoryFragment callHistoryFragment = CallHistoryFragment.visibleInstance;
                if (callHistoryFragment != null) {
                    CallHistoryFragment.resetCallHistory();
                    callHistoryFragment.updateVisibleItems();
                    return;
                }
                return;
            default:
                List list = (List) obj;
                // A null list is ignored; for a non-null one only its size is logged.
                if (list != null) {
                    AppUtils.logDebugDetail("LinphoneActivity", "All call queues fetched, size is " + list.size());
                    new ArrayList(list);
                    return;
                }
                return;
        }
    }
}
