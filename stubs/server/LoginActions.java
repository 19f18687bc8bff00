// Part of the server stand-in (NsApiServer): the login's reads that answer more than the store's read.
package server;

import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class LoginActions {
    private LoginActions() {
    }

    static void register(NsApiServer s) {
        // The login reads its subscriber by login name, sending the server's host as the domain.
        s.on("subscriber", "read", call -> {
            Map<String, String> fields = NsApiServer.fields(call);
            if (fields.containsKey("login")) {
                fields.remove("domain");
            }
            return NsApiServer.Reply.json(NsApiServer.array(s.store.read("subscriber", fields)));
        });
        // The queues an agent is in, each with the agent's entry (read when the main screen starts).
        s.on("callqueue", "read", call -> {
            Map<String, String> fields = NsApiServer.fields(call);
            String agentId = fields.remove("agent_id");
            JsonArray queues = new JsonArray();
            for (JsonObject queue : s.store.read("callqueue", fields)) {
                for (JsonObject agent : agentId == null ? List.<JsonObject>of() : s.store.read("agent", Map.of("device", agentId, "queue", Store.text(queue, "queue")))) {
                    JsonObject joined = queue.deepCopy();
                    joined.add("agent", agent);
                    queues.add(joined);
                }
            }
            return NsApiServer.Reply.json(queues);
        });
        // The server's version, as the data file holds it.
        s.on("version", "version", call -> {
            List<JsonObject> version = s.store.read("version", Map.of());
            return NsApiServer.Reply.json(version.isEmpty() ? new JsonObject() : version.get(0));
        });
    }
}
