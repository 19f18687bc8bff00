/*
 * Keeps the agent's per-queue availability in three LiveData holders (queue list, overall
 * availability, status text). It sends agent, subscriber and agent-log updates through
 * VolleyUtility.sendRequestWithRetry, passing itself as every callback. Each request carries a
 * type number that onComplete switches on: parsed queue lists and agent records update the queues
 * and availability, while other types only log or post the status text carried in extra. Local
 * queue state is changed before the update request is sent. Methods that call setValue must run on
 * the main thread.
 */
package credentials;

import formatting.LogFormatter;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import app.callcenter.model.CallQueue;
import app.callcenter.model.HuntGroupEntry;

import app.callhistory.UserSession;

import app.contactcenter.ContactCenterFragment;

import app.logging.AppUtils;

import com.microsoft.graph.models.a_2;

import com.lanralin.snapmobileandroid.contactCenter.persistance.MyQueueDatabase;

import com.lanralin.snapmobileandroid.utilities.ErrorListener;
import com.lanralin.snapmobileandroid.utilities.ResultCallback;
import com.lanralin.snapmobileandroid.utilities.SuccessListener;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

// 维护坐席在各呼叫队列中的可用状态，并把变更发送到服务器。
public final class MyQueuesHelper implements ResultCallback , SuccessListener, ErrorListener
{
    public static MyQueuesHelper instance;
    /**
     * Boolean overall availability; it is written only through changeUserAgentStatus.
     */
    public Object availabilityLiveData;
    /**
     * List of CallQueue objects whose agent entries are mutated in place; the same list is then
     * set again so observers are notified.
     */
    public Object queuesLiveData;
    /**
     * Status text such as ONLINE, OFFLINE, SINGLE-CALL, a server subPortalStatus, or the message
     * echoed after a subscriber update. Only postStatusMessage writes it.
     */
    public Object statusLiveData;
    public int pendingRequestCount;
    /**
     * When true, a queue-list response replaces the current list instead of being appended to it.
     */
    public boolean ignoreExisting;

    /**
     * The holders are declared as Object, so every access casts to MutableLiveData and their
     * element types are not checked at compile time.
     */
    public MyQueuesHelper() {
        this.availabilityLiveData = new MutableLiveData();
        this.queuesLiveData = new MutableLiveData();
        this.statusLiveData = new MutableLiveData();
    }

    /**
     * Sends an agentlog create with request type 4 and no extra; onComplete only logs the reply.
     * The id is user@domain built from UserSession, like the separate user and domain values.
     */
    public final void createAgentLog(final Context context, final String mode) {
        final HashMap params = a_2.l("object", "agentlog", "action", "create");
        params.put("id", UserSession.getSubscriberUser() + "@" + UserSession.getDomain());
        params.put("user", UserSession.getSubscriberUser());
        params.put("domain", UserSession.getDomain());
        params.put("mode", mode);
        params.put("format", "json");
        VolleyUtility.sendRequestWithRetry(context, UserSession.instance.apiBaseUrl, params, this, this, this, 4, null);
    }

    /**
     * Sends a subscriber update with type 3 and the message as extra. onComplete posts that same
     * message to statusLiveData only once a non-null response arrives; nothing is posted before
     * then.
     */
    public final void updateSubscriber(final Context context, final String message) {
        final HashMap params = a_2.l("object", "subscriber", "action", "update");
        params.put("user", UserSession.getSubscriberUser());
        params.put("domain", UserSession.getDomain());
        params.put("id", UserSession.getSubscriberUser() + "@" + UserSession.getDomain());
        params.put("message", message);
        params.put("noAuditLog", "yes");
        params.put("first_name", UserSession.getFirstName());
        params.put("last_name", UserSession.getLastName());
        params.put("format", "json");
        VolleyUtility.sendRequestWithRetry(context, UserSession.instance.apiBaseUrl, params, this, this, this, 3, message);
    }

