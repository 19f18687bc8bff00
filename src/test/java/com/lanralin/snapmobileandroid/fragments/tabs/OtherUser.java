package com.lanralin.snapmobileandroid.fragments.tabs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import server.Phone;
import server.Store;

/** Another user of the server, acting through the ns-api with a token of its own (not the app). */
public final class OtherUser {
    private final Phone phone;
    private final String token;

    public OtherUser(Phone phone, String login) {
        this.phone = phone;
        // The token is issued by the test server for the given login, so these posts act as that
        // user and not as the app's signed-in subscriber.
        this.token = Store.text(phone.server.tokens.issue(login), "access_token");
    }

    /** Posts an ns-api form as this user and returns the answer. */
    public String post(String form) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(phone.server.url("/ns-api/")).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an error status, so a rejected post fails the calling test
        // instead of returning an error body.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
