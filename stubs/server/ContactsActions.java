// Part of the server stand-in (NsApiServer): contacts, call history (cdr2, and the PBX's record of a
// call that ends) and voicemail (audio).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

final class ContactsActions {
    private static final List<String> FOLDERS = List.of("vmail/new", "vmail/save");
    private static final List<String> IDENTITY = List.of("first_name", "last_name", "work_phone", "home_phone", "cell_phone");

    private ContactsActions() {
    }

    static void register(NsApiServer s) {
        Store store = s.store;
        AtomicInteger ids = new AtomicInteger(1000);
        // Call records in the data file give their age in minutes ("age_minutes") and, when they
        // were answered, how long they rang ("ring_seconds"); they start that long before the
        // server does, in UTC like the real records, and unanswered ones hold the zero time.
        for (JsonObject cdr : store.records("cdr2")) {
            if (cdr.has("age_minutes")) {
                long start = System.currentTimeMillis() - cdr.remove("age_minutes").getAsLong() * 60_000L;
                cdr.addProperty("time_start", utc(start));
                cdr.addProperty("time_answer", cdr.has("ring_seconds") ? utc(start + cdr.remove("ring_seconds").getAsLong() * 1000L) : "0000-00-00 00:00:00");
            }
        }

        // The user's own contacts, the domain's shared ones and, with includeDomain, the domain's
        // users (with their extension as "user" and a presence, which mark them as such).
        s.on("contact", "read", call -> {
            JsonArray answer = new JsonArray();
            for (JsonObject contact : records(store, "contact")) {
                if (call.get("domain").equals(Store.text(contact, "domain")) && (call.get("user").equals(Store.text(contact, "user"))
                        || contact.has("shared") && contact.get("shared").getAsBoolean())) {
                    // "user" in an answer names a domain user's extension, not a contact's owner.
                    JsonObject copy = contact.deepCopy();
                    copy.remove("user");
                    answer.add(copy);
                }
            }
            if ("yes".equals(call.get("includeDomain"))) {
                for (JsonObject user : records(store, "subscriber")) {
                    if (call.get("domain").equals(Store.text(user, "domain"))) {
                        answer.add(NsApiServer.object("first_name", Store.text(user, "first_name"), "last_name", Store.text(user, "last_name"),
                                "email", Store.text(user, "email"), "user", Store.text(user, "user"), "message", Store.text(user, "message"),
                                "presence", user.has("presence") ? Store.text(user, "presence") : "inactive"));
                    }
                }
            }
            return NsApiServer.Reply.json(answer);
        });
        s.on("contact", "create", call -> {
            JsonObject contact = NsApiServer.record(NsApiServer.fields(call));
            contact.addProperty("contact_id", "c" + ids.incrementAndGet());
            store.create("contact", contact);
            JsonArray created = new JsonArray();
            created.add(contact);
            return NsApiServer.Reply.json(202, created);
        });
        s.on("contact", "update", call -> {
            JsonObject contact = contact(store, call);
            if (contact == null) {
                return NsApiServer.Reply.json(404, NsApiServer.object("error", "no such contact"));
            }
            // The app sends the whole contact on every update and leaves out an empty tags value:
            // a tags value left out means the contact has no tags.
            contact.remove("tags");
            NsApiServer.fields(call).forEach(contact::addProperty);
            return NsApiServer.Reply.json(202, "");
        });
        s.on("contact", "delete", call -> {
            JsonObject contact = contact(store, call);
            if (contact == null) {
                return NsApiServer.Reply.json(404, NsApiServer.object("error", "no such contact"));
            }
            synchronized (store) {
                store.records("contact").remove(contact);
            }
            return NsApiServer.Reply.json(202, "");
        });

        // The user's calls (placed or received) that started within the dates, newest first, one
        // page of them.
        s.on("cdr2", "read", call -> {
            String[] uid = call.get("uid").split("@");
            List<JsonObject> calls = new ArrayList<>();
            for (JsonObject cdr : records(store, "cdr2")) {
                String start = Store.text(cdr, "time_start");
                if (uid[1].equals(Store.text(cdr, "domain")) && (uid[0].equals(Store.text(cdr, "orig_sub")) || uid[0].equals(Store.text(cdr, "term_sub")))
                        && (call.get("start_date") == null || start.compareTo(call.get("start_date")) >= 0)
                        && (call.get("end_date") == null || start.compareTo(call.get("end_date")) <= 0)) {
                    calls.add(cdr);
                }
            }
            calls.sort((a, b) -> Store.text(b, "time_start").compareTo(Store.text(a, "time_start")));
            int from = Math.min(calls.size(), number(call.get("start"), 0));
            int to = Math.min(calls.size(), from + number(call.get("limit"), calls.size()));
            return NsApiServer.Reply.json(NsApiServer.array(calls.subList(from, to)));
        });

        // The folders are read through audio read (SettingsActions), keyed by index.
        // Saves a voicemail (moves it to vmail/save), or with "forward" gives a copy to that user.
        s.on("audio", "update", call -> {
            JsonObject audio = audio(store, call);
            if (audio == null) {
                return NsApiServer.Reply.json(404, NsApiServer.object("error", "no such recording"));
            }
            String to = call.get("forward");
            if (to == null) {
                audio.addProperty("type", "vmail/save");
                return NsApiServer.Reply.json(202, "");
            }
            JsonObject copy = audio.deepCopy();
            copy.addProperty("owner", to);
            copy.addProperty("type", "vmail/new");
            copy.addProperty("index", nextIndex(store, call.get("owner_domain"), to));
            copy.addProperty("VmailForwarded", call.get("owner"));
            store.create("audio", copy);
            s.realtime.publish("voicemail", call.get("owner_domain"), to, "voicemail",
                    NsApiServer.object("orig_from_name", Store.text(copy, "FromName"), "time_release", System.currentTimeMillis() / 1000));
            return NsApiServer.Reply.json(202, "");
        });
        // A new or saved voicemail goes to the trash; from the trash (or a greeting) it is gone.
        s.on("audio", "delete", call -> {
            JsonObject audio = audio(store, call);
            if (audio == null) {
                return NsApiServer.Reply.json(404, NsApiServer.object("error", "no such recording"));
            }
            if (FOLDERS.contains(Store.text(audio, "type"))) {
                audio.addProperty("type", "trash");
            } else {
                synchronized (store) {
                    store.records("audio").remove(audio);
                }
            }
            return NsApiServer.Reply.json(202, "");
        });
        s.on("voicemail", "count", call -> NsApiServer.Reply.json(
                NsApiServer.object("total", folder(store, call.get("domain"), call.get("user"), call.get("type")).size())));
    }

