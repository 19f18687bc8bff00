/*
 * Subclasses drive readyState and writable through the on* callbacks as their connection changes.
 * open(), close() and send() only queue a task on the Engine.IO event thread and return at once,
 * so callers get no result back from them. Received text or binary frames are decoded by Parser
 * and re-emitted as a "packet" event. Failures become an "error" event carrying an
 * EngineIOException tagged with the transport's name.
 */
package app.events;

// The app's copy of the Engine.IO transport base: ready state, opening and closing, sending
// packets, and turning received frames into "packet" events.

import java.util.Map;
import java.util.logging.Logger;

import app.chat.tasks.ChatTaskRunner;
import exception.ResponseException;
import io.socket.emitter.Emitter;
import io.socket.engineio.parser.Packet;
import io.socket.engineio.parser.Parser;
import io.socket.parseqs.ParseQS;
import io.socket.thread.EventThread;

public abstract class Transport extends Emitter {
    public static final Logger logger = Logger.getLogger(Transport.class.getName());

    public final String name;
    public final SocketTarget socket;
    public final Map<String, String> query;
    /**
     * onOpen sets this to true together with readyState 2; onClose leaves it as it is.
     */
    public boolean writable;
    // 0 not opened, 1 opening, 2 open, 3 closed, 4 paused
    public int readyState;

    protected Transport(SocketTarget socket, String name, Map<String, String> query) {
        this.socket = socket;
        this.name = name;
        this.query = query;
    }

    public Transport open() {
        // Returns before the task has run, so readyState is unchanged when this returns.
        EventThread.exec(new EmitterTask(this, 0));
        return this;
    }

    public Transport close() {
        EventThread.exec(new EmitterTask(this, 1));
        return this;
    }

    public void send(Packet[] packets) {
        EventThread.exec(new ChatTaskRunner(this, 26, packets));
    }

    public void onOpen() {
        // Set before emitting, so "open" listeners already see the transport as open and writable.
        readyState = 2;
        writable = true;
        emit("open");
    }

    public void onData(String data) {
        // Both overloads funnel into onPacket, so a subclass overriding onPacket sees text and
        // binary frames alike.
        onPacket(Parser.decodePacket(data));
    }

    public void onData(byte[] data) {
        onPacket(Parser.decodePacket(data));
    }

    public void onPacket(Packet packet) {
        emit("packet", packet);
    }

    public void onClose() {
        readyState = 3;
        emit("close");
    }

    public Transport onError(String message, Exception cause) {
        EngineIOException error = new EngineIOException(message, cause);
        // Lets "error" listeners tell which transport raised the error.
        error.source = name;
        emit("error", error);
        return this;
    }

    /** The address of this transport: scheme (ws/wss or http/https), host, port, path and query. */
    protected String uri(String scheme) {
        // The port is left out only when it is the scheme's default: with wss and port 443 it is
        // omitted, while with ws and port 8080 it becomes ":8080".
        boolean defaultPort = socket.port == ("wss".equals(scheme) || "https".equals(scheme) ? 443 : 80);
        // A hostname holding a colon is an IPv6 literal, so "::1" is written as "[::1]" to keep
        // its colons apart from the port.
        String host = socket.hostname.contains(":") ? "[" + socket.hostname + "]" : socket.hostname;
        String queryString = ParseQS.encode(query);
        // An empty query string adds no "?" at all.
        return scheme + "://" + host + (defaultPort ? "" : ":" + socket.port) + socket.path
                + (queryString.isEmpty() ? "" : "?" + queryString);
    }

    /**
     * Subclasses put the packets on their connection and may fail with ResponseException.
     */
    public abstract void write(Packet[] packets) throws ResponseException;

    protected abstract void doOpen();

    protected abstract void doClose();
}