    /**
     * An agent counts as available in a queue when stat is "available" or entryOption is
     * "immediate". A null queue list gives false. A queue with a null agent counts as unavailable;
     * otherwise stat and entryOption must be non-null.
     */
    public final boolean checkUserAvailabilityInAllQueues() {
        // Reads the live list without copying. Callers run this before their in-place edits to
        // capture the earlier state.
        final List list = (List)((MutableLiveData)this.queuesLiveData).getValue();
        boolean available = false;
        if (list != null) {
            for (final CallQueue callQueue : (List<CallQueue>) list) {
                final HuntGroupEntry agent = callQueue.agent;
                if (agent != null && (agent.stat.equalsIgnoreCase("available") || agent.entryOption.equalsIgnoreCase("immediate"))) {
                    available = true;
                    break;
                }
            }
        }
        Log.d("CALL_CENTER", "checkUserAvailabilityInAllQueues: " + available);
        return available;
    }

    /**
     * Applies one entry option to every queue locally, then sends a single agent update with
     * toAsQueue "no". That update names only the first stored queue, or an empty queue name when
     * the list is null or empty.
     */
    public final void updateEntryOptionAndAction(final Context context, final String entryOption, final String entryAction) {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        String name = "";
        if (((MutableLiveData)this.queuesLiveData).getValue() != null && (!((List)((MutableLiveData)this.queuesLiveData).getValue()).isEmpty())) {
            name = ((List<CallQueue>) ((MutableLiveData) this.queuesLiveData).getValue()).get(0).name;
        }
        // The agent is available when entryOption is "immediate" or, failing that, entryAction is
        // "make_av". For example, ("manual", "make_av") marks all queues available with
        // entryOption "manual", while ("manual", "other") marks them unavailable. entryOption must
        // be non-null, and entryAction too once the first test fails.
        if (entryOption.equalsIgnoreCase("immediate")) {
            this.changeUserStatusInAllQueues(entryOption, true);
            this.changeUserAgentStatus(true);
        }
        else if (entryAction.equalsIgnoreCase("make_av")) {
            this.changeUserStatusInAllQueues(entryOption, true);
            this.changeUserAgentStatus(true);
        }
        else {
            this.changeUserStatusInAllQueues(entryOption, false);
            this.changeUserAgentStatus(false);
        }
        hashMap.put("object", "agent");
        hashMap.put("action", "update");
        hashMap.put("device", UserSession.getSubscriberUser() + "@" + UserSession.getDomain());
        hashMap.put("queue", name);
        hashMap.put("domain", UserSession.getDomain());
        hashMap.put("entry_option", entryOption);
        hashMap.put("toAsQueue", "no");
        hashMap.put("entry_action", entryAction);
        hashMap.put("format", "json");
        // The type 2 reply is only logged, and the shown error callbacks only log, so local state
        // stays changed even if the request fails.
        VolleyUtility.sendRequestWithRetry(context, UserSession.instance.apiBaseUrl, hashMap, this, this, this, 2, null);
    }

    /**
     * Per-queue variant: it changes only the named queue with notify true, which may post ONLINE
     * or OFFLINE, then sends the update with toAsQueue "yes".
     */
    public final void updateQueueEntryOptionAndAction(final Context context, final String queueName, final String entryOption, final String entryAction) {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        // The locally stored entryOption becomes "immediate" or "manual" from this flag, not the
        // entryOption passed in. For example, ("manual", "make_av") stores "immediate" locally
        // while "manual" is sent.
        this.changeUserStatusInQueue(queueName, entryOption.equalsIgnoreCase("immediate") || entryAction.equalsIgnoreCase("make_av"), true);
        hashMap.put("object", "agent");
        hashMap.put("action", "update");
        hashMap.put("device", UserSession.getSubscriberUser() + "@" + UserSession.getDomain());
        hashMap.put("queue", queueName);
        hashMap.put("domain", UserSession.getDomain());
        hashMap.put("entry_option", entryOption);
        hashMap.put("toAsQueue", "yes");
        hashMap.put("entry_action", entryAction);
        hashMap.put("format", "json");
        VolleyUtility.sendRequestWithRetry(context, UserSession.instance.apiBaseUrl, hashMap, this, this, this, 2, null);
    }

