// Part of the server stand-in (NsApiServer): the login's reads that answer more than the store's read.
package server;

import java.util.List;
import java.util.Map;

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
        // The server's version, as the data file holds it.
        s.on("version", "version", call -> {
            List<JsonObject> version = s.store.read("version", Map.of());
            return NsApiServer.Reply.json(version.isEmpty() ? new JsonObject() : version.get(0));
        });
    }
}
