/*
 * Models a call-center queue and builds one from a server JSON object. fromJson reads each known
 * key as text and falls back to an empty string when the key is absent. It decodes the auto-logout
 * flag and the available-agent count separately. When an "agent" key exists, it picks the
 * constructor that also takes a nested agent entry. Any parsing failure yields an empty queue
 * whose id is "" and whose other fields keep their defaults, rather than a partly filled queue.
 */
package app.callcenter.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONObject;

import app.logging.AppUtils;

public class CallQueue implements Serializable {
    /**
     * Final, so a queue's id is fixed once constructed; the no-argument constructor sets it to an
     * empty string.
     */
    public final String id;
    /**
     * These settings are kept as the raw strings read from JSON, with no numeric parsing or
     * checking, so a caller that needs a count or limit as a number must convert it itself.
     */
    public String name;
    public String domain;
    public String description;
    public String defaultUser;
    public String queueOption;
    public String maxTime;
    public String waitLimit;
    public String lengthLimit;
    public String agentRequired;
    public String callbackMaxHours;
    public String queuedCallCount;
    public String agentCount;
    public String huntgroupOption;
    public String connectTo;
    public String runStats;
    public String firstRingString;
    public String ringIncrementString;

    /**
     * Read as an int from agent_available_count, defaulting to 0 when the key is absent.
     */
    public int availableAgentCount;

    /**
     * True only when auto_logout is present and reads as "yes" or the integer 1.
     */
    public boolean autoLogout;

    /**
     * Null unless the source JSON had an agent object that HuntGroupEntry.fromJson could parse.
     */
    public HuntGroupEntry agent;

    /**
     * Leaves agent null; fromJson uses this constructor when the JSON has no agent key.
     */
    public CallQueue(String id, String name, String domain, String description, String defaultUser, String queueOption, String maxTime, String waitLimit, String lengthLimit, String agentRequired, String callbackMaxHours, String queuedCallCount, String agentCount, String huntgroupOption, String connectTo, String runStats, String firstRingString, String ringIncrementString, boolean autoLogout, int availableAgentCount) {
        this.id = id;
        this.name = name;
        this.domain = domain;
        this.description = description;
        this.defaultUser = defaultUser;
        this.queueOption = queueOption;
        this.maxTime = maxTime;
        this.waitLimit = waitLimit;
        this.lengthLimit = lengthLimit;
        this.agentRequired = agentRequired;
        this.callbackMaxHours = callbackMaxHours;
        this.queuedCallCount = queuedCallCount;
        this.agentCount = agentCount;
        this.huntgroupOption = huntgroupOption;
        this.connectTo = connectTo;
        this.runStats = runStats;
        this.firstRingString = firstRingString;
        this.ringIncrementString = ringIncrementString;
        this.availableAgentCount = availableAgentCount;
        this.autoLogout = autoLogout;
    }

    /**
     * Same as the other constructor but also stores the agent entry, which may itself be null.
     */
    public CallQueue(String id, String name, String domain, String description, String defaultUser, String queueOption, String maxTime, String waitLimit, String lengthLimit, String agentRequired, String callbackMaxHours, String queuedCallCount, String agentCount, String huntgroupOption, String connectTo, String runStats, String firstRingString, String ringIncrementString, boolean autoLogout, int availableAgentCount, HuntGroupEntry agent) {
        this.id = id;
        this.name = name;
        this.domain = domain;
        this.description = description;
        this.defaultUser = defaultUser;
        this.queueOption = queueOption;
        this.maxTime = maxTime;
        this.waitLimit = waitLimit;
        this.lengthLimit = lengthLimit;
        this.agentRequired = agentRequired;
        this.callbackMaxHours = callbackMaxHours;
        this.queuedCallCount = queuedCallCount;
        this.agentCount = agentCount;
        this.huntgroupOption = huntgroupOption;
        this.connectTo = connectTo;
        this.runStats = runStats;
        this.firstRingString = firstRingString;
        this.ringIncrementString = ringIncrementString;
        this.autoLogout = autoLogout;
        this.agent = agent;
        this.availableAgentCount = availableAgentCount;
    }
    /**
     * Used as the fallback for null or unparseable JSON: only id is set, so every other string
     * field stays null, the count stays 0, autoLogout stays false and agent stays null.
     */
    public CallQueue() {
        id = "";
    }