    /**
     * Uses postValue, so it may be called off the main thread. LiveData delivers only the latest
     * of several posts made before the main thread runs.
     */
    public final void postStatusMessage(final String s) {
        ((MutableLiveData)this.statusLiveData).postValue(s);
    }

    // 请求类型：0 队列列表，1 坐席信息，2 更新进入选项，3 状态消息，4 坐席日志。
    @Override
    public final void onComplete(final int requestType, final Object extra, final String response) {
        // A null response ends processing for every type, so a type 3 message is then never
        // posted.
        if (response == null) {
            return;
        }
        if (requestType == 0) {
            try {
                // Captured before the list is replaced, so a change in overall availability can be
                // detected.
                final boolean wasAvailable = this.checkUserAvailabilityInAllQueues();
                final JSONArray jsonArray = new JSONArray(response);
                AppUtils.logDebugDetail("MyQueuesHelper", "processMyQueues: Num of queues from the response: " + jsonArray.length());
                final ArrayList<CallQueue> list = new ArrayList<CallQueue>();
                // Unless ignoreExisting is set, new queues are appended after the current ones
                // without matching by name, so a repeated response adds duplicate entries.
                if (!this.ignoreExisting && ((MutableLiveData)this.queuesLiveData).getValue() != null) {
                    list.addAll((Collection<? extends CallQueue>)((MutableLiveData)this.queuesLiveData).getValue());
                }
                boolean available = false;
                int i = 0;
                while (i < jsonArray.length()) {
                    final CallQueue queue = CallQueue.fromJson(jsonArray.getJSONObject(i));
                    final HuntGroupEntry agent = queue.agent;
                    if (agent != null && (agent.stat.equalsIgnoreCase("available") || agent.entryOption.equalsIgnoreCase("immediate"))) {
                        available = true;
                    }
                    // The insert runs later on the database executor. Queues parsed before a
                    // failure are still inserted even though the list is then not published.
                    MyQueueDatabase.executor.execute(() -> MyQueueDatabase.INSTANCE.queueDao().insert(queue));
                    list.add(queue);
                    ++i;
                }
                // Availability comes only from the queues in this response, even when older
                // entries are kept in the list.
                this.changeUserAgentStatus(available);
                // ONLINE or OFFLINE is posted only on a change from the state before parsing. For
                // example, if the agent was unavailable before and one queue is now "immediate",
                // ONLINE is posted.
                if (wasAvailable != available) {
                    if (available) {
                        this.postStatusMessage("ONLINE");
                    } else {
                        this.postStatusMessage("OFFLINE");
                    }
                }
                ((MutableLiveData)this.queuesLiveData).setValue(list);
            }
            catch (final Exception ex) {
                // Any failure, including a null stat or entryOption, leaves queuesLiveData and
                // availability unchanged; the exception is only printed.
                ex.printStackTrace();
            }
        }
        else if (requestType != 1) {
            if (requestType != 2) {
                if (requestType != 3) {
                    if (requestType == 4) {
                        AppUtils.logDebugDetail("MyQueuesHelper", "processCreateAgentLogEntry: response: " + response);
                    }
                }
                else {
                    // The extra here is the message updateSubscriber attached to its request.
                    final String message = (String)extra;
                    AppUtils.logDebugDetail("MyQueuesHelper", "processChangeAgentStatusMessage: response: " + response + " Message: " + message);
                    this.postStatusMessage(message);
                }
            }
            else {
                AppUtils.logDebugDetail("MyQueuesHelper", "processUpdateEntryOptionAndAction: response: " + response);
            }
        }
        else {
            Log.d("CALL_CENTER", "processAgentInformation: response: " + response);
            try {
                final JSONArray jsonArray2 = new JSONArray(response);
                String subPortalStatus = null; int i = 0;
                boolean available = false;
                while (i < jsonArray2.length()) {
                    final HuntGroupEntry entry = HuntGroupEntry.fromJson(jsonArray2.getJSONObject(i));
                    final boolean statAvailable = entry.stat.equalsIgnoreCase("available");
                    if (!statAvailable && !entry.entryOption.equalsIgnoreCase("immediate")) {
                        // notify false means no ignoreUpdates increment and no ONLINE or OFFLINE
                        // post for each entry. An entry whose huntgroupName matches no stored
                        // queue changes nothing, and with no stored list the call does nothing.
                        this.changeUserStatusInQueue(entry.huntgroupName, false, false);
                        Log.d("CALL_CENTER", "processAgentInformation: User is unavailable in queue: " + entry.huntgroupName);
                    }
                    else {
                        this.changeUserStatusInQueue(entry.huntgroupName, true, false);
                        Log.d("CALL_CENTER", "processAgentInformation: User is available in queue: " + entry.huntgroupName);
                        available = true;
                    }
                    // Only the first entry's subPortalStatus counts. An empty one with entryOption
                    // "manual" and stat "available" becomes SINGLE-CALL; any other value,
                    // including an empty one, is posted as is.
                    if (i == 0 && entry.subPortalStatus != null) {
                        if (entry.subPortalStatus.equals("") && entry.entryOption.equalsIgnoreCase("manual") && statAvailable) {
                            subPortalStatus = "SINGLE-CALL";
                        }
                        else {
                            subPortalStatus = entry.subPortalStatus;
                        }
                    }
                    ++i;
                }
                // Overrides the value that each changeUserStatusInQueue call set from the stored
                // list with the result over this response's entries; an empty array gives false.
                this.changeUserAgentStatus(available);
                if (subPortalStatus != null) {
                    this.postStatusMessage(subPortalStatus);
                }
            }
            catch (final JSONException ex2) {
                // Only JSONException is caught here, unlike the queue-list branch, which catches
                // every Exception.
                Log.d("CALL_CENTER", "processAgentInformation: Error: While processing agent information");
                ex2.printStackTrace();
            }
        }
    }

