/*
 * Work runs as tasks on the event thread: open and close are queued as TransportTask, sends as
 * e_2, and transport events return through the listeners set in setTransport. Packets wait in
 * pendingPackets; flush hands the whole queue to a writable transport when no upgrade is under
 * way, and onDrain removes the packets just sent before flushing the rest. The handshake sets the
 * session id, ping timings and the upgrades both sides share, and while on polling each upgrade is
 * probed with a second transport. Two timers on one shared scheduler drive pinging and the server
 * timeout.
 */
package app.events;

// The app's copy of the Engine.IO client socket: opens the first transport, takes the handshake,
// pings the server, queues packets while the transport is busy and upgrades polling to websocket.

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.json.JSONException;

import android.support.v4.media.e_2;
import app.chat.tasks.DeferredActionRunnable;
import app.dispatch.PollingTransport;
import app.dispatch.WebSocketTransport;
import io.socket.emitter.Emitter;
import io.socket.engineio.parser.Packet;
import io.socket.parseqs.ParseQS;
import io.socket.thread.EventThread;

public class SocketTarget extends Emitter {
    public static final Logger logger = Logger.getLogger(SocketTarget.class.getName());
    /**
     * One scheduler thread serves every socket; timer tasks start on it, not on the event thread.
     */
    private static final ScheduledExecutorService heartbeat = Executors.newSingleThreadScheduledExecutor();

    public final boolean secure;
    public final String hostname;
    public final int port;
    public final String path;
    public final Map<String, String> query;
    public final ArrayList<String> transportNames;
    /**
     * Sent packets stay at the head of this queue until drain; prevBufferLen counts them.
     */
    public final LinkedList<Packet> pendingPackets = new LinkedList<>();
    // 0 not opened, 1 opening, 2 open, 3 closing, 4 closed
    public int readyState;
    /**
     * While true, flush sends nothing, so packets wait for the switch to the new transport.
     */
    public boolean upgrading;
    public Transport transport;
    public String id;
    /**
     * Only names offered by the server that are also in transportNames.
     */
    public List<String> upgrades = new ArrayList<>();
    public long pingInterval;
    public long pingTimeout;
    /**
     * How many packets at the head of pendingPackets belong to the write in progress.
     */
    private int prevBufferLen;
    private Future<?> pingTimeoutTimer;
    private Future<?> pingIntervalTimer;

    /** A socket to uri (http, https, ws or wss; the path defaults to /engine.io/), trying transports in order. */
    public SocketTarget(URI uri, String... transports) {
        String scheme = uri.getScheme();
        // ws and wss schemes are accepted the same as http and https.
        secure = "https".equals(scheme) || "wss".equals(scheme);
        hostname = uri.getHost();
        port = uri.getPort() != -1 ? uri.getPort() : secure ? 443 : 80;
        String uriPath = uri.getRawPath();
        // An empty or "/" path becomes "/engine.io/"; "/io" and "/io/" both become "/io/".
        path = (uriPath == null || uriPath.isEmpty() || "/".equals(uriPath) ? "/engine.io" : uriPath.replaceAll("/$", "")) + "/";
        // Without a query the map is empty but mutable, since each transport copies and extends
        // it.
        query = uri.getRawQuery() != null ? ParseQS.decode(uri.getRawQuery()) : new HashMap<>();
        transportNames = new ArrayList<>(Arrays.asList(transports.length > 0 ? transports : new String[]{"polling", "websocket"}));
    }

    public SocketTarget open() {
        // TransportTask kind 2 opens; kind 1 below closes.
        EventThread.exec(new TransportTask(this, 2));
        return this;
    }

    public SocketTarget close() {
        EventThread.exec(new TransportTask(this, 1));
        return this;
    }

    /** Sends a message; callback runs once the packet is flushed to the transport. */
    public void send(String message, Runnable callback) {
        EventThread.exec(new e_2(this, message, callback, 18));
    }

    public void send(byte[] message, Runnable callback) {
        EventThread.exec(new e_2(this, message, callback, 19));
    }

