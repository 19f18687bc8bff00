// Part of the server stand-in (NsApiServer): the oauth2/token/ grants and the tokens it has issued.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Issues and checks OAuth2-style tokens for the users listed in the server's data file. grant
 * first checks the client id and secret, then acts on grant_type: a password login, or for a user
 * with an mfa_code a one-time token parked in mfaPending until an mfa grant brings the matching
 * passcode; a refresh token; or a google/office id token, which lists the matching subscribers
 * when several users share it and none is named. Each success goes through issue, which stores a
 * random access token expiring after token_lifetime seconds (3600 by default) and a refresh token
 * kept with no expiry. user resolves live access tokens, and expireAll sets every expiry to zero.
 */
public final class Tokens {
    private final NsApiServer server;
    private final Map<String, Issued> access = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> refresh = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> mfaPending = new ConcurrentHashMap<>();

    private static final class Issued {
        final JsonObject user;
        final long expires;

        Issued(JsonObject user, long expires) {
            this.user = user;
            this.expires = expires;
        }
    }

    Tokens(NsApiServer server) {
        this.server = server;
    }

    /** The user a live access token belongs to, or null for an unknown or expired one. */
    public JsonObject user(String accessToken) {
        Issued issued = access.get(accessToken);
        return issued == null || issued.expires < System.currentTimeMillis() ? null : issued.user;
    }

    /** Makes every access token issued so far expire now, as time would. */
    public void expireAll() {
        access.replaceAll((token, issued) -> new Issued(issued.user, 0));
    }

    /** Issues tokens for a user of the data file, as a finished login leaves them: the token answer. */
    public JsonObject issue(String login) {
        return com.google.gson.JsonParser.parseString(new String(issue(find("login", login)).body, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
    }

    NsApiServer.Reply grant(Map<String, String> params) {
        JsonObject client = server.data.getAsJsonObject("client");
        if (!Store.text(client, "client_id").equals(params.get("client_id"))
                || !Store.text(client, "client_secret").equals(params.get("client_secret"))) {
            return refuse(401, "invalid_client");
        }
        String type = params.getOrDefault("grant_type", "");
        JsonObject user;
        switch (type) {
            case "password":
                user = find("login", params.get("username"));
                if (user == null || !Store.text(user, "password").equals(params.get("password"))) {
                    return refuse(400, "invalid_grant");
                }
                if (user.has("mfa_code")) {
                    String mfaToken = UUID.randomUUID().toString();
                    mfaPending.put(mfaToken, user);
                    return NsApiServer.Reply.json(NsApiServer.object("scope", "mfa_required", "mfa", "mfa_required",
                            "access_token", mfaToken, "username", Store.text(user, "login")));
                }
                return issue(user);
            case "mfa":
                user = mfaPending.get(params.getOrDefault("access_token", ""));
                if (user == null || !Store.text(user, "mfa_code").equals(params.get("passcode"))) {
                    return refuse(400, "invalid_mfa");
                }
                mfaPending.remove(params.get("access_token"));
                return issue(user);
            case "refresh_token":
                user = refresh.get(params.getOrDefault("refresh_token", ""));
                return user == null ? refuse(400, "invalid_grant") : issue(user);
            case "google":
            case "office":
                // Stands in for the sign-in provider's check: the id token must be the one the
                // user's data names for that provider.
                String idToken = params.get("idtoken");
                String wanted = params.getOrDefault("subscriber_login", params.get("username"));
                JsonObject chosen = null;
                int count = 0;
                for (JsonElement element : server.data.getAsJsonArray("users")) {
                    JsonObject candidate = element.getAsJsonObject();
                    if (idToken != null && idToken.equals(Store.text(candidate, type + "_id_token"))) {
                        count++;
                        if (chosen == null || Store.text(candidate, "login").equals(wanted)) {
                            chosen = candidate;
                        }
                    }
                }
                if (chosen == null) {
                    return NsApiServer.Reply.json(NsApiServer.object("scope", "no_subscriber"));
                }
                if (count > 1 && wanted == null) {
                    com.google.gson.JsonArray subscribers = new com.google.gson.JsonArray();
                    for (JsonElement element : server.data.getAsJsonArray("users")) {
                        if (idToken.equals(Store.text(element.getAsJsonObject(), type + "_id_token"))) {
                            String login = Store.text(element.getAsJsonObject(), "login");
                            JsonObject subscriber = server.store.read("subscriber", Map.of("login", login)).stream().findFirst().orElse(new JsonObject());
                            subscribers.add(NsApiServer.object("subscriber_login", login,
                                    "name", Store.text(subscriber, "first_name") + " " + Store.text(subscriber, "last_name")));
                        }
                    }
                    return NsApiServer.Reply.json(NsApiServer.object("subscribers", subscribers));
                }
                return issue(chosen);
            default:
                return refuse(400, "unsupported_grant_type");
        }
    }

    private NsApiServer.Reply issue(JsonObject user) {
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        long lifetime = server.data.has("token_lifetime") ? server.data.get("token_lifetime").getAsLong() : 3600;
        access.put(accessToken, new Issued(user, System.currentTimeMillis() + lifetime * 1000));
        refresh.put(refreshToken, user);
        JsonObject subscriber = server.store.read("subscriber", Map.of("login", Store.text(user, "login"))).stream().findFirst().orElse(new JsonObject());
        return NsApiServer.Reply.json(NsApiServer.object("access_token", accessToken, "refresh_token", refreshToken,
                "expires_in", lifetime, "token_type", "Bearer", "scope", Store.text(subscriber, "scope"),
                "login", Store.text(user, "login"), "uid", Store.text(user, "login"), "user", Store.text(subscriber, "user"), "domain", Store.text(subscriber, "domain"),
                "username", Store.text(user, "login")));
    }

    private JsonObject find(String field, String value) {
        for (JsonElement element : server.data.getAsJsonArray("users")) {
            if (Store.text(element.getAsJsonObject(), field).equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static NsApiServer.Reply refuse(int status, String error) {
        return NsApiServer.Reply.json(status, NsApiServer.object("error", error));
    }
}
