// Part of the server stand-in (NsApiServer): the contact center (agents in queues, the queues, today's statistics, the callers waiting).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The contact center as the stand-in holds it:
 * - "agent": one record per agent in a queue (queue, huntgroup_name, device = user@domain,
 *   device_aor, sub_user, entry_option immediate|manual, entry_status available|unavailable);
 * - "callqueue": the queues; "queuecall": the calls agents handled (user, queue, direction
 *   inbound|outbound, answered yes|no, duration in seconds, time_start);
 * - "queued": the callers waiting in a queue (queue_name, session_key, from_name, from_user,
 *   time_queued), sent to the clients subscribed to "queued" for that queue as "queue" events.
 * Records without a time_start / time_queued get one at start: now, less queued_second for a
 * waiting caller.
 */
public final class CallCenterActions {
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private CallCenterActions() {
    }

    static void register(NsApiServer server) {
        long now = System.currentTimeMillis();
        for (JsonObject call : server.store.records("queuecall")) {
            if (!call.has("time_start")) {
                call.addProperty("time_start", format(now));
            }
        }
        for (JsonObject caller : server.store.records("queued")) {
            if (!caller.has("time_queued")) {
                long waited = caller.has("queued_second") ? caller.get("queued_second").getAsLong() : 0;
                caller.addProperty("time_queued", format(now - waited * 1000));
            }
        }
        server.on("callqueue", "read", call -> NsApiServer.Reply.json(queues(server, call)));
        server.on("agent", "read", call -> NsApiServer.Reply.json(agents(server, call)));
        server.on("agent", "update", call -> {
            updateAgents(server, call);
            return NsApiServer.Reply.json(202, "");
        });
        server.on("statistics", "read", call -> NsApiServer.Reply.json(statistics(server, call)));
        // The time clock: each agent log entry is stamped with the time the server took it.
        server.realtime.onChange("agentlog", (action, record) -> {
            if (action.equals("create") && !record.has("time")) {
                record.addProperty("time", format(System.currentTimeMillis()));
            }
        });
        // A changed status message reaches the agent's clients.
        server.realtime.onChange("subscriber", (action, record) -> {
            if (action.equals("update") && record.has("message")) {
                String user = Store.text(record, "user");
                String domain = Store.text(record, "domain");
                server.realtime.publish("agent", domain, user + "@" + domain, "agent-message",
                        NsApiServer.object("aor_user", user, "aor_host", domain, "message", Store.text(record, "message")));
            }
        });
        // A client that subscribes to a queue's callers hears of each caller waiting there.
        server.realtime.onSubscribe(subscription -> {
            if ("queued".equals(subscription.get("type"))) {
                for (JsonObject caller : callers(server, subscription.get("domain"), subscription.get("filter"))) {
                    subscription.client.sendEvent("queue", NsApiServer.GSON.fromJson(caller, Map.class));
                }
            }
        });
    }

    /** A caller starts waiting in a queue: stored and sent to the clients following that queue. */
    public static JsonObject callerJoins(NsApiServer server, String queue, String sessionKey, String fromName, String fromUser) {
        JsonObject caller = NsApiServer.object("domain", server.domain(), "queue_name", queue, "session_key", sessionKey,
                "from_name", fromName, "from_user", fromUser, "from_host", server.domain(),
                "from_uri", "sip:" + fromUser + "@" + server.domain(), "time_queued", format(System.currentTimeMillis()));
        server.store.create("queued", caller);
        server.realtime.publish("queued", server.domain(), queue, "queue", waiting(caller));
        return caller;
    }

    /** A caller leaves a queue (answered or hung up): removed, and the clients following the queue told so. */
    public static void callerLeaves(NsApiServer server, String sessionKey) {
        for (JsonObject caller : server.store.delete("queued", match("session_key", sessionKey))) {
            JsonObject gone = waiting(caller);
            gone.addProperty("remove", "yes");
            server.realtime.publish("queued", Store.text(caller, "domain"), Store.text(caller, "queue_name"), "queue", gone);
        }
    }

    // The queues the agent is in, each with the agent's own entry and counts from the agent records and the callers.
    private static JsonArray queues(NsApiServer server, NsApiServer.Call call) {
        String domain = call.get("domain");
        String agent = call.get("agent_id");
        JsonArray answer = new JsonArray();
        for (JsonObject queue : server.store.read("callqueue", match("domain", domain))) {
            String name = queueName(queue);
            JsonObject own = null;
            int agents = 0;
            int available = 0;
            for (JsonObject entry : server.store.read("agent", match("domain", domain, "huntgroup_name", name))) {
                agents++;
                if (available(entry)) {
                    available++;
                }
                if (Store.text(entry, "device").equalsIgnoreCase(agent)) {
                    own = entry;
                }
            }
            if (own == null) {
                continue;
            }
            JsonObject answered = queue.deepCopy();
            answered.addProperty("id", queue.has("id") ? Store.text(queue, "id") : name);
            answered.addProperty("queue_name", name);
            answered.addProperty("agent_count", String.valueOf(agents));
            answered.addProperty("agent_available_count", available);
            answered.addProperty("queuedcall_count", String.valueOf(callers(server, domain, name).size()));
            answered.add("agent", entry(server, own));
            answer.add(answered);
        }
        return answer;
    }

    // The agents of a queue (queue_name, a page of limit from offset), or one agent's entries (device).
    private static JsonArray agents(NsApiServer server, NsApiServer.Call call) {
        List<JsonObject> found;
        if (call.get("queue_name") != null) {
            found = server.store.read("agent", match("domain", call.get("domain"), "huntgroup_name", call.get("queue_name")));
        } else {
            found = server.store.read("agent", match("domain", call.get("domain"), "device", call.get("device")));
        }
        int offset = call.get("offset") == null ? 0 : Integer.parseInt(call.get("offset"));
        int limit = call.get("limit") == null ? found.size() : Integer.parseInt(call.get("limit"));
        JsonArray answer = new JsonArray();
        for (int i = offset; i < found.size() && i < offset + limit; i++) {
            answer.add(entry(server, found.get(i)));
        }
        return answer;
    }

