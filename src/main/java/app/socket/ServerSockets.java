package app.socket;

// Socket.IO sockets to the server, all at its one socket address: the PORTAL_SOCKET_HOSTNAME ui
// config (UserSession.portalSocketUrl) when set, else the host of the API.

import java.net.URI;
import java.net.URISyntaxException;

import app.callhistory.UserSession;
import io.socket.client.IO;
import io.socket.client.Socket;

public final class ServerSockets {

    private ServerSockets() {
    }

    public static String socketUrl() {
        UserSession session = UserSession.instance;
        if (session.portalSocketUrl != null && !session.portalSocketUrl.isEmpty()) {
            return session.portalSocketUrl;
        }
        URI api = URI.create(session.apiBaseUrl);
        return api.getScheme() + "://" + api.getAuthority();
    }

    /** A socket of its own, with its own connection. */
    public static Socket createSocket() throws URISyntaxException {
        IO.Options options = options();
        // forceNew skips the client's cache of managers per address.
        options.forceNew = true;
        return IO.socket(new URI(socketUrl()), options);
    }

    /** The socket shared by every caller that asks for the same address. */
    public static Socket getSocket() throws URISyntaxException {
        return IO.socket(new URI(socketUrl()), options());
    }

    private static IO.Options options() {
        IO.Options options = new IO.Options();
        // WebSocket only, with no polling transport first.
        options.transports = new String[]{"websocket"};
        return options;
    }
}
