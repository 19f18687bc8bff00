/*
 * doOpen connects with the ws or wss form of the transport URI and routes its callbacks through
 * WebSocketEvents. write encodes each packet with the Engine.IO parser and sends it as a text or
 * binary frame, then runs the drain step. doClose closes the socket with code 1000 and forgets it.
 */
package app.dispatch;

// The app's copy of the Engine.IO websocket transport, on an OkHttp websocket.

import java.util.Map;
import java.util.logging.Logger;

import app.events.SocketTarget;
import app.events.Transport;
import exception.ResponseException;
import io.socket.engineio.parser.Packet;
import io.socket.engineio.parser.Parser;
import io.socket.utf8.UTF8Exception;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okio.ByteString;

public class WebSocketTransport extends Transport {
    public static final Logger logger = Logger.getLogger(WebSocketTransport.class.getName());
    /**
     * Package-visible and static so PollingTransport's requests share this client and its
     * connections.
     */
    static final OkHttpClient client = new OkHttpClient();

    /**
     * Null before doOpen and after doClose.
     */
    private WebSocket ws;

    public WebSocketTransport(SocketTarget socket, Map<String, String> query) {
        super(socket, "websocket", query);
    }

    @Override
    protected void doOpen() {
        Request request = new Request.Builder().url(uri(socket.secure ? "wss" : "ws")).build();
        ws = client.newWebSocket(request, new WebSocketEvents(this));
    }

    @Override
    public void write(Packet[] packets) throws ResponseException {
        // Cleared during the batch, so the socket's flush keeps new packets in its queue.
        writable = false;
        for (Packet packet : packets) {
            // Only states 1 (opening) and 2 (open) send; packets already sent stay sent and the
            // drain step below still runs.
            if (readyState != 1 && readyState != 2) {
                // the socket was closed while packets were being written
                break;
            }
            try {
                // String output goes as a text frame, byte[] output as a binary frame; any other
                // value is not sent.
                Parser.encodePacket(packet, data -> {
                    if (data instanceof String) {
                        ws.send((String) data);
                    } else if (data instanceof byte[]) {
                        ws.send(ByteString.of((byte[]) data));
                    }
                });
            } catch (UTF8Exception e) {
                // An encoding failure aborts the remaining packets and the drain step.
                throw new ResponseException(e.getMessage());
            }
        }
        // the frames are queued by OkHttp at once: "drain" follows on the next tick
        new DispatchTask(null, 8, this).run();
    }

    @Override
    protected void doClose() {
        if (ws != null) {
            // 1000 is the normal-closure code; nulling ws makes a second doClose do nothing.
            ws.close(1000, "");
            ws = null;
        }
    }
}