    /**
     * Sole writer of availabilityLiveData. It uses setValue, so it must be called on the main
     * thread.
     */
    public final void changeUserAgentStatus(final boolean b) {
        ((MutableLiveData)this.availabilityLiveData).setValue(b);
        Log.d("CALL_CENTER", "changeUserAgentStatus: Changed to: " + b);
    }

    /**
     * Sets stat and entryOption in place on every queue that has an agent, and adds one to
     * ContactCenterFragment.getInstance().ignoreUpdates for each such queue. For example, three
     * queues with one lacking an agent add 2. A null list changes nothing, and
     * availabilityLiveData is left to the caller.
     */
    public final void changeUserStatusInAllQueues(final String entryOption, final boolean available) {
        if (((MutableLiveData)this.queuesLiveData).getValue() != null) {
            final List list = (List)((MutableLiveData)this.queuesLiveData).getValue();
            for (final CallQueue callQueue : (List<CallQueue>) list) {
                final HuntGroupEntry agent = callQueue.agent;
                if (agent == null) {
                    continue;
                }
                String stat;
                if (available) {
                    stat = "available";
                }
                else {
                    stat = "unavailable";
                }
                agent.stat = stat;
                agent.entryOption = entryOption;
                final ContactCenterFragment contactCenter = ContactCenterFragment.getInstance();
                contactCenter.ignoreUpdates++;
                Log.d("CALL_CENTER", "incrementIgnoreNodeUpdateTimes: Incremented to " + contactCenter.ignoreUpdates);
            }
            ((MutableLiveData)this.queuesLiveData).setValue(list);
        }
        Log.d("CALL_CENTER", "changeUserStatusInAllQueues: Changed to: " + available);
    }

