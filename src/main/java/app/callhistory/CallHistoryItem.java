/*
 * Models one call-history row and, through a shared static singleton, also pages call records from
 * the server's "cdr2" read API in 60-day windows. requestHistory builds a request from the static
 * window dates and offset; onComplete parses the returned JSON array into new items, drops
 * duplicates, hands them to the view model's repository on a background executor, and advances the
 * offset or steps the window back. It then either clears the loading state of the visible
 * CallHistoryFragment or calls requestHistory again. The static fields are shared by every call,
 * and reset() puts them back to a window ending now with zeroed counters. Instance helpers format
 * durations, choose display names, pull numbers out of SIP URIs and classify queue and domain
 * matches.
 */
package app.callhistory;

import androidx.recyclerview.widget.ListAdapter;

import app.calllog.CallHistoryFragment;
import app.calllog.RefreshRunnable;

import formatting.LogFormatter;

import app.logging.AppUtils;


import app.viewmodel.ProfileViewModel;
import dao.MediaSessionHelper;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import android.content.Context;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.AppPrefsUtils;
import com.lanralin.snapmobileandroid.utilities.ErrorListener;
import com.lanralin.snapmobileandroid.utilities.ResultCallback;
import com.lanralin.snapmobileandroid.utilities.SuccessListener;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.io.Serializable;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.linphone.LinphoneActivity;

public final class CallHistoryItem implements ResultCallback, SuccessListener, ErrorListener, Serializable {
    /**
     * Counts consecutive re-requests made by onComplete; it is checked in the completion condition
     * and set back to 0 once a load finishes or on reset().
     */
    public static int retryCount;
    /**
     * Shared object that issues requests and receives their callbacks; parsed rows are separate
     * instances built in onComplete.
     */
    public static CallHistoryItem instance;
    /**
     * Number of rows already read from the current window, sent as "start" on the next request; it
     * returns to 0 when a short page moves the window back.
     */
    public static int offset;
    /**
     * Size of the most recent page; 0 means the last page was empty, which keeps the retry loop
     * going while the window is within two years.
     */
    public static int lastPageSize;
    public static Date endDate = new Date(System.currentTimeMillis());
    /**
     * Must stay after endDate so that endDate is already set when this initializer runs.
     * 60*24*60*60 is 5,184,000 as an int, and the final 1000L makes the product the long
     * 5,184,000,000 ms, which is 60 days.
     */
    public static Date startDate = new Date(CallHistoryItem.endDate.getTime() - 60 * 24 * 60 * 60 * 1000L);
    public Date fetchDate;
    public Contact contact;
    public int durationSeconds;
    public String startTime;
    public int callType;
    public String number;
    public String name;
    /**
     * On the shared instance requestHistory sets this to false, and onComplete reads it as
     * fetchDone; on parsed items it holds that fetchDone value.
     */
    public boolean ascending;
    public String action;
    public String byDomain;
    public String bySub;
    public String queue;
    public String domain;
    public String origDomain;

    public CallHistoryItem(int durationSeconds, String startTime, int callType, String number, String name, boolean ascending, String action, String byDomain, String bySub, String queue, String domain, String origDomain) {
        this.durationSeconds = durationSeconds;
        this.startTime = startTime;
        this.callType = callType;
        this.number = number;
        this.name = name;
        this.ascending = ascending;
        this.action = action;
        this.byDomain = byDomain;
        this.bySub = bySub;
        this.queue = queue;
        this.domain = domain;
        this.origDomain = origDomain;
    }

    /**
     * Checks run in order: a missing or "null" number gives "", the exact number "5001" gives
     * ringingFallback, then a non-empty contact name, then the number when name is missing, else
     * name. For example, number "5551234" with no contact and name "null" returns "5551234".
     */
    public static String resolveDisplayName(String number, String name, Contact contact, String ringingFallback, Context context){
        if (number == null || number.equals("") || number.equals("null")){
            return "";
        } else if (number.equals("5001")) {
            return ringingFallback;
        } else if (contact != null && contact.getFormattedName(context) != null && !contact.getFormattedName(context).equals("")) {
            return contact.getFormattedName(context);
        } else if (name == null || name.equals("") || name.equals("null")){
            return number;
        } else {
            return name;
        }
    }