    public Transport createTransport(String name) {
        // Each transport gets its own copy, so its "transport" and "sid" entries never reach the
        // socket's query.
        Map<String, String> transportQuery = new HashMap<>(query);
        // the copy speaks Engine.IO 3: the client pings and the server answers
        transportQuery.put("EIO", "3");
        transportQuery.put("transport", name);
        // After the handshake, probes and later transports join the same session.
        if (id != null) {
            transportQuery.put("sid", id);
        }
        // Any name other than "websocket" gives a polling transport.
        Transport created = "websocket".equals(name) ? new WebSocketTransport(this, transportQuery) : new PollingTransport(this, transportQuery);
        emit("transport", created);
        return created;
    }

    public static void setTransport(SocketTarget socket, Transport transport) {
        // off() drops every listener of the old transport, so its late events no longer reach this
        // socket.
        if (socket.transport != null) {
            socket.transport.off();
        }
        socket.transport = transport;
        // Each transport event is routed to this socket; its close ends the socket with reason
        // "transport close".
        transport.on("drain", args -> socket.onDrain())
                .on("packet", args -> socket.onPacket(args.length > 0 ? (Packet) args[0] : null))
                .on("error", args -> socket.onError(args.length > 0 ? (Exception) args[0] : null))
                .on("close", args -> socket.onClose("transport close", null));
    }

    private void probe(String name) {
        // The one-slot array is shared by UpgradeProbe, the listeners and the cleanup, so they all
        // see the same reference, which may later be null.
        Transport[] probed = {createTransport(name)};
        UpgradeProbe probe = new UpgradeProbe(this, probed);
        ReasonListener onError = new ReasonListener(probe);
        CloseListener onTransportClose = new CloseListener(onError, 0);
        CloseListener onClose = new CloseListener(onError, 1);
        Emitter.Listener onUpgrade = args -> {
            Transport to = (Transport) args[0];
            // Another transport is taking over, so this probe is frozen.
            if (probed[0] != null && !to.name.equals(probed[0].name)) {
                probe.freeze();
            }
        };
        // The cleanup gets every listener registered below.
        probe.cleanup[0] = new DeferredActionRunnable(null, probed, probe, onError, onTransportClose, this, onClose, onUpgrade, 2);
        probed[0].once("open", probe);
        probed[0].once("error", onError);
        probed[0].once("close", onTransportClose);
        once("close", onClose);
        once("upgrading", onUpgrade);
        // Opened only after all listeners are in place, so an early error or close is not missed.
        probed[0].open();
    }

    private void onPacket(Packet packet) {
        // Null packets and packets while not opening, open or closing are dropped.
        if (packet == null || (readyState != 1 && readyState != 2 && readyState != 3)) {
            return;
        }
        emit("packet", packet);
        // Any packet counts as a heartbeat; after the handshake that resets the timeout timer.
        emit("heartbeat");
        if ("open".equals(packet.type)) {
            try {
                // The handshake arrives as JSON text; a parse error emits "error" but does not
                // close the socket.
                onHandshake(new HandshakeData((String) packet.data));
            } catch (JSONException e) {
                emit("error", new EngineIOException(e));
            }
        } else if ("pong".equals(packet.type)) {
            // A pong schedules the next ping one pingInterval later.
            setPing();
            emit("pong");
        } else if ("error".equals(packet.type)) {
            EngineIOException error = new EngineIOException("server error");
            error.payload = packet.data;
            // A server error packet closes the socket through onError.
            onError(error);
        } else if ("message".equals(packet.type)) {
            emit("data", packet.data);
            emit("message", packet.data);
        }
    }

    private void onHandshake(HandshakeData data) {
        emit("handshake", data);
        id = data.sid;
        // The current transport's query gets the sid, so its later requests carry the session.
        transport.query.put("sid", data.sid);
        upgrades = new ArrayList<>();
        // Server upgrades ["websocket"] with transportNames polling and websocket give
        // ["websocket"]; with only polling they give none and nothing is probed.
        for (String upgrade : data.upgrades) {
            if (transportNames.contains(upgrade)) {
                upgrades.add(upgrade);
            }
        }
        pingInterval = data.pingInterval;
        pingTimeout = data.pingTimeout;
        onOpen();
        // An "open" listener may have closed the socket; then no timers are started.
        if (readyState == 4) {
            return;
        }
        setPing();
        // Removing first keeps repeated handshakes from stacking heartbeat listeners.
        off("heartbeat");
        on("heartbeat", args -> resetPingTimer(this, 0));
    }

