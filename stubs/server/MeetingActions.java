// Part of the server stand-in (NsApiServer): video meetings (reserve, save with attendees, read, delete) and their chat on the realtime socket.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public final class MeetingActions {
    private MeetingActions() {
    }

    static void register(NsApiServer s) {
        // Reserve: an empty meeting of the user's, whose id the app saves the draft under.
        s.on("meeting", "create", call -> {
            long id = 100000001;
            for (JsonObject meeting : s.store.records("meeting")) {
                id = Math.max(id, Long.parseLong(Store.text(meeting, "id")) + 1);
            }
            JsonObject meeting = NsApiServer.object("id", String.valueOf(id), "domain", call.get("domain"), "user", call.get("user"),
                    "registration_id", "reg-" + id, "chat_sessionid", "meeting-" + id, "instance_id", id + "-1",
                    "type", "conference", "status", "reserved", "name", "", "dial_in_numbers", "", "attendees", "[]");
            s.store.create("meeting", meeting);
            return NsApiServer.Reply.json(NsApiServer.object("id", id, "registration_id", Store.text(meeting, "registration_id"), "phonenumbers", ""));
        });
        // Save: the draft's fields on the meeting with that id; its attendees become the server's.
        s.on("meeting", "update", call -> {
            JsonObject meeting = find(s, call.get("id"));
            if (meeting == null) {
                return NsApiServer.Reply.json(404, NsApiServer.object("error", "no meeting " + call.get("id")));
            }
            NsApiServer.fields(call).forEach((name, value) -> {
                if (!name.equals("attendees") && !name.equals("user")) {
                    meeting.addProperty(name, value);
                }
            });
            // The start is a meeting field here, not the paging start the common fields leave out.
            meeting.addProperty("start", call.get("start"));
            meeting.addProperty("status", "scheduled");
            meeting.addProperty("timeZone", Store.text(meeting, "timezone"));
            ZoneId zone = Store.text(meeting, "timezone").isEmpty() ? ZoneId.systemDefault() : ZoneId.of(Store.text(meeting, "timezone"));
            meeting.addProperty("start_local", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                    .format(Instant.ofEpochSecond(Long.parseLong(Store.text(meeting, "start"))).atZone(zone)));
            if (call.get("attendees") != null) {
                JsonArray attendees = attendees(s, meeting, JsonParser.parseString(call.get("attendees")).getAsJsonArray());
                meeting.addProperty("attendees", attendees.toString());
                meeting.addProperty("attendee_count", String.valueOf(attendees.size()));
            }
            s.realtime.publish("meeting", Store.text(meeting, "domain"), Store.text(meeting, "id"), "meeting", meeting);
            return NsApiServer.Reply.json(202, "");
        });
        // Read: one meeting by meeting_id, else the meetings the user owns or is invited to.
        s.on("meeting", "read", call -> {
            List<JsonObject> found = new ArrayList<>();
            String uid = call.get("user") + "@" + call.get("domain");
            for (JsonObject meeting : s.store.records("meeting")) {
                boolean invited = Store.text(meeting, "attendees").contains("\"" + uid + "\"");
                if (call.get("meeting_id") != null ? Store.text(meeting, "id").equals(call.get("meeting_id"))
                        : Store.text(meeting, "domain").equals(call.get("domain")) && !Store.text(meeting, "status").equals("reserved")
                        && (Store.text(meeting, "user").equals(call.get("user")) || invited)) {
                    found.add(meeting);
                }
            }
            return NsApiServer.Reply.json(NsApiServer.array(found));
        });
        s.on("meeting", "delete", call -> {
            s.store.delete("meeting", java.util.Map.of("domain", call.get("domain"), "user", call.get("user"), "id", call.get("id")));
            return NsApiServer.Reply.json(202, "");
        });
        // A message to a meeting's chat (everyone, hosts, or a private chat) reaches the attendees
        // subscribed to that session, in the shape the chat shows.
        s.realtime.onChange("message", (action, message) -> {
            JsonObject meeting = meetingOf(s, Store.text(message, "session_id"));
            if (!action.equals("create") || meeting == null) {
                return;
            }
            String from = Store.text(message, "user") + "@" + Store.text(meeting, "domain");
            add(message, "id", "m" + System.nanoTime());
            add(message, "timestamp", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(Instant.now().atZone(ZoneId.of("UTC"))));
            add(message, "type", "chat");
            add(message, "text", Store.text(message, "message"));
            add(message, "from_uid", from);
            add(message, "from_num", Store.text(message, "user"));
            add(message, "from_attendee_id", Store.text(message, "fromAttendeeId"));
            add(message, "direction", "");
            s.realtime.publish("uc-mesg", Store.text(meeting, "domain"), Store.text(message, "session_id"), "uc-mesg", message);
        });
    }

    /** Another attendee's client at work: its message to the meeting's chat, stored and sent as the app's own are. */
    public static void says(NsApiServer s, String meetingId, String user, String text) {
        JsonObject meeting = find(s, meetingId);
        JsonObject message = NsApiServer.object("domain", Store.text(meeting, "domain"), "user", user, "message", text,
                "session_id", Store.text(meeting, "chat_sessionid"), "fromAttendeeId", meetingId + "-" + user,
                "instanceId", Store.text(meeting, "instance_id"), "destination", "");
        s.store.create("message", message);
        s.realtime.changed("message", "create", message);
    }

    /**
     * The video bridge at work: an attendee's video connects (the attendee is then active) or
     * disconnects, and the meeting's subscribers get the attendee event.
     */
    public static void video(NsApiServer s, String meetingId, String uid, boolean connected) {
        JsonObject meeting = find(s, meetingId);
        JsonArray attendees = JsonParser.parseString(Store.text(meeting, "attendees")).getAsJsonArray();
        for (JsonElement element : attendees) {
            JsonObject attendee = element.getAsJsonObject();
            if (Store.text(attendee, "uid").equals(uid)) {
                attendee.addProperty("status", connected ? "active" : "left");
                attendee.addProperty("status_video", connected ? "connected" : "disconnected");
                attendee.addProperty("audio_participant_match", connected ? Store.text(attendee, "phonenumber") + "vb@" + Store.text(meeting, "domain") : "");
                meeting.addProperty("attendees", attendees.toString());
                s.realtime.publish("meeting", Store.text(meeting, "domain"), meetingId, "attendee", attendee);
            }
        }
    }

    private static JsonObject find(NsApiServer s, String id) {
        for (JsonObject meeting : s.store.records("meeting")) {
            if (Store.text(meeting, "id").equals(id)) {
                return meeting;
            }
        }
        return null;
    }

    // The meeting a chat session belongs to: its own chat, its hosts' chat, or a private one.
    private static JsonObject meetingOf(NsApiServer s, String session) {
        for (JsonObject meeting : s.store.records("meeting")) {
            String chat = Store.text(meeting, "chat_sessionid");
            if (!chat.isEmpty() && (session.equals(chat) || session.equals("hosts" + md5(chat)) || session.startsWith(chat + "_private"))) {
                return meeting;
            }
        }
        return null;
    }

    // The invitees as the server keeps them: an attendee id, a role, a number and a passcode each;
    // the owner is always a host.
    private static JsonArray attendees(NsApiServer s, JsonObject meeting, JsonArray invited) {
        JsonArray before = JsonParser.parseString(Store.text(meeting, "attendees").isEmpty() ? "[]" : Store.text(meeting, "attendees")).getAsJsonArray();
        String domain = Store.text(meeting, "domain");
        String owner = Store.text(meeting, "user") + "@" + domain;
        JsonArray saved = new JsonArray();
        boolean hasOwner = false;
        for (JsonElement element : invited) {
            JsonObject attendee = element.getAsJsonObject();
            String uid = Store.text(attendee, "uid");
            hasOwner |= uid.equals(owner);
            saved.add(attendee(meeting, before, uid, Store.text(attendee, "name"), Store.text(attendee, "email")));
        }
        if (!hasOwner) {
            for (JsonObject subscriber : s.store.records("subscriber")) {
                if ((Store.text(subscriber, "user") + "@" + Store.text(subscriber, "domain")).equals(owner)) {
                    saved.add(attendee(meeting, before, owner, Store.text(subscriber, "first_name") + " " + Store.text(subscriber, "last_name"),
                            Store.text(subscriber, "email")));
                }
            }
        }
        return saved;
    }

    private static JsonObject attendee(JsonObject meeting, JsonArray before, String uid, String name, String email) {
        for (JsonElement element : before) {
            if (Store.text(element.getAsJsonObject(), "uid").equals(uid)) {
                JsonObject kept = element.getAsJsonObject();
                kept.addProperty("name", name);
                kept.addProperty("email", email);
                return kept;
            }
        }
        String id = Store.text(meeting, "id");
        String user = uid.contains("@") ? uid.substring(0, uid.indexOf('@')) : uid;
        boolean owner = uid.equals(Store.text(meeting, "user") + "@" + Store.text(meeting, "domain"));
        return NsApiServer.object("attendee_id", id + "-" + user, "meeting_id", id, "uid", uid, "name", name, "email", email,
                "phonenumber", user, "domain", Store.text(meeting, "domain"), "role", owner ? "host" : "attendee",
                "status", "invited", "status_video", "", "audio_participant_match", "", "audio_id", String.valueOf(100000 + Math.abs((id + uid).hashCode()) % 900000));
    }

    private static void add(JsonObject record, String field, String value) {
        if (!record.has(field)) {
            record.addProperty(field, value);
        }
    }

    static String md5(String text) {
        try {
            byte[] hash = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return String.format("%032x", new java.math.BigInteger(1, hash));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