    /**
     * What the PBX records when a call of the user's ends: caller and callee (a device stands for its
     * user), when it started, when it was answered (0: never, as for a missed or declined call) and
     * how long it was talked. The names are the domain users' own (the callee's or the caller's,
     * whichever is not the user); an outside number stands for itself.
     */
    static JsonObject recordCall(NsApiServer s, String fromDevice, String toDevice, boolean placed, long start, long answered, int duration) {
        String domain = s.domain();
        String from = user(s.store, domain, fromDevice);
        String to = user(s.store, domain, toDevice);
        return s.store.create("cdr2", NsApiServer.object("domain", domain, "orig_sub", from, "term_sub", to, "orig_to_user", to,
                "term_to_uri", "sip:" + to + "@" + domain, "orig_from_uri", "sip:" + from + "@" + domain,
                "orig_from_name", name(s.store, domain, from), "name", name(s.store, domain, placed ? to : from), "duration", duration,
                "time_start", utc(start), "time_answer", answered == 0 ? "0000-00-00 00:00:00" : utc(answered)));
    }

    private static String user(Store store, String domain, String device) {
        List<JsonObject> found = store.read("device", Map.of("domain", domain, "device", "sip:" + device + "@" + domain));
        return found.isEmpty() ? device : Store.text(found.get(0), "user");
    }

    private static String name(Store store, String domain, String user) {
        List<JsonObject> found = store.read("subscriber", Map.of("domain", domain, "user", user));
        return found.isEmpty() ? user : Store.text(found.get(0), "first_name") + " " + Store.text(found.get(0), "last_name");
    }

    private static List<JsonObject> records(Store store, String object) {
        return store.read(object, Map.of());
    }

    // The user's contact that the call names by its contact_id; a call without one names it by
    // the names and numbers it sends.
    private static JsonObject contact(Store store, NsApiServer.Call call) {
        for (JsonObject contact : records(store, "contact")) {
            if (call.get("domain").equals(Store.text(contact, "domain")) && call.get("user").equals(Store.text(contact, "user"))
                    && (call.get("contact_id") == null ? IDENTITY.stream().allMatch(field -> Store.text(contact, field).equals(call.get(field)))
                            : Store.text(contact, "contact_id").equals(call.get("contact_id")))) {
                return contact;
            }
        }
        return null;
    }

    private static List<JsonObject> folder(Store store, String domain, String user, String type) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject audio : records(store, "audio")) {
            if (Store.text(audio, "owner_domain").equals(domain) && Store.text(audio, "owner").equals(user) && Store.text(audio, "type").equals(type)) {
                found.add(audio);
            }
        }
        return found;
    }

    // The owner's recording in the call's folder with the call's index.
    private static JsonObject audio(Store store, NsApiServer.Call call) {
        for (JsonObject audio : folder(store, call.get("owner_domain"), call.get("owner"), call.get("type"))) {
            if (Store.text(audio, "index").equals(call.get("index"))) {
                return audio;
            }
        }
        return null;
    }

    private static String nextIndex(Store store, String domain, String user) {
        int next = 1;
        for (JsonObject audio : records(store, "audio")) {
            if (Store.text(audio, "owner_domain").equals(domain) && Store.text(audio, "owner").equals(user)) {
                next = Math.max(next, number(Store.text(audio, "index"), 0) + 1);
            }
        }
        return String.valueOf(next);
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException | NullPointerException e) {
            return otherwise;
        }
    }

    private static String utc(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
