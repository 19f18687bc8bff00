/*
 * Holds one meeting, or one occurrence of a repeating meeting, parsed from a JSON object. fromJson
 * reads each key with a default for absence, turns "1" integers into booleans, converts start
 * times from seconds to milliseconds, and passes everything positionally to the full constructor.
 * Any parse failure falls back to an empty meeting. getEndTime and isOngoing take the occurrence
 * start when it is non-zero and the base start otherwise. equals uses the id plus both start
 * times, so two occurrences of the same meeting are not equal.
 */
package meeting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONObject;

import app.logging.AppUtils;

public final class VideoMeeting implements Serializable {
    public String id;
    public String status;
    public String chatSessionId;
    /**
     * Neither constructor nor fromJson fills the attendee list, so it stays null after either.
     */
    public ArrayList attendees;
    public String updateTs;
    public String name;
    public int capacity;
    public String registrationId;
    public String user;
    public String presentationTransferredBy;
    public String presenter;
    public String audioShare;
    public int durationMinutes;
    public boolean isRoom;
    public String startLocal;
    public boolean hideViewersList;
    public boolean allowPublicWithId;
    public boolean enableQa;
    public String type;
    public boolean hostsCanEdit;
    public boolean enableChatHistory;
    public String domain;
    public boolean passwordRequired;
    public boolean lock;
    public int attendeeCount;
    public String hostname;
    public String lockAllowed;
    public boolean recordEnabled;
    public String instanceId;
    /**
     * Milliseconds since the epoch once fromJson scales them, which is what the comparisons with
     * System.currentTimeMillis rely on; 0 means the key was absent.
     */
    public long startTime;
    public boolean icsSequence;
    public String dialInNumbers;
    public String icsUuid;
    public String timeZone;
    public String videoShare;
    public String layout;
    public String rrule;
    public boolean waitForHost;
    public String description;
    public String instanceIdStart;
    public long startInstanceTime;
    public String password;
    public boolean enableChat;

    /**
     * Used as the fallback for null or unparsable input, so callers can check for an empty id.
     */
    public VideoMeeting() {
        id = "";
    }

    /**
     * Arguments are positional and many share a type, so swapping two booleans or two strings
     * still compiles. fromJson passes them in exactly this order.
     */
    public VideoMeeting(long start_time, long startInstance, int capacity, int durationMinutes, boolean hideViewersList, boolean allowPublicWithId, boolean enableChat, boolean passwordRequired, String lockAllowed, boolean isRoom, boolean lock, boolean enableChatHistory, boolean recordEnabled, boolean icsSequence, boolean waitForHost, boolean enableQa, boolean hostsCanEdit, String domain, String timeZone, String layout, String status, String chatSessionId, String instanceId, String icsUuid, String id, String instanceIdStart, String description, String videoShare, String updateTs, String name, String user, String rrule, String presenter, String presentationTransferredBy, String audioShare, String registrationId, String startLocal, String dialInNumbers, String type, String hostname, String password, int attendeeCount) {
        this.startTime = start_time;
        this.startInstanceTime = startInstance;
        this.capacity = capacity;
        this.durationMinutes = durationMinutes;
        this.hideViewersList = hideViewersList;
        this.allowPublicWithId = allowPublicWithId;
        this.enableChat = enableChat;
        this.passwordRequired = passwordRequired;
        this.lockAllowed = lockAllowed;
        this.isRoom = isRoom;
        this.lock = lock;
        this.enableChatHistory = enableChatHistory;
        this.recordEnabled = recordEnabled;
        this.icsSequence = icsSequence;
        this.waitForHost = waitForHost;
        this.enableQa = enableQa;
        this.hostsCanEdit = hostsCanEdit;
        this.domain = domain;
        this.timeZone = timeZone;
        this.layout = layout;
        this.status = status;
        this.chatSessionId = chatSessionId;
        this.instanceId = instanceId;
        this.icsUuid = icsUuid;
        this.id = id;
        this.instanceIdStart = instanceIdStart;
        this.description = description;
        this.videoShare = videoShare;
        this.updateTs = updateTs;
        this.name = name;
        this.user = user;
        this.rrule = rrule;
        this.presenter = presenter;
        this.presentationTransferredBy = presentationTransferredBy;
        this.audioShare = audioShare;
        this.registrationId = registrationId;
        this.startLocal = startLocal;
        this.dialInNumbers = dialInNumbers;
        this.type = type;
        this.hostname = hostname;
        this.password = password;
        this.attendeeCount = attendeeCount;
    }

