/*
 * Each callback arrives on OkHttp's thread and is wrapped in a task queued on the Engine.IO event
 * thread, so the transport reacts in that thread's order.
 */
package app.dispatch;

// The OkHttp websocket callbacks of WebSocketTransport, handed to the event thread.

import app.events.EventDispatchTask;
import io.socket.thread.EventThread;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public final class WebSocketEvents extends WebSocketListener {
    public final WebSocketTransport transport;

    public WebSocketEvents(WebSocketTransport transport) {
        this.transport = transport;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // DispatchTask kind 4 receives the handshake response headers.
        EventThread.exec(new DispatchTask(this, 4, response.headers().toMultimap()));
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        // Text frames go as kind 5; binary frames below go as kind 6, still as a ByteString.
        EventThread.exec(new DispatchTask(this, 5, text));
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        EventThread.exec(new DispatchTask(this, 6, bytes));
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        // The close code and reason are dropped; only the fact of closing is passed on.
        EventThread.exec(new EventDispatchTask(2, this));
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable failure, Response response) {
        // A Throwable that is not an Exception, such as an Error, is not forwarded, so the
        // transport gets no error for it.
        if (failure instanceof Exception) {
            EventThread.exec(new DispatchTask(this, 7, failure));
        }
    }
}
