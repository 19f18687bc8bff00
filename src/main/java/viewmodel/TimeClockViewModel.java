package viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;

import com.google.firebase.messaging.r_2;
import com.google.gson.internal.bind.h_2;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import repository.AgentRepository;
import app.callhistory.UserSession;

import java.util.HashMap;

/**
 * Holds process-wide instances shared with other view models, so state set here is seen by every
 * screen using h_2.e or r_2.e.
 */
public final class TimeClockViewModel extends AndroidViewModel {
    public final h_2 dataManager;
    public final r_2 messagingManager;

    public TimeClockViewModel(Application application) {
        super(application);
        // Lazy, unsynchronized init: the first view model to run creates the shared instance and
        // later ones reuse it.
        if (h_2.e == null) {
            h_2.e = new h_2(application, 3);
        }
        this.dataManager = h_2.e;
        if (r_2.e == null) {
            r_2.e = new r_2(6);
        }
        this.messagingManager = r_2.e;
    }

    /**
     * Codes 0 and 1 go to dataManager calls; 2 to 7 and 9 submit a named status; any other code
     * submits "Manual" with the caller's status text.
     */
    public final void recordManualEntry(int eventType, Context context, String status) {

        switch (eventType) {
            case 0:
                dataManager.p(context, null);
                break;
            case 1:
                dataManager.o(context, null);
                break;
            // Code 7 is the only case with source "make_av"; every other status case uses
            // "make_ma".
            case 7:
                ((AgentRepository) dataManager.d).setSource(context, "manual", "make_av");
                ((AgentRepository) dataManager.d).setMessage(context, context.getString(R.string.make_available));
                ((AgentRepository) dataManager.d).submitStatus(context, "Manual-avail");
                break;
            case 2:
                ((AgentRepository) dataManager.d).setSource(context, "manual", "make_ma");
                ((AgentRepository) dataManager.d).setMessage(context, context.getString(R.string.lunch));
                ((AgentRepository) dataManager.d).submitStatus(context, "Lunch");
                break;
            case 3:
                ((AgentRepository) dataManager.d).setSource(context, "manual", "make_ma");
                ((AgentRepository) dataManager.d).setMessage(context, context.getString(R.string.short_break));
                ((AgentRepository) dataManager.d).submitStatus(context, "Break");
                break;
            case 5:
                ((AgentRepository) dataManager.d).setSource(context, "manual", "make_ma");
                ((AgentRepository) dataManager.d).setMessage(context, context.getString(R.string.other));
                ((AgentRepository) dataManager.d).submitStatus(context, "Other");
                break;
            case 4:
                ((AgentRepository) dataManager.d).setSource(context, "manual", "make_ma");
                ((AgentRepository) dataManager.d).setMessage(context, context.getString(R.string.web_time));
                ((AgentRepository) dataManager.d).submitStatus(context, "Web");
                break;
            case 6:
                ((AgentRepository) dataManager.d).setSource(context, "manual", "make_ma");
                ((AgentRepository) dataManager.d).setMessage(context, context.getString(R.string.meeting));
                ((AgentRepository) dataManager.d).submitStatus(context, "Meeting");
                break;
            case 9:
                ((AgentRepository) dataManager.d).setSource(context, "manual", "make_ma");
                ((AgentRepository) dataManager.d).setMessage(context, context.getString(R.string.manual));
                ((AgentRepository) dataManager.d).submitStatus(context, "Manual");
                break;
            // Only this branch uses the status argument; every named case ignores it and takes its
            // message from a string resource.
            default:
                ((AgentRepository) dataManager.d).setSource(context, "manual", "make_ma");
                ((AgentRepository) dataManager.d).setMessage(context, status);
                ((AgentRepository) dataManager.d).submitStatus(context, "Manual");
                break;
        }
    }

    /**
     * Builds an agent read request for the device "user@domain", e.g. "alice@example" for user
     * alice in domain example.
     */
    public final void fetchAgentInfo(Context context) {
        AgentRepository repository = (AgentRepository) dataManager.d;
        HashMap<String, String> map = new HashMap<>();
        map.put("object", "agent");
        map.put("action", "read");
        map.put("domain", UserSession.getDomain());
        map.put("device", UserSession.getSubscriberUser() + "@" + UserSession.getDomain());
        map.put("format", "json");
        // The repository handles the response and its errors itself
        VolleyUtility.sendRequest(context, UserSession.instance.apiBaseUrl, map, repository, repository, repository, 1, null);
    }

    /**
     * Forwards the token to the repository held by the shared data manager.
     */
    public final void updateToken(String token) {
        ((AgentRepository) dataManager.d).updateToken(token);
    }
}