    public static VideoMeeting fromJson(JSONObject meeting){
        // A null input yields an empty meeting instead of an exception.
        if(meeting == null){
            return new VideoMeeting();
        }
        try{
            // Log a copy without the meeting password
            JSONObject logged = new JSONObject(meeting.toString());
            logged.remove("password");
            AppUtils.logDebugDetail("VideoMeeting", "Raw json: " + logged);

            String domain = meeting.has("domain") ? meeting.getString("domain"):"";
            String timeZone = meeting.has("timeZone") ? meeting.getString("timeZone"):"";
            String layout = meeting.has("layout") ? meeting.getString("layout"):"";
            // Flags are true only when the key is present and its integer value is 1. A present
            // value that is not an integer throws, and the whole parse falls back to an empty
            // meeting.
            boolean hideViewersList = meeting.has("hide_viewers_list") && meeting.getInt("hide_viewers_list") == 1;
            String status = meeting.has("status") ? meeting.getString("status"):"";
            int capacity = meeting.has("capacity") ? meeting.getInt("capacity"):0;
            boolean allowPublicWithId = meeting.has("allow_public_with_id") && meeting.getInt("allow_public_with_id") == 1;
            String chatSessionId = meeting.has("chat_sessionid") ? meeting.getString("chat_sessionid"):"";
            String instanceId = meeting.has("instance_id") ? meeting.getString("instance_id"):"";
            boolean enableChat = meeting.has("enable_chat") && meeting.getInt("enable_chat") == 1;
            String icsUuid = meeting.has("ics_uuid") ? meeting.getString("ics_uuid"):"";


            String id = meeting.has("id") ? meeting.getString("id"):"";
            String instanceIdStart = meeting.has("instance_id_start") ? meeting.getString("instance_id_start"):"";
            // Seconds become milliseconds, e.g. 90 becomes 90000. A missing key gives 0, which the
            // time methods treat as no start.
            long startTime = meeting.has("start") ? meeting.getLong("start") * 1000:0;
            String description = meeting.has("description") ? meeting.getString("description"):"";
            String videoShare = meeting.has("video_share") ? meeting.getString("video_share"):"";
            String updateTs = meeting.has("update_ts") ? meeting.getString("update_ts"):"";
            String name = meeting.has("name") ? meeting.getString("name"):"";
            String user = meeting.has("user") ? meeting.getString("user"):"";
            // When this is 0, getEndTime and isOngoing use startTime instead.
            long startInstanceTime = meeting.has("start_instance") ? meeting.getLong("start_instance") * 1000:0;
            String rrule = meeting.has("rrule") ? meeting.getString("rrule"):"";
            boolean passwordRequired = meeting.has("password_required") && meeting.getInt("password_required") == 1;
            String lockAllowed = meeting.has("lock_allowed") ? meeting.getString("lock_allowed"):"";
            boolean isRoom = meeting.has("is_room") && meeting.getInt("is_room") == 1;

            String presenter = meeting.has("presenter") ? meeting.getString("presenter"):"";
            String presentationTransferredBy = meeting.has("presentation_transferred_by") ? meeting.getString("presentation_transferred_by"):"";
            String audioShare = meeting.has("audio_share") ? meeting.getString("audio_share"):"";
            boolean lock = meeting.has("lock") && meeting.getInt("lock") == 1;
            boolean enableChatHistory = meeting.has("enable_chat_history") && meeting.getInt("enable_chat_history") == 1;



            String registrationId = meeting.has("registration_id") ? meeting.getString("registration_id"):"";
            String startLocal = meeting.has("start_local") ? meeting.getString("start_local"):"";
            String dialInNumbers = meeting.has("dial_in_numbers") ? meeting.getString("dial_in_numbers"):"";
            String type = meeting.has("type") ? meeting.getString("type"):"";
            String hostname = meeting.has("hostname") ? meeting.getString("hostname"):"";

            boolean recordEnabled = meeting.has("record_enabled") && meeting.getInt("record_enabled") ==1;
            boolean icsSequence = meeting.has("ics_sequence") && meeting.getInt("ics_sequence") ==1;
            String password = meeting.has("password") ? meeting.getString("password"):"";
            boolean waitForHost = meeting.has("wait_for_host") && meeting.getInt("wait_for_host") ==1;
            int durationMinutes = meeting.has("duration") ? meeting.getInt("duration"):0;
            boolean enableQa = meeting.has("enable_qa") && meeting.getInt("enable_qa") ==1;
            boolean hostsCanEdit = meeting.has("hosts_can_edit") && meeting.getInt("hosts_can_edit") ==1;
            // -1 marks a missing count so it can be told apart from a real count of 0.
            int attendeeCount = meeting.has("attendee_count") ? meeting.getInt("attendee_count"):-1;

            return new VideoMeeting(startTime, startInstanceTime, capacity, durationMinutes, hideViewersList, allowPublicWithId, enableChat, passwordRequired, lockAllowed, isRoom, lock, enableChatHistory, recordEnabled, icsSequence, waitForHost, enableQa, hostsCanEdit, domain, timeZone, layout, status, chatSessionId, instanceId, icsUuid, id, instanceIdStart, description, videoShare, updateTs, name, user, rrule, presenter, presentationTransferredBy, audioShare, registrationId, startLocal, dialInNumbers, type, hostname, password, attendeeCount);
        }catch(Exception e){
            e.printStackTrace();
        }
        return new VideoMeeting();
    }