    /**
     * Takes the part between "sip:" and "@" and then either URL-decodes it when it contains '%' or
     * keeps only its digits. For example, "sip:555-1234@host" gives "5551234" and
     * "sip:%2B5551234@host" gives "+5551234".
     */
    public static String extractNumber(String uri){

        try {
            String number = uri.split("@")[0].split("sip:")[1];
            if (number.contains("%")) {
                uri = URLDecoder.decode(number, StandardCharsets.UTF_8.name());
            } else {
                uri = number.replaceAll("\\D", "");
            }
        } catch (Exception ex) {
            // keep the raw uri if it cannot be parsed
        }

        return uri;
    }

    /**
     * Lazily creates the shared instance with the no-argument constructor, so all of its instance
     * fields start at null, 0 or false.
     */
    public static CallHistoryItem getInstance(){
        if (instance == null) {
            instance = new CallHistoryItem();
        }
        return instance;
    }

    /**
     * Stopping the list's loading indicator is wrapped in a catch so that a failing view cannot
     * stop the paging state from being reset below.
     */
    public static void reset() {
        if (CallHistoryFragment.visibleInstance != null) {
            try {
                if (CallHistoryFragment.visibleInstance.listView != null) {
                    CallHistoryFragment.visibleInstance.listView.stopLoading();
                }
            } catch (Exception e) {e.printStackTrace();}
        }
        endDate = new Date(System.currentTimeMillis());
        startDate = new Date(endDate.getTime() - 60 * 24 * 60 * 60 * 1000L);
        offset = 0;
        lastPageSize = 0;
        retryCount = 0;
    }

    /**
     * Passes only while the window's start is no earlier than two years before now in the
     * default-locale calendar; onComplete stops walking back through empty windows once this
     * fails.
     */
    public static boolean isWithinTwoYears() {
        long startTimeMillis = startDate.getTime();
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.add(Calendar.YEAR, -2); // Subtract 2 years
        Date twoYearsAgoDate = new Date(calendar.getTimeInMillis());
        long twoYearsAgoTimeMillis = twoYearsAgoDate.getTime();
        return startTimeMillis >= twoYearsAgoTimeMillis;
    }

    public final void requestHistory(){

        CallHistoryFragment fragment = CallHistoryFragment.visibleInstance;

        // Without a visible fragment with a context, nothing is sent and no callback will arrive.
        if (fragment == null || fragment.getContext() == null) {
            return;
        }

        // With this false, both ternaries below pick the static window and "is_asc" is never
        // added; fetchDate is still recorded as now.
        ascending = false;

        // The dates are sent as UTC wall-clock text, so the window is independent of the device
        // time zone.
        SimpleDateFormat dateFormatUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
        dateFormatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date newFetchDate = new Date(System.currentTimeMillis());
        Date fetchFrom = new Date(newFetchDate.getTime() - 60 * 24 * 60 * 60 * 1000L);
        fetchDate = newFetchDate;

        Context context = fragment.getContext();
        String url = UserSession.instance.apiBaseUrl;
        HashMap<String, String> callParams = new HashMap<String, String>();
        callParams.put("object", "cdr2");
        callParams.put("format", "json");
        callParams.put("action", "read");
        callParams.put("uid", UserSession.getAor());
        // The page size of 20 must match the "elements.length() < 20" test in onComplete, which
        // treats a shorter page as the end of the window.
        callParams.put("limit", Integer.toString(20));
        if (offset > 0){
            callParams.put("start", Integer.toString(offset));
        }
        callParams.put("start_date", dateFormatUTC.format(ascending ? fetchFrom : startDate));
        callParams.put("end_date", dateFormatUTC.format(ascending ? fetchDate : endDate));
        callParams.put("raw", "yes");

        if (ascending) { callParams.put("is_asc", "true"); }

        // This object fills all three listener roles, so the response reaches onComplete,
        // onSuccess or onError below.
        VolleyUtility.sendRequest(context, url, callParams, this, this, this);
    }

    /**
     * Splits the seconds into h/m/s, always pads the seconds to two digits, and pads the minutes
     * only when there are hours. For example, 3725 gives "1:02:05" and 65 gives "1:05".
     */
    public String formatDuration() {

        int secs = (int) (durationSeconds % 60);
        int mins = (int) ((durationSeconds / 60) % 60);
        int hours = (int) ((durationSeconds / 60) / 60);

        String zero = "";
        String secondsString = zero + secs;
        if (secs < 10){
            secondsString = 0 + secondsString;
        }
        String minutesString = zero + mins;
        if (mins < 10 && hours > 0){
            minutesString = 0 + minutesString;
        }
        String formattedDuration;
        if (hours > 0) {
            formattedDuration = hours + ":" + minutesString + ":" + secondsString;
        } else {
            formattedDuration = minutesString + ":" + secondsString;
        }

        return formattedDuration;
    }