    // Logs an agent in (make_av) or out (make_ma) of one queue (toAsQueue=yes) or of all its queues.
    private static void updateAgents(NsApiServer server, NsApiServer.Call call) {
        String domain = call.get("domain");
        String device = call.get("device");
        String status = "make_av".equals(call.get("entry_action")) ? "available" : "unavailable";
        for (JsonObject entry : server.store.read("agent", match("domain", domain, "device", device))) {
            if ("yes".equals(call.get("toAsQueue")) && !Store.text(entry, "huntgroup_name").equals(call.get("queue"))) {
                continue;
            }
            if (call.get("entry_option") != null) {
                entry.addProperty("entry_option", call.get("entry_option"));
            }
            entry.addProperty("entry_status", status);
            JsonObject event = NsApiServer.object("device_aor", Store.text(entry, "device_aor"),
                    "huntgroup_name", Store.text(entry, "huntgroup_name"), "huntgroup_domain", Store.text(entry, "huntgroup_domain"),
                    "entry_option", Store.text(entry, "entry_option"), "entry_status", status);
            server.realtime.publish("agent", domain, device, "agent-status", event);
            server.realtime.publish("agent", domain, device, "agent", event);
        }
    }

    // Today's figures of one agent (op_term_sub), in one queue when given, from the calls held.
    private static JsonObject statistics(NsApiServer server, NsApiServer.Call call) {
        String from = call.params.getOrDefault("start_date", "");
        String to = call.params.getOrDefault("end_date", "\uffff");
        String queue = call.get("queue");
        int handled = 0, inAnswered = 0, inMissed = 0, outAttempts = 0, outMissed = 0;
        double talk = 0, inTalk = 0, outTalk = 0;
        for (JsonObject record : server.store.read("queuecall", match("domain", call.get("domain"), "user", call.get("op_term_sub")))) {
            String time = Store.text(record, "time_start");
            if (time.compareTo(from) < 0 || time.compareTo(to) > 0 || (queue != null && !queue.equals(Store.text(record, "queue")))) {
                continue;
            }
            boolean answered = "yes".equals(Store.text(record, "answered"));
            double duration = answered ? Double.parseDouble(Store.text(record, "duration")) : 0;
            if ("outbound".equals(Store.text(record, "direction"))) {
                outAttempts++;
                if (answered) {
                    outTalk += duration;
                } else {
                    outMissed++;
                }
            } else if (answered) {
                inAnswered++;
                inTalk += duration;
            } else {
                inMissed++;
            }
            if (answered) {
                handled++;
                talk += duration;
            }
        }
        int outAnswered = outAttempts - outMissed;
        return NsApiServer.object("CH", handled, "TT", talk, "ATT", handled == 0 ? 0 : talk / handled,
                "IA", inAnswered, "IM", inMissed, "IAVG", inAnswered == 0 ? 0 : inTalk / inAnswered,
                "OATT", outAttempts, "OM", outMissed, "OAvg", outAnswered == 0 ? 0 : outTalk / outAnswered);
    }

    // An agent record as the ns-api answers it: with its state (stat) and the subscriber's name and status message.
    private static JsonObject entry(NsApiServer server, JsonObject record) {
        JsonObject entry = record.deepCopy();
        entry.addProperty("stat", available(record) ? "available" : "unavailable");
        for (JsonObject subscriber : server.store.read("subscriber", match("domain", Store.text(record, "domain"), "user", Store.text(record, "sub_user")))) {
            entry.addProperty("sub_firstname", Store.text(subscriber, "first_name"));
            entry.addProperty("sub_lastname", Store.text(subscriber, "last_name"));
            entry.addProperty("sub_fullname", (Store.text(subscriber, "first_name") + " " + Store.text(subscriber, "last_name")).trim());
            entry.addProperty("sub_login", Store.text(subscriber, "login"));
            entry.addProperty("sub_scope", Store.text(subscriber, "scope"));
            entry.addProperty("sub_portal_status", Store.text(subscriber, "message"));
        }
        return entry;
    }

    // Request fields to match records on; an absent one matches any.
    private static Map<String, String> match(String... pairs) {
        Map<String, String> fields = new java.util.LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                fields.put(pairs[i], pairs[i + 1]);
            }
        }
        return fields;
    }

    private static boolean available(JsonObject entry) {
        return "available".equals(Store.text(entry, "entry_status"));
    }

    private static String queueName(JsonObject queue) {
        return queue.has("queue_name") ? Store.text(queue, "queue_name") : Store.text(queue, "queue");
    }

    private static List<JsonObject> callers(NsApiServer server, String domain, String queue) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject caller : server.store.read("queued", match("domain", domain, "queue_name", queue))) {
            found.add(waiting(caller));
        }
        return found;
    }

    // A waiting caller as the socket sends it: how long it has waited, in seconds.
    private static JsonObject waiting(JsonObject caller) {
        JsonObject sent = caller.deepCopy();
        try {
            long since = new SimpleDateFormat(TIME, Locale.US).parse(Store.text(caller, "time_queued")).getTime();
            sent.addProperty("queued_second", String.valueOf(Math.max(0, (System.currentTimeMillis() - since) / 1000)));
        } catch (java.text.ParseException e) {
            sent.addProperty("queued_second", "0");
        }
        return sent;
    }

    private static String format(long millis) {
        return new SimpleDateFormat(TIME, Locale.US).format(new Date(millis));
    }
}
