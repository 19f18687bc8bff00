// Part of the server stand-in (NsApiServer): the provider's portal, which grants the licence
// (/mlp/servers/read, /mlp/devices/create). This stand-in always refuses, and records what it was asked.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class Portal {
    public final List<String> asked = Collections.synchronizedList(new ArrayList<>());

    NsApiServer.Reply refuse(String path, Map<String, String> params) {
        asked.add(path + " " + params.keySet());
        return NsApiServer.Reply.json(403, NsApiServer.object("error", "no licence for this device"));
    }
}