    @Override
    public final void onError(final NetworkResponse networkResponse, final int requestType) {
        // Only logs the status code and headers; no local change is reverted.
        AppUtils.logDebugDetail("MyQueuesHelper", "Volley response MyQueuesHelper " + networkResponse.statusCode + networkResponse.headers.toString());
    }

    /**
     * Edits the agent entry of each queue whose name equals queueName, then recomputes overall
     * availability from all queues with an agent and sets the list again. With notify true, it
     * bumps ignoreUpdates once per matching queue and posts ONLINE or OFFLINE when overall
     * availability changed. A null list does nothing.
     */
    public final void changeUserStatusInQueue(final String queueName, final boolean available, final boolean notify) {
        if (((MutableLiveData)this.queuesLiveData).getValue() != null) {
            // This must run before the edits below, which change the same objects in place; run
            // afterwards, it would already see the new state.
            final boolean checkUserAvailabilityInAllQueues = this.checkUserAvailabilityInAllQueues();
            final List list = (List)((MutableLiveData)this.queuesLiveData).getValue();
            boolean anyAvailable = false;
            for (final CallQueue callQueue : (List<CallQueue>) list) {
                // Exact, case-sensitive match; every stored queue needs a non-null name here.
                final boolean matches = callQueue.name.equals(queueName);
                final HuntGroupEntry agent = callQueue.agent;
                if (agent == null) {
                    continue;
                }
                if (matches) {
                    String stat;
                    if (available) {
                        stat = "available";
                    }
                    else {
                        stat = "unavailable";
                    }
                    agent.stat = stat;
                    String entryOption;
                    if (available) {
                        entryOption = "immediate";
                    }
                    else {
                        entryOption = "manual";
                    }
                    agent.entryOption = entryOption;
                    Log.d("CALL_CENTER", "changeUserStatusInQueue from helper: " + queueName + " Changed to: " + available);
                    if (notify) {
                        final ContactCenterFragment contactCenter = ContactCenterFragment.getInstance();
                        contactCenter.ignoreUpdates++;
                        Log.d("CALL_CENTER", "incrementIgnoreNodeUpdateTimes: Incremented to " + contactCenter.ignoreUpdates);
                    }
                }
                // Checked for every queue with an agent after any edit. For example, setting queue
                // A unavailable while B is "immediate" keeps anyAvailable true.
                if (agent.stat.equalsIgnoreCase("available") || agent.entryOption.equalsIgnoreCase("immediate")) {
                    anyAvailable = true;
                }
            }
            this.changeUserAgentStatus(anyAvailable);
            // For example, if the last available queue is switched off with notify true, OFFLINE
            // is posted; with notify false, only availabilityLiveData changes.
            if (checkUserAvailabilityInAllQueues != anyAvailable && notify) {
                if (anyAvailable) {
                    this.postStatusMessage("ONLINE");
                } else {
                    this.postStatusMessage("OFFLINE");
                }
            }
            ((MutableLiveData)this.queuesLiveData).setValue(list);
        }
    }

    /**
     * Receives a VolleyError and only logs it. When headers are present, the whole error goes to
     * LogFormatter.logWithHeaders; otherwise only a non-null message is logged.
     */
    @Override
    public final void onSuccess(final VolleyError volleyError, final int requestType, final Object extra) {
        AppUtils.logDebugDetail("NetworkError", "processVolleyFailure: MyQueuesHelper error");
        if (volleyError == null) {
            return;
        }
        final NetworkResponse networkResponse = volleyError.networkResponse;
        if (networkResponse == null) {
            return;
        }
        final Map headers = networkResponse.headers;
        if (headers != null) {
            LogFormatter.logWithHeaders(volleyError, new StringBuilder("Volley Error MyQueuesHelper "), " ", headers, "MyQueuesHelper");
            return;
        }
        if (volleyError.getMessage() != null) {
            AppUtils.logErrorDetail("MyQueuesHelper", "Volley error MyQueues " + volleyError.getMessage());
        }
    }
}