    @Override
    public boolean equals(Object o) {
        // Ignores the domain, queue and action fields, so two rows with the same time, duration,
        // name, number and type count as equal; onComplete relies on this to drop duplicates.
        if (o instanceof CallHistoryItem) {
            CallHistoryItem item = (CallHistoryItem) o;
            return Objects.equals(startTime, item.startTime) && Integer.valueOf(durationSeconds).equals(item.durationSeconds) && Objects.equals(name, item.name) && Objects.equals(number, item.number) && Integer.valueOf(callType).equals(item.callType);
        }
        return false;
    }

    public boolean isCurrentDomain(Context context) {
        if (UserSession.instance == null) {
            UserSession.instance = AppPrefsUtils.loadUser(context);
        }

        String checkDomain;

        // Precedence is origDomain, then byDomain, then domain; the chosen value is dereferenced
        // below, so at least one of them must be set.
        if (this.origDomain != null) {
            checkDomain = this.origDomain;
        } else if (this.byDomain != null) {
            checkDomain = this.byDomain;
        } else {
            checkDomain = this.domain;
        }

        AppUtils.logDebugDetail("CallHistory", "Current domain is " + UserSession.getDomain() + ", call history domain is " + checkDomain + ", returning " + checkDomain.equals(UserSession.getDomain()));

        return checkDomain.equals(UserSession.getDomain());
    }