    @NonNull
    public static CallQueue fromJson(@Nullable JSONObject jsonObject) {
        if (jsonObject == null) {
            return new CallQueue();
        }
        try {
            // Logged before any key is read, so the input is recorded even when parsing later
            // fails.
            AppUtils.logDebugDetail("MyQueue", "Raw json: " + jsonObject);
            // getString is reached only after has confirms the key, so an absent key gives an
            // empty string rather than an exception.
            String id = jsonObject.has("id") ? jsonObject.getString("id") : "";
            String name = jsonObject.has("queue_name") ? jsonObject.getString("queue_name") : "";
            String domain = jsonObject.has("domain") ? jsonObject.getString("domain") : "";
            String description = jsonObject.has("description") ? jsonObject.getString("description") : "";
            String defaultUser = jsonObject.has("default_user") ? jsonObject.getString("default_user") : "";
            String queueOption = jsonObject.has("queue_option") ? jsonObject.getString("queue_option") : "";
            String maxTime = jsonObject.has("max_time") ? jsonObject.getString("max_time") : "";
            String waitLimit = jsonObject.has("wait_limit") ? jsonObject.getString("wait_limit") : "";
            String lengthLimit = jsonObject.has("length_limit") ? jsonObject.getString("length_limit") : "";
            String agentRequired = jsonObject.has("agent_required") ? jsonObject.getString("agent_required") : "";
            String callbackMaxHours = jsonObject.has("callback_max_hours") ? jsonObject.getString("callback_max_hours") : "";
            String queuedCallCount = jsonObject.has("queuedcall_count") ? jsonObject.getString("queuedcall_count") : "";
            String agentCount = jsonObject.has("agent_count") ? jsonObject.getString("agent_count") : "";
            String huntgroupOption = jsonObject.has("huntgroup_option") ? jsonObject.getString("huntgroup_option") : "";
            String connectTo = jsonObject.has("connect_to") ? jsonObject.getString("connect_to") : "";
            String runStats = jsonObject.has("run_stats") ? jsonObject.getString("run_stats") : "";
            String firstRingString = jsonObject.has("sring_1st") ? jsonObject.getString("sring_1st") : "";
            String ringIncrementString = jsonObject.has("sring_inc") ? jsonObject.getString("sring_inc") : "";
            boolean autoLogout = false;
            try {
                // The order of the tests matters. For "yes", the method returns true without
                // calling getInt. For "1" or 1, the string test fails and getInt then yields 1,
                // giving true. A value like "no" makes getInt throw; the inner catch swallows
                // that, so autoLogout stays false instead of the whole parse being aborted.
                autoLogout = jsonObject.has("auto_logout") && ("yes".equals(jsonObject.getString("auto_logout")) || jsonObject.getInt("auto_logout") == 1);
            } catch (Exception e) {
                // No-op
            }

            // Unlike autoLogout, this read has no guard of its own, so a non-numeric value here
            // throws into the outer catch and discards every field already read.
            int agentAvailableCount = jsonObject.has("agent_available_count") ? jsonObject.getInt("agent_available_count") : 0;

            // If agent holds something other than a JSON object, getJSONObject throws and the
            // whole queue falls back to the empty one.
            if (jsonObject.has("agent")) {
                return new CallQueue(id, name, domain, description, defaultUser, queueOption, maxTime, waitLimit, lengthLimit, agentRequired, callbackMaxHours, queuedCallCount, agentCount, huntgroupOption, connectTo, runStats, firstRingString, ringIncrementString, autoLogout, agentAvailableCount, HuntGroupEntry.fromJson(jsonObject.getJSONObject("agent")));
            } else {
                return new CallQueue(id, name, domain, description, defaultUser, queueOption, maxTime, waitLimit, lengthLimit, agentRequired, callbackMaxHours, queuedCallCount, agentCount, huntgroupOption, connectTo, runStats, firstRingString, ringIncrementString, autoLogout, agentAvailableCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception, returning a fresh empty queue with no partial data.
        return new CallQueue();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof CallQueue) {
            CallQueue callQueue = (CallQueue) obj;
            // Objects.equals treats two nulls as equal, so two empty queues from the no-argument
            // constructor compare equal; every field other than id, name and domain, including
            // agent, is ignored.
            return Objects.equals(id, callQueue.id) && Objects.equals(name, callQueue.name) && Objects.equals(domain, callQueue.domain);
        }
        return false;
    }

    @NonNull
    @Override
    public String toString() {
        // Each null string field prints as the word null; id and agent are left out, and the last
        // line has no trailing newline.
        return "Name: " + (name != null ? name + "\n" : "null\n") +
                "Domain: " + (domain != null ? domain + "\n" : "null\n") +
                "Description: " + (description != null ? description + "\n" : "null\n") +
                "Default User: " + (defaultUser != null ? defaultUser + "\n" : "null\n") +
                "Queue Option: " + (queueOption != null ? queueOption + "\n" : "null\n") +
                "Max Time: " + (maxTime != null ? maxTime + "\n" : "null\n") +
                "Wait Limit: " + (waitLimit != null ? waitLimit + "\n" : "null\n") +
                "Length Limit: " + (lengthLimit != null ? lengthLimit + "\n" : "null\n") +
                "Agent Required: " + (agentRequired != null ? agentRequired + "\n" : "null\n") +
                "Callback Max Hours: " + (callbackMaxHours != null ? callbackMaxHours + "\n" : "null\n") +
                "Queued Call Count: " + (queuedCallCount != null ? queuedCallCount + "\n" : "null\n") +
                "Agent Count: " + (agentCount != null ? agentCount + "\n" : "null\n") +
                "Hunt Group Option: " + (huntgroupOption != null ? huntgroupOption + "\n" : "null\n") +
                "Connect to: " + (connectTo != null ? connectTo + "\n" : "null\n") +
                "Run stats: " + (runStats != null ? runStats + "\n" : "null\n") +
                "String 1st: " + (firstRingString != null ? firstRingString + "\n" : "null\n") +
                "String Inc: " + (ringIncrementString != null ? ringIncrementString + "\n" : "null\n") +
                "Auto logout: " + autoLogout + "\n" +
                "Agents available: " + availableAgentCount;
    }
}
