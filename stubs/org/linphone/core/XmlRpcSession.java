// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.core;

public class XmlRpcSession {
    XmlRpcSession() {
    }

    public XmlRpcRequest createRequest(XmlRpcArgType returnType, String method) {
        return new XmlRpcRequest(returnType, method);
    }

    /** Nothing can reach the server, so the request is answered as failed. */
    public void sendRequest(XmlRpcRequest request) {
        // Listeners run before this returns, unlike Linphone, which answers later.
        request.respond(XmlRpcRequest.Status.Failed);
    }
}
