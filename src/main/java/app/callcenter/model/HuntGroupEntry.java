/*
 * Represents one agent's entry in a hunt group, built either from a server JSON object or as a
 * placeholder around a key. fromJson reads each expected key, substituting an empty string or 0
 * when a key is absent. It then copies values onto a new entry and marks it valid. Any read that
 * throws makes it return null instead of a partial entry. CallQueue.fromJson uses it for a queue's
 * nested agent object.
 */
package app.callcenter.model;

import androidx.annotation.Nullable;

import app.callhistory.UserSession;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONObject;

public class HuntGroupEntry implements Serializable {
    public String id;
    public String domain;
    public String device;
    public String deviceAor;
    public String huntgroupName;
    public String entryOption;
    public String entryStatus;
    public String stat;
    public String subPortalStatus;
    public String subUser;
    public String subFullname;

    public String huntgroupDomain;

    /**
     * Set only by the key constructor; fromJson and the no-argument constructor leave it null.
     */
    public String key;

    /**
     * Within this class it is 1 only for entries built by fromJson; the key and no-argument
     * constructors leave it 0, so it tells parsed entries apart from placeholders.
     */
    public int valid;

    /**
     * Placeholder entry carrying just a key: id is an empty string, valid is 0 and every other
     * field stays null.
     */
    public HuntGroupEntry(String key) {
        this.id = "";
        this.valid = 0;
        this.key = key;
    }

    /**
     * Leaves all string fields null and valid 0; fromJson fills the fields it needs afterwards.
     */
    public HuntGroupEntry() {
    }

    /**
     * Returns null both for null input and for any parse failure, so callers such as
     * CallQueue.fromJson must accept a null entry.
     */
    public static HuntGroupEntry fromJson(@Nullable JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        try {
            // Each has check comes before its get call, so an absent key never throws; only a
            // present value that cannot be coerced to the requested type does, such as a
            // non-numeric value under an integer key.
            String idValue = jsonObject.has("id") ? jsonObject.getString("id") : "";
            String queueValue = jsonObject.has("queue") ? jsonObject.getString("queue") : "";
            String domainValue = jsonObject.has("domain") ? jsonObject.getString("domain") : "";
            String deviceValue = jsonObject.has("device") ? jsonObject.getString("device") : "";
            String deviceAorValue = jsonObject.has("device_aor") ? jsonObject.getString("device_aor") : "";
            String agentTypeValue = jsonObject.has("agent_type") ? jsonObject.getString("agent_type") : "";
            String huntgroupNameValue = jsonObject.has("huntgroup_name") ? jsonObject.getString("huntgroup_name") : "";
            String huntgroupDomainValue = jsonObject.has("huntgroup_domain") ? jsonObject.getString("huntgroup_domain") : "";
            String entryOptionValue = jsonObject.has("entry_option") ? jsonObject.getString("entry_option") : "";
            String wrapUpSecValue = jsonObject.has("wrap_up_sec") ? jsonObject.getString("wrap_up_sec") : "";
            String autoAnsValue = jsonObject.has("auto_ans") ? jsonObject.getString("auto_ans") : "";
            String entryOrderValue = jsonObject.has("entry_order") ? jsonObject.getString("entry_order") : "";
            String entryPriorityValue = jsonObject.has("entry_priority") ? jsonObject.getString("entry_priority") : "";
            String callLimitValue = jsonObject.has("call_limit") ? jsonObject.getString("call_limit") : "";
            if (jsonObject.has("confirm_required")) {
                UserSession.parseUiBoolString(jsonObject.getString("confirm_required"));
            }
            String entryDeviceValue = jsonObject.has("entry_device") ? jsonObject.getString("entry_device") : "";
            String entryStatusValue = jsonObject.has("entry_status") ? jsonObject.getString("entry_status") : "";
            String ownerUserValue = jsonObject.has("owner_user") ? jsonObject.getString("owner_user") : "";
            String ownerDomainValue = jsonObject.has("owner_domain") ? jsonObject.getString("owner_domain") : "";
            String sessionCountValue = jsonObject.has("session_count") ? jsonObject.getString("session_count") : "";
            String errorInfoValue = jsonObject.has("error_info") ? jsonObject.getString("error_info") : "";
            String lastUpdateValue = jsonObject.has("last_update") ? jsonObject.getString("last_update") : "";
            String statValue = jsonObject.has("stat") ? jsonObject.getString("stat") : "";
            String subDomainValue = jsonObject.has("sub_domain") ? jsonObject.getString("sub_domain") : "";
            String subGroupValue = jsonObject.has("sub_group") ? jsonObject.getString("sub_group") : "";
            String subPortalStatusValue = jsonObject.has("sub_portal_status") ? jsonObject.getString("sub_portal_status") : "";
            String subScopeValue = jsonObject.has("sub_scope") ? jsonObject.getString("sub_scope") : "";
            String subSiteValue = jsonObject.has("sub_site") ? jsonObject.getString("sub_site") : "";
            String subUserValue = jsonObject.has("sub_user") ? jsonObject.getString("sub_user") : "";
            String subFirstnameValue = jsonObject.has("sub_firstname") ? jsonObject.getString("sub_firstname") : "";
            String subLastnameValue = jsonObject.has("sub_lastname") ? jsonObject.getString("sub_lastname") : "";
            String subLoginValue = jsonObject.has("sub_login") ? jsonObject.getString("sub_login") : "";
            String subFullnameValue = jsonObject.has("sub_fullname") ? jsonObject.getString("sub_fullname") : "";
            int maxSmsValue = jsonObject.has("max_sms") ? jsonObject.getInt("max_sms") : 0;
            int lastDispatchValue = jsonObject.has("last_dispatch_ts") ? jsonObject.getInt("last_dispatch_ts") : 0;

            // The entry is created only after every read above has succeeded, so a caller never
            // receives a half-filled object.
            HuntGroupEntry entry = new HuntGroupEntry();
            entry.id = idValue;
            entry.domain = domainValue;
            entry.device = deviceValue;
            entry.deviceAor = deviceAorValue;
            entry.huntgroupName = huntgroupNameValue;
            entry.huntgroupDomain = huntgroupDomainValue;
            entry.entryOption = entryOptionValue;
            entry.entryStatus = entryStatusValue;
            entry.stat = statValue;
            entry.subPortalStatus = subPortalStatusValue;
            entry.subUser = subUserValue;
            entry.subFullname = subFullnameValue;

            // Marks the entry as parsed from JSON, which sets it apart from placeholders built
            // with a key.
            entry.valid = 1;

            return entry;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, which is printed and otherwise discarded.
        return null;
    }

    /**
     * Equality uses only id, subFullname and domain. hashCode uses the same fields, so equal
     * entries match in hash-based collections.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof HuntGroupEntry) {
            HuntGroupEntry huntGroupEntry = (HuntGroupEntry) obj;
            // Objects.equals lets null fields match null, so two no-argument entries are equal.
            // Two key placeholders are also equal even with different keys, because key is not
            // compared.
            return Objects.equals(id, huntGroupEntry.id) && Objects.equals(subFullname, huntGroupEntry.subFullname) && Objects.equals(domain, huntGroupEntry.domain);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts nulls, so entries with unset fields hash without error.
        return Objects.hash(id, subFullname, domain);
    }
}
