// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.core;

public class CallListenerStub {
    public void onStateChanged(Call call, Call.State state, String message) {
    }
}