    @Override
    public void onComplete(int httpStatus, Object o, String responseString) {
        // A null body ends here with no retry and no change to the loading state.
        if (responseString != null) {
            AppUtils.logDebugDetail("CallHistory", "Volley Response CallHistory is not null, calling processCallHistory");

            // Get fragment (if available)
            CallHistoryFragment fragment = CallHistoryFragment.visibleInstance;

            // Get fetchDone - this determines if we need to retry the fetch
            boolean fetchDone = ascending;

            // Declared outside the loop so that the completion test can see it; after a full pass
            // it equals the number of elements, and it stays 0 if the array was empty or failed to
            // parse.
            int x = 0;

            try {
                final JSONArray elements = new JSONArray(responseString);
                final Calendar cal = Calendar.getInstance();
                cal.setTime(endDate);

                AppUtils.logDebugDetail("processCallHistory", "size of elements: " + elements.length()  + ", all elements: " + elements);

                List<CallHistoryItem> items = new ArrayList<>();

                // This update runs before the loop, so rows skipped or failed below still move the
                // offset forward.
                offset += elements.length();
                lastPageSize = elements.length();

                for (x = 0; x < elements.length(); x++) {
                    // Each element has its own catch, so one malformed record is skipped and the
                    // rest of the page is still parsed.
                    try {
                    JSONObject jsonObject = elements.getJSONObject(x);

                    String dateTimeStringFromJson;
                    final int type;
                    final String number;
                    final String name;
                    final int duration;
                    String action = null;
                    String displayName;
                    String sub = null;
                    String domain = null;
                    String origDomain = null;
                    JSONObject cdrR = null;
                    String queueName = null;

                    // Records with "orig_to_user" take this branch, which works out the direction
                    // from "orig_sub". Records without it take the else branch, which uses the
                    // numeric "type" field and an epoch "time_start".
                    if (jsonObject.has("orig_to_user")) {
                        displayName = jsonObject.getString("orig_to_user");

                        if (displayName.equals("MoveMyCall")) {
                            // The continue still counts the element in x and offset, but no item
                            // is built for it.
                            continue;
                        }

                        // The call is inbound when its originating subscriber is not the logged-in
                        // subscriber user.
                        boolean isFrom = !jsonObject.getString("orig_sub").contentEquals(UserSession.getSubscriberUser());

                        if (isFrom) {
                            // An inbound call counts as missed when it went to "VMail" or its
                            // answer time is empty, all zeros or "0".
                            boolean isMissed = jsonObject.getString("term_to_uri").contentEquals("VMail")
                                    ||
                                    jsonObject.getString("time_answer").contentEquals("")
                                    ||
                                    jsonObject.getString("time_answer").contentEquals("0000-00-00 00:00:00")
                                    ||
                                    jsonObject.getString("time_answer").contentEquals("0");
                            type = isMissed
                                    ? 2 // Missed
                                    : 0; // Received
                            number = jsonObject.getString("orig_from_uri");
                            displayName = extractNumber(number);
                        } else {
                            // Outbound calls use a narrower test: "VMail" or an answer time of
                            // exactly "0" marks them as diverted.
                            boolean isMissed = jsonObject.getString("term_to_uri").contentEquals("VMail")
                                    ||
                                    jsonObject.getString("time_answer").contentEquals("0");
                            type = isMissed
                                    ? 3 // Diverted
                                    : 1; // Placed
                            number = jsonObject.getString("orig_to_user");
                            displayName = number;
                        }
                        name = jsonObject.getString("name");
                        duration = jsonObject.getInt("duration");
                        dateTimeStringFromJson = jsonObject.getString("time_start");

                        if (jsonObject.has("CdrR")){
                            cdrR = jsonObject.getJSONObject("CdrR");
                        }

                        // A missing by_sub only leaves the queue name lookup without a key
                        queueName = CallHistoryFragment.visibleInstance.getContactName(cdrR != null ? cdrR.optString("by_sub", null) : null);
                        AppUtils.logDebugDetail("CallHistory", "Queue name is " + queueName  + " for CdrR " + cdrR);
                        action = cdrR != null ? cdrR.optString("by_action", null) : null;
                        domain = cdrR != null ? cdrR.optString("by_domain", null) : null;
                        sub = cdrR != null ? cdrR.optString("by_sub", null) : null;
                        origDomain = cdrR != null ? cdrR.optString("orig_domain", null) : null;
                    } else {
                        if (jsonObject.getString("name").equals("null")) {
                        }
                        // API types 0 and 1 are swapped to this class's codes (1 placed, 0
                        // received); any other value is kept, so 2 stays missed and 3 stays
                        // diverted.
                        int apiCallType = Integer.parseInt(jsonObject.getString("type"));
                        if (apiCallType == 0){
                            type = 1;
                        } else if (apiCallType == 1) {
                            type = 0;
                        } else {
                            type = apiCallType;
                        }

                        // "time_start" is in epoch seconds here; it is multiplied by 1000 and
                        // formatted in GMT so that it matches the string form of the other branch.
                        long myLong = Integer.parseInt(jsonObject.getString("time_start"));
                        final Date dateTimeFromJson = new Date(myLong*1000); //epoch time in seconds
                        final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        dateTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                        dateTimeStringFromJson = dateTimeFormat.format(dateTimeFromJson);

                        name = jsonObject.getString("name");
                        // Placed and diverted calls show the dialled URI; other types use the
                        // "number" field.
                        if (type == 3 || type == 1) { // Check if call is PLACED or DIVERTED
                            number = jsonObject.getString("orig_to_uri");
                        } else {
                            number = jsonObject.getString("number");
                        }
                        displayName = extractNumber(number);

                        if (jsonObject.has("CdrR")){
                            cdrR = jsonObject.getJSONObject("CdrR");
                        }

                        // A missing by_sub only leaves the queue name lookup without a key
                        queueName = CallHistoryFragment.visibleInstance.getContactName(cdrR != null ? cdrR.optString("by_sub", null) : null);
                        action = cdrR != null ? cdrR.optString("by_action", null) : null;
                        domain = cdrR != null ? cdrR.optString("by_domain", null) : null;
                        sub = cdrR != null ? cdrR.optString("by_sub", null) : null;
                        origDomain = cdrR != null ? cdrR.optString("orig_domain", null) : null;
                        AppUtils.logDebugDetail("CallHistory", "Queue name is " + queueName  + " for CdrR " + cdrR);
                        duration = jsonObject.getInt("duration");
                    }

                    // The number is cleaned with extractNumber again, the display name comes from
                    // resolveDisplayName using the shared instance's contact, and the item records
                    // fetchDone in its ascending field.
                    CallHistoryItem item = new CallHistoryItem(
                            duration,
                            dateTimeStringFromJson,
                            type,
                            extractNumber(number),
                            resolveDisplayName(displayName, name, contact, fragment.getString(R.string.calling), fragment.getContext()),
                            fetchDone,
                            action,
                            domain,
                            sub,
                            queueName,
                            jsonObject.getString("domain"),
                            origDomain
                    );
                    // Uses the equals above and only checks this page's list, so duplicates across
                    // pages are not filtered here.
                    if (!items.contains(item)) {
                        items.add(item);
                    }
                    } catch (Exception e) {e.printStackTrace();}
                }

                // A short page ends the current window. The window then moves back by exactly 60
                // days with no gap: an end of now and a start of now-60d become now-60d and
                // now-120d, and the offset starts over. Both dates are changed in place on the
                // shared static objects.
                if (elements.length() < 20) {
                    endDate.setTime(endDate.getTime() - 60 * 24 * 60 * 60 * 1000L);
                    startDate.setTime(endDate.getTime() - 60 * 24 * 60 * 60 * 1000L);
                    offset = 0;
                }

                final ProfileViewModel viewModel = fragment.viewModel;
                if (viewModel != null) {
                    com.google.gson.internal.e_2 historyStore = viewModel.profileRepo;
                    // The insert runs on the activity's executor, off this callback's thread; the
                    // items list is captured and not touched again here.
                    LinphoneActivity.executor.execute(() -> ((MediaSessionHelper) historyStore.d).insert(items));
                    items.size();
                }
            } catch (Exception e) {e.printStackTrace();}

            // Loading finishes only if the page had elements, a retry was already made or
            // fetchDone was set, and also either the last page was non-empty or the window has
            // gone past two years. For empty pages: the first is retried because x and retryCount
            // are 0, then each later empty page is retried with the window moved back until
            // isWithinTwoYears fails.
            if ((x != 0 || retryCount >= 1 || fetchDone) && (lastPageSize != 0 || !isWithinTwoYears())) {

                if (fragment != null) {
                    if (fragment.listView != null) {
                        fragment.listView.stopLoading();
                    }

                    ListAdapter adapter = fragment.allAdapter;
                    int currentSize = adapter != null ? adapter.getItemCount() : 0;
                    // Matches when the unseen count equals the adapter's non-zero item count,
                    // which triggers the small scroll below.
                    boolean timesChanged = CallHistoryFragment.unseenCount == currentSize && currentSize != 0;

                    if (timesChanged && fragment.listView != null) {
                        fragment.listView.smoothScrollBy(-120, 0);
                    }

                    CallHistoryFragment.loadingHidden = false;

                    if (fragment.refreshLayout != null){
                        fragment.refreshLayout.setRefreshing(false);
                    }

                    AppUtils.logInfoDetail("CallHistoryFragment", "Times updated: " + 0 + " currentSize: " + currentSize);

                    CallHistoryFragment.loadingHidden = false;

                    if (fragment.emptyRefreshLayout != null){
                        fragment.emptyRefreshLayout.setRefreshing(false);
                    }

                    // Here listView is used without a null check, so the catch covers that case.
                    try {
                        if (currentSize == 0){
                            fragment.listView.smoothScrollBy(-120, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (fragment.listView != null) {
                        // Posted through the view's queue, so the refresh runs after the current
                        // layout pass.
                        fragment.listView.post(new RefreshRunnable(fragment, 3));
                    }
                }

                // Cleared so that the next load starts with the retry allowance again.
                retryCount = 0;
            } else {
                // The request is sent before the counter goes up, so it uses the same static
                // window and offset that were updated above.
                requestHistory();
                retryCount++;
            }
        }
    }

    /**
     * True only when bySub and byDomain are both non-empty and not the text "null", and action
     * contains "queue" in any case, for example "Queue_Call".
     */
    public boolean isQueueCall() {
        return bySub != null
                && !bySub.equals("")
                && !bySub.equalsIgnoreCase("null")
                && byDomain != null
                && !byDomain.equals("")
                && !byDomain.equalsIgnoreCase("null")
                && (action != null
                && !action.equals("")
                && action.toLowerCase().contains("queue")
        );
    }

    @Override
    public void onError(NetworkResponse networkResponse, int statusCode) {
        AppUtils.logDebugDetail("Volley response code", networkResponse.statusCode + networkResponse.headers.toString());
    }

    @Override
    public void onSuccess(VolleyError volleyError, int statusCode, Object obj) {
        if(volleyError == null || volleyError.networkResponse == null) {
            return;
        }
        NetworkResponse response = volleyError.networkResponse;
        Map<String, String> headers = response.headers;

        if (headers != null){
            LogFormatter.logWithHeaders(volleyError, new StringBuilder(), " ", headers, "Volley Error CallHistory");
        } else if (volleyError.getMessage() != null){
            AppUtils.logErrorDetail("Volley error callhistory", volleyError.getMessage());
        }
    }

    /**
     * Used by getInstance; rows parsed from a response use the full constructor instead.
     */
    public CallHistoryItem() {}

}
