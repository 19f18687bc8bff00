/*
 * Stand-in for the app's one server, run on this machine for the tests and the start command
 * (not part of the app): the ns-api (oauth2/token/ and /ns-api/ form POSTs), its realtime socket,
 * and the provider's portal that grants the licence, which here always refuses. It serves HTTPS
 * on localhost with the certificate that the build makes with the JDK's keytool. Its state lives in
 * memory, loaded from data.json beside this file (the system property server.data names another).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class NsApiServer {
    static final Gson GSON = new Gson();
    // What the app asks before it holds a token: the ui config and the API version.
    private static final java.util.Set<String> PUBLIC = java.util.Set.of("uiconfig.read", "version.version", "email.create");
    public final Store store = new Store();
    public final Tokens tokens = new Tokens(this);
    public final Portal portal = new Portal();
    public final Realtime realtime;
    /** Every ns-api call received, in order, so a run can see what the app sent. */
    public final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    public final JsonObject data;
    /** Files that uploads stored (the media of MMS and chat messages), served at their path. */
    public final Map<String, byte[]> media = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, Action> actions = new LinkedHashMap<>();
    private final HttpsServer https;

    /** A request the ns-api received: its object, action and form fields, and who sent it. */
    public static final class Call {
        public final String object;
        public final String action;
        public final Map<String, String> params;
        public final Map<String, byte[]> files;
        public JsonObject user;

        Call(Map<String, String> params, Map<String, byte[]> files) {
            this.params = params;
            this.files = files;
            this.object = params.getOrDefault("object", "");
            this.action = params.getOrDefault("action", "");
        }

        public String get(String name) {
            return params.get(name);
        }
    }

    /** What an action answers: a status, a body and its content type. */
    public static final class Reply {
        final int status;
        final byte[] body;
        final String type;
        final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        public static Reply json(int status, Object json) {
            return new Reply(status, String.valueOf(json).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        public static Reply json(Object json) {
            return json(200, json);
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** An action that does more than the store's create, read, update, delete and count. */
    public interface Action {
        Reply run(Call call) throws Exception;
    }

    private NsApiServer(JsonObject data) throws Exception {
        this.data = data;
        https = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.setExecutor(Executors.newCachedThreadPool());
        https.createContext("/", this::handle);
        https.start();
        realtime = new Realtime(this);
        JsonObject records = fill(data).getAsJsonObject("records");
        for (String object : records.keySet()) {
            for (JsonElement record : records.getAsJsonArray(object)) {
                store.create(object, record.getAsJsonObject());
            }
        }
        Actions.register(this);
    }

    /** Starts the server with the data file named by server.data, else stubs/server/data.json. */
    public static NsApiServer start() throws Exception {
        String file = System.getProperty("server.data", "stubs/server/data.json");
        return new NsApiServer(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    public void stop() {
        https.stop(0);
        realtime.stop();
    }

    /** The host and port of the ns-api, as the portal's ns_api_hostname names it. */
    public String host() {
        return "localhost:" + https.getAddress().getPort();
    }

    public String url(String path) {
        return "https://" + host() + path;
    }

    public String domain() {
        return data.get("domain").getAsString();
    }

    /** Sets the action's handler; answers the one it replaces. */
    public Action on(String object, String action, Action handler) {
        return actions.put(object + "." + action, handler);
    }

    /** The calls received for one object and action. */
    public List<Call> calls(String object, String action) {
        List<Call> found = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls) {
                if (call.object.equals(object) && call.action.equals(action)) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    // The data file names the server's own addresses as {api_host} and {socket_host}.
    private JsonObject fill(JsonObject records) {
        return JsonParser.parseString(records.toString().replace("{api_host}", host()).replace("{socket_host}", realtime.host())).getAsJsonObject();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, byte[]> files = new LinkedHashMap<>();
            Map<String, String> params = readParams(exchange, files);
            if (path.startsWith("/mlp/")) {
                reply = portal.refuse(path, params);
            } else if (path.endsWith("oauth2/token/")) {
                reply = tokens.grant(params);
            } else if (path.contains("/oauth2/acmeJs/")) {
                // The web views' JWT: the app sends its form URL-encoded into the path, its login as Basic credentials.
                decodeForm("object=oauth2&action=acmeJs&" + path.substring(path.indexOf("/oauth2/acmeJs/") + 15).replaceFirst("^\\?", ""), params);
                params.put("authorization", String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
                Call call = new Call(params, files);
                calls.add(call);
                reply = actions.get("oauth2.acmeJs").run(call);
            } else if (path.startsWith("/ns-api")) {
                reply = nsApi(exchange, new Call(params, files));
            } else if (media.containsKey(path)) {
                reply = new Reply(200, media.get(path), "application/octet-stream");
            } else {
                reply = Files.exists(Paths.get("stubs/server/files" + path)) && !path.contains("..")
                        ? new Reply(200, Files.readAllBytes(Paths.get("stubs/server/files" + path)), "application/octet-stream")
                        : Reply.json(404, object("error", "not found"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, object("error", String.valueOf(e)));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply nsApi(HttpExchange exchange, Call call) throws Exception {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        call.user = tokens.user(authorization == null ? "" : authorization.replaceFirst("^Bearer ", ""));
        if (call.user == null && !PUBLIC.contains(call.object + "." + call.action)) {
            return Reply.json(401, object("error", "invalid_token"));
        }
        calls.add(call);
        Action action = actions.get(call.object + "." + call.action);
        if (action != null) {
            return action.run(call);
        }
        switch (call.action) {
            case "create":
                JsonObject record = store.create(call.object, record(fields(call)));
                realtime.changed(call.object, "create", record);
                JsonArray created = new JsonArray();
                created.add(record);
                return Reply.json(202, created);
            case "read":
            case "list":
                return Reply.json(array(store.read(call.object, fields(call))));
            case "update":
                for (JsonObject changed : store.update(call.object, fields(call), key(call.object))) {
                    realtime.changed(call.object, "update", changed);
                }
                return Reply.json(202, "");
            case "delete":
                for (JsonObject removed : store.delete(call.object, fields(call))) {
                    realtime.changed(call.object, "delete", removed);
                }
                return Reply.json(202, "");
            case "count":
                return Reply.json(object("total", store.read(call.object, fields(call)).size()));
            default:
                return Reply.json(400, object("error", "unknown action " + call.action));
        }
    }

    /** A record of string fields. */
    public static JsonObject record(Map<String, String> fields) {
        JsonObject record = new JsonObject();
        fields.forEach(record::addProperty);
        return record;
    }

    /** An object of name/value pairs: strings, numbers, booleans or JSON. */
    public static JsonObject object(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            object.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        }
        return object;
    }

    public static JsonArray array(List<JsonObject> records) {
        JsonArray array = new JsonArray();
        records.forEach(array::add);
        return array;
    }

    /** The fields of a call that describe records: everything but the request's own switches. */
    public static Map<String, String> fields(Call call) {
        Map<String, String> fields = new LinkedHashMap<>(call.params);
        for (String control : new String[] {"object", "action", "format", "fields", "noNDP", "limit", "start", "sort"}) {
            fields.remove(control);
        }
        return fields;
    }

    // The fields that name one record of an object, for update; the data file's "keys" lists them.
    private List<String> key(String object) {
        List<String> key = new ArrayList<>();
        JsonObject keys = data.getAsJsonObject("keys");
        if (keys != null && keys.has(object)) {
            for (JsonElement name : keys.getAsJsonArray(object)) {
                key.add(name.getAsString());
            }
        }
        return key;
    }

    private static Map<String, String> readParams(HttpExchange exchange, Map<String, byte[]> files) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        decodeForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params, files);
        } else {
            decodeForm(new String(body, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void decodeForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static SSLContext sslContext() throws Exception {
        String file = System.getProperty("server.keystore", "target/server-keystore.p12");
        char[] password = System.getProperty("server.keystore.password", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }
}
