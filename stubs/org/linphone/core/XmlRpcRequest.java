// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XmlRpcRequest {
    public enum Status { Pending, Ok, Failed }

    private final String method;
    private final List<Object> args = new ArrayList<>();
    private final List<XmlRpcRequestListener> listeners = new CopyOnWriteArrayList<>();
    Status status = Status.Pending;

    /**
     * returnType is ignored here; Linphone reads the response by it.
     */
    XmlRpcRequest(XmlRpcArgType returnType, String method) {
        this.method = method;
    }

    public void addStringArg(String value) {
        args.add(value);
    }

    public void addIntArg(int value) {
        args.add(value);
    }

    public void addListener(XmlRpcRequestListener listener) {
        listeners.add(listener);
    }

    public Status getStatus() {
        return status;
    }

    void respond(Status result) {
        status = result;
        for (XmlRpcRequestListener listener : listeners) {
            listener.onResponse(this);
        }
    }
}