    // Started (or starting within ten minutes) and not yet ended
    public static boolean isOngoing(VideoMeeting meeting){
        // Example: a start five minutes from now with duration 30 gives true, because the start is
        // before now plus ten minutes and now is before the end. A past start with duration 0
        // gives false, since the end equals the start.
        long start = meeting.startInstanceTime == 0 ? meeting.startTime : meeting.startInstanceTime;
        // currentTimeMillis is read twice, so the two comparisons can use slightly different
        // instants.
        return start < (System.currentTimeMillis() + 10 * 60 * 1000) && System.currentTimeMillis() < meeting.getEndTime();
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public long getEndTime(){
        // The 60000L keeps the product in long arithmetic, e.g. 45 minutes adds 2,700,000 ms to
        // whichever start is used.
        return (startInstanceTime == 0 ? startTime : startInstanceTime) +durationMinutes*60000L;
    }

    public String getTimeZone() {
        // fromJson stores "" rather than null for a missing zone, so this device-default fallback
        // applies only to meetings whose zone is null, as with the no-argument constructor.
        return timeZone == null ? TimeZone.getDefault().getID(): timeZone;
    }

    public String getType() {
        // Likewise, "conference" is returned only for a null type; a meeting parsed without the
        // key has "".
        return type == null ? "conference" : type;
    }

    @Override
    public boolean equals(Object o) {
        // Two occurrences of one repeating meeting share the id but differ in startInstanceTime,
        // so they compare unequal; other fields are ignored.
        return (o instanceof VideoMeeting) && Objects.equals(id, ((VideoMeeting) o).id)
                && Long.valueOf(startTime).equals(((VideoMeeting) o).startTime)
                && Long.valueOf(startInstanceTime).equals(((VideoMeeting) o).startInstanceTime);
    }
}