    private void onOpen() {
        readyState = 2;
        emit("open");
        // Sends whatever was queued before the socket opened.
        flush();
        if (readyState == 2 && transport instanceof PollingTransport) {
            // Iterates a copy, so a change to upgrades during probing does not disturb the loop.
            for (String upgrade : new ArrayList<>(upgrades)) {
                probe(upgrade);
            }
        }
    }

    /** Restarts the wait for the server: without a packet within timeout (0: interval plus timeout) the socket closes. */
    public static void resetPingTimer(SocketTarget socket, long timeout) {
        if (socket.pingTimeoutTimer != null) {
            // cancel(false) leaves a timeout task that already started running.
            socket.pingTimeoutTimer.cancel(false);
        }
        if (timeout <= 0) {
            // E.g. pingInterval 25000 and pingTimeout 20000 give 45000 ms.
            timeout = socket.pingInterval + socket.pingTimeout;
        }
        socket.pingTimeoutTimer = heartbeat.schedule(new DelayedSocketTask(socket, 0), timeout, TimeUnit.MILLISECONDS);
    }

    private void setPing() {
        if (pingIntervalTimer != null) {
            pingIntervalTimer.cancel(false);
        }
        // Each call replaces the pending ping with DelayedSocketTask kind 1 after pingInterval.
        pingIntervalTimer = heartbeat.schedule(new DelayedSocketTask(this, 1), pingInterval, TimeUnit.MILLISECONDS);
    }

    private void onDrain() {
        // Removes exactly the packets of the finished write: with 3 sent and 2 queued since, 3 are
        // removed and the 2 are flushed.
        for (int i = 0; i < prevBufferLen; i++) {
            pendingPackets.poll();
        }
        prevBufferLen = 0;
        if (pendingPackets.isEmpty()) {
            // "drain" fires only once nothing is left to send.
            emit("drain");
        } else {
            flush();
        }
    }

    public void flush() {
        if (readyState != 4 && transport.writable && !upgrading && !pendingPackets.isEmpty()) {
            // The whole queue goes in one send; prevBufferLen tells onDrain how many to remove.
            prevBufferLen = pendingPackets.size();
            transport.send(pendingPackets.toArray(new Packet[0]));
            // A sendPacket callback waiting on "flush" runs here, even when this flush sends
            // earlier packets with its own.
            emit("flush");
        }
    }

    public void sendPacket(Packet packet, Runnable callback) {
        if (readyState == 3 || readyState == 4) {
            // While closing or closed the packet is dropped and its callback never runs.
            return;
        }
        emit("packetCreate", packet);
        pendingPackets.offer(packet);
        if (callback != null) {
            // Registered before flush, so it runs at once when the transport is writable, or at a
            // later flush.
            once("flush", args -> callback.run());
        }
        flush();
    }

    private void onError(Exception error) {
        emit("error", error);
        // Every error also closes the socket.
        onClose("transport error", error);
    }

    public void onClose(String reason, Exception cause) {
        // Closes only from opening, open or closing, so a repeated close does nothing.
        if (readyState != 1 && readyState != 2 && readyState != 3) {
            return;
        }
        if (pingIntervalTimer != null) {
            pingIntervalTimer.cancel(false);
        }
        if (pingTimeoutTimer != null) {
            pingTimeoutTimer.cancel(false);
        }
        // The "close" listener goes first so transport.close() cannot call onClose again.
        transport.off("close");
        transport.close();
        transport.off();
        readyState = 4;
        // Transports created later carry no sid from the ended session.
        id = null;
        emit("close", reason, cause);
        // Cleared after "close" is emitted, so close listeners still see the unsent packets.
        pendingPackets.clear();
        prevBufferLen = 0;
    }
}
