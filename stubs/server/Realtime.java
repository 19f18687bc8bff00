// Part of the server stand-in (NsApiServer): the realtime socket (socket.io 2, over netty-socketio)
// at the portal socket host. A client subscribes with {type, domain, bearer, filter or user}; the
// bearer must be a live token. Changes made through the ns-api reach the subscribers of their type.
package server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public final class Realtime {
    private final NsApiServer server;
    private final SocketIOServer socket;
    private final int port;
    /** The subscriptions the clients have made, each with the client that made it. */
    public final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();
    private final Map<String, List<BiConsumer<String, JsonObject>>> listeners = new java.util.concurrent.ConcurrentHashMap<>();
    private final List<java.util.function.Consumer<Subscription>> subscribed = new CopyOnWriteArrayList<>();

    public static final class Subscription {
        public final SocketIOClient client;
        public final Map<String, Object> data;

        Subscription(SocketIOClient client, Map<String, Object> data) {
            this.client = client;
            this.data = data;
        }

        public String get(String field) {
            Object value = data.get(field);
            return value == null ? null : String.valueOf(value);
        }
    }

    Realtime(NsApiServer server) throws Exception {
        this.server = server;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("localhost");
        config.setPort(port);
        config.setKeyStoreFormat("PKCS12");
        config.setKeyStore(new FileInputStream(System.getProperty("server.keystore", "target/server-keystore.p12")));
        config.setKeyStorePassword(System.getProperty("server.keystore.password", "changeit"));
        socket = new SocketIOServer(config);
        socket.addEventListener("subscribe", Map.class, (client, data, ack) -> {
            @SuppressWarnings("unchecked")
            Map<String, Object> fields = (Map<String, Object>) data;
            if (server.tokens.user(String.valueOf(fields.get("bearer"))) != null) {
                Subscription subscription = new Subscription(client, fields);
                subscriptions.add(subscription);
                subscribed.forEach(fn -> fn.accept(subscription));
            }
        });
        socket.addDisconnectListener(client -> subscriptions.removeIf(s -> s.client.equals(client)));
        socket.start();
    }

    public String host() {
        return "localhost:" + port;
    }

    void stop() {
        socket.stop();
    }

    /** Has fn hear of every create, update and delete of an object's records through the ns-api. */
    public void onChange(String object, BiConsumer<String, JsonObject> fn) {
        listeners.computeIfAbsent(object, name -> new CopyOnWriteArrayList<>()).add(fn);
    }

    /** Has fn hear of every subscription a client makes (with a live bearer), once it is made. */
    public void onSubscribe(java.util.function.Consumer<Subscription> fn) {
        subscribed.add(fn);
    }

    void changed(String object, String action, JsonObject record) {
        for (BiConsumer<String, JsonObject> fn : listeners.getOrDefault(object, List.of())) {
            fn.accept(action, record);
        }
    }

    /**
     * Sends an event to the clients subscribed to a type in a domain whose filter (or user) is
     * unset or equals the given one; returns how many received it.
     */
    public int publish(String type, String domain, String filter, String event, JsonObject payload) {
        Object body = NsApiServer.GSON.fromJson(payload, Map.class);
        List<SocketIOClient> sent = new ArrayList<>();
        for (Subscription subscription : subscriptions) {
            String wanted = subscription.get("filter") != null ? subscription.get("filter") : subscription.get("user");
            if (type.equals(subscription.get("type")) && domain.equals(subscription.get("domain"))
                    && (wanted == null || filter == null || wanted.equals(filter)) && !sent.contains(subscription.client)) {
                subscription.client.sendEvent(event, body);
                sent.add(subscription.client);
            }
        }
        return sent.size();
    }
}
