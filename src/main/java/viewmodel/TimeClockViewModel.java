/*
 * Turns time-clock actions into calls on the shared agent repository's queue helper.
 * recordManualEntry maps an event code either to a log-in or log-out call, or to three steps on
 * the helper: set the entry option and action, set the subscriber status text, then write an agent
 * log entry. fetchAgentInfo builds an agent read request from the user session and sends it with
 * retry, passing the helper as the response handler. updateToken hands a token to the helper.
 */
package viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import repository.AgentRepository;
import requests.MessagingRequestHandler;
import app.callhistory.UserSession;
import credentials.MyQueuesHelper;

import java.util.HashMap;

/**
 * Holds process-wide instances shared with other view models, so state set here is seen by every
 * screen using AgentRepository or MessagingRequestHandler.
 */
public final class TimeClockViewModel extends AndroidViewModel {
    /**
     * Its queueRepository field is the queue helper that every method here works through.
     */
    public final AgentRepository repository;
    public final MessagingRequestHandler stats;

    public TimeClockViewModel(Application application) {
        super(application);
        // The first view model to run creates the shared instance and later ones reuse it.
        this.repository = AgentRepository.getInstance(application);
        this.stats = MessagingRequestHandler.getInstance();
    }

    /**
     * Codes 0 and 1 log in to and out of every queue; 2 to 7 and 9 submit a named status; any other code
     * submits "Manual" with the caller's status text.
     */
    public final void recordManualEntry(int eventType, Context context, String status) {

        // Codes 0 and 1 pass null as the second argument. Each status case runs the same three
        // steps in order. Code 2, for example, sends action "make_ma", the lunch string as
        // subscriber text, and log label "Lunch".
        switch (eventType) {
            case 0:
                repository.logIn(context, null);
                break;
            case 1:
                repository.logOut(context, null);
                break;
            // Only code 7 sends "make_av" instead of "make_ma", paired with the make-available
            // text and the "Manual-avail" log label.
            case 7:
                repository.queueRepository.updateEntryOptionAndAction(context, "manual", "make_av");
                repository.queueRepository.updateSubscriber(context, context.getString(R.string.make_available));
                repository.queueRepository.createAgentLog(context, "Manual-avail");
                break;
            case 2:
                repository.queueRepository.updateEntryOptionAndAction(context, "manual", "make_ma");
                repository.queueRepository.updateSubscriber(context, context.getString(R.string.lunch));
                repository.queueRepository.createAgentLog(context, "Lunch");
                break;
            case 3:
                repository.queueRepository.updateEntryOptionAndAction(context, "manual", "make_ma");
                repository.queueRepository.updateSubscriber(context, context.getString(R.string.short_break));
                repository.queueRepository.createAgentLog(context, "Break");
                break;
            case 5:
                repository.queueRepository.updateEntryOptionAndAction(context, "manual", "make_ma");
                repository.queueRepository.updateSubscriber(context, context.getString(R.string.other));
                repository.queueRepository.createAgentLog(context, "Other");
                break;
            case 4:
                repository.queueRepository.updateEntryOptionAndAction(context, "manual", "make_ma");
                repository.queueRepository.updateSubscriber(context, context.getString(R.string.web_time));
                repository.queueRepository.createAgentLog(context, "Web");
                break;
            case 6:
                repository.queueRepository.updateEntryOptionAndAction(context, "manual", "make_ma");
                repository.queueRepository.updateSubscriber(context, context.getString(R.string.meeting));
                repository.queueRepository.createAgentLog(context, "Meeting");
                break;
            case 9:
                repository.queueRepository.updateEntryOptionAndAction(context, "manual", "make_ma");
                repository.queueRepository.updateSubscriber(context, context.getString(R.string.manual));
                repository.queueRepository.createAgentLog(context, "Manual");
                break;
            // Codes not listed, such as 8, use the caller's status unchanged as subscriber text,
            // so a null status reaches updateSubscriber as null.
            default:
                repository.queueRepository.updateEntryOptionAndAction(context, "manual", "make_ma");
                repository.queueRepository.updateSubscriber(context, status);
                repository.queueRepository.createAgentLog(context, "Manual");
                break;
        }
    }

    public final void fetchAgentInfo(Context context) {
        // This local is the queue helper and hides the field of the same name inside this method.
        MyQueuesHelper repository = this.repository.queueRepository;
        HashMap<String, String> map = new HashMap<>();
        map.put("object", "agent");
        map.put("action", "read");
        map.put("domain", UserSession.getDomain());
        // The device is the subscriber user and the domain joined by "@". For user "100" and
        // domain "example" it is "100@example".
        map.put("device", UserSession.getSubscriberUser() + "@" + UserSession.getDomain());
        map.put("format", "json");
        // The repository handles the response and its errors itself
        VolleyUtility.sendRequestWithRetry(context, UserSession.instance.apiBaseUrl, map, repository, repository, repository, 1, null);
    }

    /**
     * Passes the token unchanged to the queue helper's postStatusMessage; nothing is stored here.
     */
    public final void updateToken(String token) {
        repository.queueRepository.postStatusMessage(token);
    }
}
