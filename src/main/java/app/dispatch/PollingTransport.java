/*
 * Keeps one long poll running: doOpen sends a GET, onData splits its answer into packets for the
 * socket, then sends the next GET while the transport stays open. write joins packets into one
 * POST body. Each OkHttp callback is queued back onto the event thread as a DispatchTask or
 * ChatTaskRunner. The polling flag and the "poll" and "pollComplete" events mark when a GET is
 * outstanding.
 */
package app.dispatch;

// The app's copy of the Engine.IO long-polling transport: a GET waits for the server's packets, a
// POST carries ours, both as Engine.IO 3 text payloads ("<length>:<packet>" repeated).

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.logging.Logger;

import app.chat.tasks.ChatTaskRunner;
import app.events.DeferredCall;
import app.events.SocketTarget;
import app.events.Transport;
import exception.ResponseException;
import io.socket.engineio.parser.Packet;
import io.socket.engineio.parser.Parser;
import io.socket.thread.EventThread;
import io.socket.utf8.UTF8Exception;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PollingTransport extends Transport {
    /**
     * Public so PauseListener logs through the same logger.
     */
    public static final Logger logger = Logger.getLogger(PollingTransport.class.getName());
    private static final MediaType TEXT = MediaType.parse("text/plain;charset=UTF-8");

    /**
     * True from the moment a GET is sent until its answer has been parsed.
     */
    public boolean polling;

    public PollingTransport(SocketTarget socket, Map<String, String> query) {
        super(socket, "polling", query);
        // payloads as text, binary packets base64 encoded
        query.put("b64", "1");
    }

    @Override
    protected void doOpen() {
        // Opening is only the first GET; the server's "open" packet in the answer completes it in
        // onData.
        poll();
    }

    /** Stops polling; onPause runs once the running poll and write have ended. */
    public void pause(Runnable onPause) {
        EventThread.exec(new ChatTaskRunner(this, 28, onPause));
    }

    private void poll() {
        logger.fine("polling");
        // Set before the request and the "poll" event, so listeners of "poll" already see it true.
        polling = true;
        // No body makes this a GET; its text goes to DispatchTask kind 2 and a failure to kind 3.
        request(null, 2, 3);
        emit("poll");
    }

    @Override
    public void onData(String data) {
        // Walks length-prefixed packets: for "2:4a3:4bc", colon 1 gives length 2 and packet "4a"
        // with at 4, then colon 5 gives length 3 and packet "4bc" with at 9, the end.
        int at = 0;
        while (at < data.length()) {
            int colon = data.indexOf(':', at);
            // With no colon left the rest is not a length prefix; packets already handled stay
            // handled and no new poll starts.
            if (colon < 0) {
                onError("bad payload", null);
                return;
            }
            // A non-numeric prefix throws NumberFormatException and a length past the end makes
            // substring throw; neither is caught here.
            int length = Integer.parseInt(data.substring(at, colon));
            Packet packet = Parser.decodePacket(data.substring(colon + 1, colon + 1 + length));
            at = colon + 1 + length;
            // State 1 is opening; the first "open" packet marks the transport open before the
            // socket receives the packet.
            if (readyState == 1 && "open".equals(packet.type)) {
                onOpen();
            }
            // Packets after a close packet in the same payload are ignored, and no further poll is
            // sent.
            if ("close".equals(packet.type)) {
                onClose();
                return;
            }
            onPacket(packet);
        }
        // State 3 is closed; otherwise the poll ends here and a new GET follows only while state
        // is 2 (open).
        if (readyState != 3) {
            polling = false;
            emit("pollComplete");
            if (readyState == 2) {
                poll();
            }
        }
    }

    @Override
    public void onData(byte[] data) {
        // The b64 query asks for text payloads, so bytes are read as UTF-8 text.
        onData(new String(data, StandardCharsets.UTF_8));
    }

    @Override
    protected void doClose() {
        // When already open, the DeferredCall used for the wait below runs at once.
        if (readyState == 2) {
            new DeferredCall(this, 1).call();
        } else {
            // not open yet: the close packet goes once it is
            once("open", new DeferredCall(this, 1));
        }
    }

    @Override
    public void write(Packet[] packets) throws ResponseException {
        // Cleared for the whole POST, so the socket's flush keeps later packets queued instead of
        // starting a second request.
        writable = false;
        StringBuilder payload = new StringBuilder();
        for (Packet packet : packets) {
            // Binary data goes as "b", the type encoded alone, then base64: a message packet
            // carrying bytes 1, 2, 3 becomes "b4AQID", sent as "6:b4AQID".
            String encoded = packet.data instanceof byte[]
                    ? "b" + encodeText(new Packet<String>(packet.type)) + Base64.getEncoder().encodeToString((byte[]) packet.data)
                    : encodeText(packet);
            // The prefix counts Java chars, the same unit onData reads back with substring.
            payload.append(encoded.length()).append(':').append(encoded);
        }
        // A body makes this a POST; dataKind -1 skips parsing the answer, so success goes to
        // ChatTaskRunner 29 and failure to DispatchTask 1.
        request(payload.toString(), -1, 1);
    }

    private static String encodeText(Packet packet) throws ResponseException {
        // The one-slot array carries the value out of the callback; it stays null if the callback
        // has not run when encodePacket returns.
        String[] encoded = new String[1];
        try {
            Parser.encodePacket(packet, data -> encoded[0] = (String) data);
        } catch (UTF8Exception e) {
            throw new ResponseException(e.getMessage());
        }
        return encoded[0];
    }

    /** A GET (body null) or POST; its response body goes to DispatchTask dataKind, a failure to errorKind. */
    private void request(String body, int dataKind, int errorKind) {
        Request.Builder builder = new Request.Builder().url(uri(socket.secure ? "https" : "http"));
        if (body != null) {
            builder.post(RequestBody.create(TEXT, body));
        }
        // Uses the OkHttpClient shared with the websocket transport.
        WebSocketTransport.client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                EventThread.exec(new DispatchTask(PollingTransport.this, errorKind, new Object[]{e}));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's thread before the hand-off; a missing body counts
                // as empty text.
                String text = response.body() != null ? response.body().string() : "";
                // Headers are dispatched before the status check, so they are reported for failed
                // answers too.
                EventThread.exec(new DispatchTask(PollingTransport.this, 0, new Object[]{response.headers().toMultimap()}));
                if (!response.isSuccessful()) {
                    // A non-2xx answer becomes an IOException whose message is the status code,
                    // e.g. "404".
                    EventThread.exec(new DispatchTask(PollingTransport.this, errorKind, new Object[]{new IOException(Integer.toString(response.code()))}));
                } else if (dataKind >= 0) {
                    EventThread.exec(new DispatchTask(PollingTransport.this, dataKind, new Object[]{text}));
                } else {
                    EventThread.exec(new ChatTaskRunner(null, 29, PollingTransport.this));
                }
            }
        });
    }
}
