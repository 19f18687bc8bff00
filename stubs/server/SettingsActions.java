// Part of the server stand-in (NsApiServer): greetings (audio type=greeting), answering rules,
// the subscriber update, log reports (push postLog) and the JWT that the app's web views ask for
// (oauth2/acmeJs/).
package server;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class SettingsActions {
    private SettingsActions() {
    }

    static void register(NsApiServer s) {
        // Audio files of a user, answered as an object keyed by each file's index.
        s.on("audio", "read", call -> {
            Map<String, String> match = owner(call);
            match.put("type", call.get("type"));
            JsonObject byIndex = new JsonObject();
            for (JsonObject record : s.store.read("audio", match)) {
                byIndex.add(Store.text(record, "index"), record);
            }
            return NsApiServer.Reply.json(byIndex);
        });
        // A recorded greeting (multipart): its text and length are taken from the upload.
        s.on("audio", "upload", call -> {
            byte[] wav = call.files.get("file");
            if (wav == null || wav.length < 44) {
                return NsApiServer.Reply.json(400, NsApiServer.object("error", "no audio file"));
            }
            Map<String, String> fields = owner(call);
            fields.put("type", call.get("type"));
            fields.put("index", call.get("index"));
            s.store.delete("audio", new HashMap<>(fields));
            JsonObject record = NsApiServer.record(fields);
            record.addProperty("moh_script", call.params.getOrDefault("script", ""));
            record.addProperty("filename", call.get("type") + "-" + call.get("index") + ".wav");
            record.addProperty("length", String.valueOf(seconds(wav)));
            record.addProperty("filedate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            record.addProperty("remotepath", s.url("/greetings/" + call.get("owner_domain") + "/" + call.get("owner") + "/" + call.get("index") + ".wav"));
            s.store.create("audio", record);
            s.realtime.changed("audio", "create", record);
            return NsApiServer.Reply.json(202, NsApiServer.array(List.of(record)));
        });

        // A user's answering rules, in priority order.
        s.on("answerrule", "read", call -> NsApiServer.Reply.json(NsApiServer.array(rules(s, call))));
        // One rule (named by its time frame, "*" being the default rule) turned on or off.
        s.on("answerrule", "update", call -> {
            List<JsonObject> changed = new ArrayList<>();
            for (JsonObject rule : rules(s, call)) {
                if (Store.text(rule, "time_frame").equals(call.get("time_frame"))) {
                    rule.addProperty("enable", call.get("enable"));
                    s.realtime.changed("answerrule", "update", rule);
                    changed.add(rule);
                }
            }
            return NsApiServer.Reply.json(202, NsApiServer.array(changed));
        });
        // priority[i] names the rule (by its priority) that is to come i-th.
        s.on("answerrule", "reorder", call -> {
            List<JsonObject> rules = rules(s, call);
            List<JsonObject> ordered = new ArrayList<>();
            for (int i = 0; call.params.containsKey("priority[" + i + "]"); i++) {
                for (JsonObject rule : rules) {
                    if (Store.text(rule, "priority").equals(call.get("priority[" + i + "]")) && !ordered.contains(rule)) {
                        ordered.add(rule);
                        break;
                    }
                }
            }
            if (ordered.size() != rules.size()) {
                return NsApiServer.Reply.json(400, NsApiServer.object("error", "priorities do not name every rule"));
            }
            List<String> priorities = new ArrayList<>();
            rules.forEach(rule -> priorities.add(Store.text(rule, "priority")));
            for (int i = 0; i < ordered.size(); i++) {
                ordered.get(i).addProperty("priority", priorities.get(i));
            }
            return NsApiServer.Reply.json(202, NsApiServer.array(rules(s, call)));
        });

        // The subscriber, named by domain and user or by uid (user@domain): the fields it holds.
        s.on("subscriber", "update", call -> {
            Map<String, String> fields = NsApiServer.fields(call);
            String uid = fields.remove("uid");
            if (uid != null && uid.contains("@")) {
                fields.put("user", uid.substring(0, uid.indexOf('@')));
                fields.put("domain", uid.substring(uid.indexOf('@') + 1));
            }
            List<JsonObject> changed = s.store.read("subscriber", Map.of("domain", fields.getOrDefault("domain", ""), "user", fields.getOrDefault("user", "")));
            for (JsonObject subscriber : changed) {
                fields.forEach((name, value) -> {
                    if (subscriber.has(name)) {
                        subscriber.addProperty(name, value);
                    }
                });
                s.realtime.changed("subscriber", "update", subscriber);
            }
            return NsApiServer.Reply.json(202, NsApiServer.array(changed));
        });

        // A log report: the log file comes as the body (under a form content type), so it reaches
        // the fields as the form decoding leaves it; kept with the device that sent it.
        s.on("push", "postLog", call -> {
            Map<String, String> body = NsApiServer.fields(call);
            JsonObject log = new JsonObject();
            for (String name : new String[] {"device", "domain", "user"}) {
                log.addProperty(name, body.remove(name));
            }
            StringBuilder text = new StringBuilder();
            body.forEach((name, value) -> text.append(text.length() == 0 ? "" : "&").append(name).append(value.isEmpty() ? "" : "=" + value));
            log.addProperty("text", text.toString());
            s.store.create("log", log);
            return NsApiServer.Reply.json(202, NsApiServer.array(List.of(log)));
        });

        // A JWT for the web views, given for a refresh token the server issued, with its cookie.
        s.on("oauth2", "acmeJs", call -> {
            JsonObject client = s.data.getAsJsonObject("client");
            Map<String, String> grant = new HashMap<>(call.params);
            grant.put("client_id", Store.text(client, "client_id"));
            grant.put("client_secret", Store.text(client, "client_secret"));
            NsApiServer.Reply granted = s.tokens.grant(grant);
            if (granted.status != 200) {
                return granted;
            }
            JsonObject tokens = com.google.gson.JsonParser.parseString(new String(granted.body, StandardCharsets.UTF_8)).getAsJsonObject();
            long now = System.currentTimeMillis() / 1000;
            JsonObject claims = NsApiServer.object("sub", Store.text(tokens, "login"), "user", Store.text(tokens, "user"),
                    "domain", Store.text(tokens, "domain"), "iat", now, "exp", now + tokens.get("expires_in").getAsLong());
            String jwt = jwt(claims, Store.text(client, "client_secret"));
            return NsApiServer.Reply.json(NsApiServer.object("token", jwt))
                    .header("Set-Cookie", "acme_jwt=" + jwt + "; Path=/; Secure; HttpOnly");
        });
    }

    /** The owner fields of an audio request: a read names them domain and user, the others owner_domain and owner. */
    private static Map<String, String> owner(NsApiServer.Call call) {
        Map<String, String> owner = new LinkedHashMap<>();
        owner.put("owner_domain", call.params.getOrDefault("owner_domain", call.get("domain")));
        owner.put("owner", call.params.getOrDefault("owner", call.get("user")));
        return owner;
    }

    private static List<JsonObject> rules(NsApiServer s, NsApiServer.Call call) {
        List<JsonObject> rules = new ArrayList<>();
        for (JsonObject rule : s.store.records("answerrule")) {
            if (Store.text(rule, "domain").equals(call.get("domain")) && Store.text(rule, "user").equals(call.get("user"))) {
                rules.add(rule);
            }
        }
        rules.sort(Comparator.comparingInt(rule -> Integer.parseInt(Store.text(rule, "priority"))));
        return rules;
    }

    // Whole seconds of a PCM WAV file, from its header's byte rate and its data's size.
    private static long seconds(byte[] wav) {
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        int byteRate = header.getInt(28);
        return byteRate <= 0 ? 0 : (wav.length - 44L) / byteRate;
    }

    // A JWT signed with HS256.
    private static String jwt(JsonObject claims, String secret) throws Exception {
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String unsigned = base64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return unsigned + "." + base64.encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
    }
}
