// Part of the server stand-in (NsApiServer): conversations (messagesession) and their messages.
// A message sent (chat, SMS, or an MMS/chat-media upload) is stored once in its session, updates
// every participant's session (last message, time, read state) and reaches the participants on the
// socket as uc-mesg; renames and participant changes post their own messages the same way. Also
// what the stand-in has no phones for: a user's presence changing and a caller leaving a voicemail,
// each sent to the clients that follow it.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public final class ChatActions {
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis());
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private ChatActions() {
    }

    static void register(NsApiServer s) {
        s.on("message", "create", call -> {
            if (call.get("instanceId") != null || call.get("fromAttendeeId") != null) {
                // A meeting's chat message: stored as sent, for the meeting's own handling.
                JsonObject record = s.store.create("message", NsApiServer.record(NsApiServer.fields(call)));
                s.realtime.changed("message", "create", record);
                return NsApiServer.Reply.json(202, NsApiServer.array(List.of(record)));
            }
            JsonObject message = send(s, call);
            s.realtime.changed("message", "create", message);
            return NsApiServer.Reply.json(202, NsApiServer.object("session_id", Store.text(message, "session_id"), "id", Store.text(message, "id")));
        });

        // One conversation's messages, to a participant, ordered by time and paged by start and
        // limit; one message with id. Sessions the server does not hold are read as stored.
        s.on("message", "read", call -> {
            String session = call.get("session_id");
            if (session == null || s.store.read("messagesession", Map.of("session_id", session)).isEmpty()) {
                return NsApiServer.Reply.json(NsApiServer.array(s.store.read("message", NsApiServer.fields(call))));
            }
            if (mine(s, call.get("domain"), call.get("user"), session) == null) {
                return NsApiServer.Reply.json(new JsonArray());
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject message : s.store.read("message", Map.of("session_id", session))) {
                if (call.get("id") == null || call.get("id").equals(Store.text(message, "id"))) {
                    found.add(message);
                }
            }
            found.sort(Comparator.comparing(message -> Store.text(message, "timestamp")));
            if (call.params.getOrDefault("order", "").contains("desc")) {
                java.util.Collections.reverse(found);
            }
            int start = Math.min(number(call.get("start"), 0), found.size());
            int limit = number(call.get("limit"), found.size());
            return NsApiServer.Reply.json(NsApiServer.array(found.subList(start, Math.min(found.size(), start + limit))));
        });

        // A rename or a new participant list changes the conversation for everyone in it; other
        // fields (read state, muted) change the user's own session.
        s.on("messagesession", "update", call -> {
            Map<String, String> fields = NsApiServer.fields(call);
            String domain = fields.get("domain");
            String session = fields.get("session_id");
            JsonObject own = mine(s, domain, fields.get("user"), session);
            if (own == null) {
                return NsApiServer.Reply.json(404, NsApiServer.object("error", "no such session"));
            }
            String from = fields.get("user") + "@" + domain;
            boolean announce = "yes".equals(fields.remove("send_update_message"));
            if (fields.containsKey("session_name")) {
                for (JsonObject record : s.store.read("messagesession", Map.of("domain", domain, "session_id", session))) {
                    record.addProperty("session_name", fields.get("session_name"));
                }
                if (announce) {
                    post(s, own, from, "chat-name-change", fields.get("session_name"), members(s, domain, session));
                }
            } else if (fields.containsKey("participants")) {
                changeParticipants(s, own, from, uids(fields.get("participants"), domain), announce ? "chat-participant-add" : null);
            } else {
                fields.forEach(own::addProperty);
                s.realtime.changed("messagesession", "update", own);
            }
            return NsApiServer.Reply.json(202, "");
        });

        // Leaving a group: the user's session goes and the others keep the given participants.
        s.on("messagesession", "leave", call -> {
            String domain = call.get("domain");
            JsonObject own = mine(s, domain, call.get("user"), call.get("session_id"));
            if (own == null) {
                return NsApiServer.Reply.json(404, NsApiServer.object("error", "no such session"));
            }
            Set<String> stay = uids(call.params.getOrDefault("participants", ""), domain);
            stay.remove(call.get("user") + "@" + domain);
            changeParticipants(s, own, call.get("user") + "@" + domain, stay, "yes".equals(call.get("send_update_message")) ? "chat-participant-leave" : null);
            return NsApiServer.Reply.json(202, "");
        });
    }

    /**
     * A user's phones change state (registered, ringing, on a call...): the subscriber's presence
     * is stored and sent to the domain's clients following its contacts.
     */
    public static void presence(NsApiServer s, String user, String presence) {
        for (JsonObject subscriber : s.store.read("subscriber", Map.of("domain", s.domain(), "user", user))) {
            subscriber.addProperty("presence", presence);
        }
        s.realtime.publish("contacts", s.domain(), null, "contacts-domain", NsApiServer.object("aor_user", user, "aor_host", s.domain(), "presence", presence));
    }

    /**
     * A caller leaves a voicemail for a user: it is stored in the user's new voicemails and the
     * user's clients are told of it.
     */
    public static JsonObject voicemailLeft(NsApiServer s, String user, String fromName, String fromUser) {
        int index = 1;
        for (JsonObject audio : s.store.read("audio", Map.of("domain", s.domain(), "user", user))) {
            index = Math.max(index, number(Store.text(audio, "index"), 0) + 1);
        }
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        JsonObject voicemail = s.store.create("audio", NsApiServer.object("domain", s.domain(), "user", user, "type", "vmail/new",
                "index", String.valueOf(index), "FromName", fromName, "FromUser", fromUser, "RecordTime", TIME.format(now),
                "length", "1", "transcription", "", "remotepath", s.url("/voicemail/hello.wav")));
        s.realtime.publish("voicemail", s.domain(), user, "voicemail", NsApiServer.object("orig_from_name", fromName,
                "orig_from_user", fromUser, "time_release", now.toEpochSecond()));
        return voicemail;
    }

    // Stores a sent message in its session (found by id, by the other party, or new) and updates
    // and notifies the participants.
    private static JsonObject send(NsApiServer s, NsApiServer.Call call) {
        String domain = call.get("domain");
        String user = call.get("user");
        String from = user + "@" + domain;
        String type = call.params.getOrDefault("type", "chat");
        boolean sms = type.equals("sms") || type.equals("mms");
        String fromNumber = call.params.getOrDefault("from_num", "");
        Set<String> others = new LinkedHashSet<>();
        for (String destination : call.params.getOrDefault("destination", "").split(",")) {
            if (!destination.trim().isEmpty()) {
                others.add(sms ? destination.trim() : uid(destination.trim(), domain));
            }
        }
        others.remove(from);
        String session = call.params.getOrDefault("session_id", "");
        JsonObject own = session.isEmpty() ? null : mine(s, domain, user, session);
        if (own == null && (session.isEmpty() || session.equals("-1emptysession"))) {
            for (JsonObject record : s.store.read("messagesession", Map.of("domain", domain, "user", user))) {
                if (others.size() == 1 && others.contains(Store.text(record, "remote")) && !record.has("participants")
                        && Store.text(record, "smsani").equals(sms ? fromNumber : "")) {
                    own = record;
                }
            }
            session = own != null ? Store.text(own, "session_id") : "s" + IDS.incrementAndGet();
        }
        List<String> members = new ArrayList<>();
        members.add(from);
        if (!sms) {
            members.addAll(others);
        }
        JsonArray participants = new JsonArray();
        members.forEach(participants::add);
        String remote = others.isEmpty() ? from : others.iterator().next();
        String now = TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
        boolean media = call.get("data") != null || !call.files.isEmpty();

        JsonObject message = NsApiServer.object("domain", domain, "user", user, "session_id", session,
                "id", "m" + IDS.incrementAndGet(), "timestamp", now, "type", type,
                "text", call.params.getOrDefault("message", ""), "from_uid", from, "from_num", sms ? fromNumber : user,
                "term_uid", others.size() == 1 ? remote : "", "destination", call.params.getOrDefault("destination", ""),
                // The leg the sender's list shows: a text from one's own SMS number is read as "term".
                "direction", sms ? "term" : "orig");
        if (media) {
            byte[] bytes = call.files.isEmpty() ? Base64.getMimeDecoder().decode(call.get("data")) : call.files.values().iterator().next();
            String mime = call.params.getOrDefault("mime_type", "image/jpeg");
            String path = "/media/" + Store.text(message, "id") + "." + mime.substring(mime.indexOf('/') + 1);
            s.media.put(path, bytes);
            message.addProperty("media_type", mime);
            message.addProperty("remotepath", s.url(path));
            message.addProperty("size", String.valueOf(bytes.length));
        }
        s.store.create("message", message);
        for (String member : members) {
            String memberUser = member.substring(0, member.indexOf('@'));
            JsonObject record = mine(s, domain, memberUser, session);
            if (record == null) {
                                record = s.store.create("messagesession", NsApiServer.object("domain", domain, "user", memberUser,
                        "session_id", session, "remote", member.equals(from) ? remote : from, "smsani", sms ? fromNumber : "",
                        "session_type", sms ? "sms" : "chat", "muted", "no"));
                if (members.size() > 2) {
                    record.addProperty("participants", participants.toString());
                }
            }
            record.addProperty("last_timestamp", now);
            record.addProperty("last_mesg", Store.text(message, "text"));
            record.addProperty("last_sender", from);
            record.addProperty("last_status", member.equals(from) ? "read" : "unread");
        }
        notify(s, message, members);
        return message;
    }

    // Sets a conversation's participants: sessions for those added, none for those gone, and with
    // a notice type, a message about it to everyone who was or is in it.
    private static void changeParticipants(NsApiServer s, JsonObject own, String from, Set<String> wanted, String notice) {
        String domain = Store.text(own, "domain");
        String session = Store.text(own, "session_id");
        List<String> before = members(s, domain, session);
        JsonArray participants = new JsonArray();
        wanted.forEach(participants::add);
        for (String member : before) {
            if (!wanted.contains(member)) {
                s.store.delete("messagesession", Map.of("domain", domain, "user", member.substring(0, member.indexOf('@')), "session_id", session));
            }
        }
        for (String member : wanted) {
            String memberUser = member.substring(0, member.indexOf('@'));
            JsonObject record = mine(s, domain, memberUser, session);
            if (record == null) {
                record = own.deepCopy();
                record.addProperty("user", memberUser);
                record.addProperty("remote", from);
                record.addProperty("last_status", "unread");
                record.addProperty("muted", "no");
                s.store.create("messagesession", record);
            }
            record.addProperty("participants", participants.toString());
        }
        if (notice != null) {
            List<String> told = new ArrayList<>(before);
            List<String> added = new ArrayList<>(wanted);
            added.removeAll(before);
            told.addAll(added);
            List<String> removed = new ArrayList<>(before);
            removed.removeAll(wanted);
            String type = notice.equals("chat-participant-leave") || removed.isEmpty() ? notice : "chat-participant-remove";
            post(s, own, from, type, String.join(",", type.equals("chat-participant-add") ? added : removed), told)
                    .addProperty("participants", participants.toString());
        }
    }

    // A message the server itself posts to a conversation (a rename or a participant change).
    private static JsonObject post(NsApiServer s, JsonObject session, String from, String type, String text, List<String> to) {
        JsonObject message = NsApiServer.object("domain", Store.text(session, "domain"), "user", from.substring(0, from.indexOf('@')),
                "session_id", Store.text(session, "session_id"), "id", "m" + IDS.incrementAndGet(),
                "timestamp", TIME.format(ZonedDateTime.now(ZoneOffset.UTC)), "type", type, "text", text,
                "from_uid", from, "from_num", from.substring(0, from.indexOf('@')), "term_uid", "", "direction", "orig");
        if (session.has("participants")) {
            message.addProperty("participants", Store.text(session, "participants"));
        }
        s.store.create("message", message);
        notify(s, message, to);
        return message;
    }

    // Sends a message to each member's socket as uc-mesg, with the member's view of the session.
    private static void notify(NsApiServer s, JsonObject message, List<String> members) {
        String domain = Store.text(message, "domain");
        for (String member : members) {
            String memberUser = member.substring(0, member.indexOf('@'));
            JsonObject payload = message.deepCopy();
            JsonObject session = mine(s, domain, memberUser, Store.text(message, "session_id"));
            if (session != null) {
                for (String field : new String[] {"remote", "smsani", "session_type", "session_name", "participants"}) {
                    if (session.has(field)) {
                        payload.addProperty(field, Store.text(session, field));
                    }
                }
            }
            payload.addProperty("status", member.equals(Store.text(message, "from_uid")) ? "read" : "unread");
            s.realtime.publish("chat", domain, memberUser, "uc-mesg", payload);
        }
    }

    private static JsonObject mine(NsApiServer s, String domain, String user, String session) {
        if (domain == null || user == null || session == null) {
            return null;
        }
        List<JsonObject> found = s.store.read("messagesession", Map.of("domain", domain, "user", user, "session_id", session));
        return found.isEmpty() ? null : found.get(0);
    }

    // The user@domain of everyone holding the conversation.
    private static List<String> members(NsApiServer s, String domain, String session) {
        List<String> members = new ArrayList<>();
        for (JsonObject record : s.store.read("messagesession", Map.of("domain", domain, "session_id", session))) {
            members.add(Store.text(record, "user") + "@" + domain);
        }
        return members;
    }

    private static Set<String> uids(String list, String domain) {
        Set<String> uids = new LinkedHashSet<>();
        for (String entry : list.split(",")) {
            if (!entry.trim().isEmpty()) {
                uids.add(uid(entry.trim(), domain));
            }
        }
        return uids;
    }

    private static String uid(String address, String domain) {
        return address.contains("@") ? address : address + "@" + domain;
    }

    private static int number(String text, int otherwise) {
        try {
            return text == null ? otherwise : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
