// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.core;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A call that walks through its states as its core is iterated; no media flows. The far end is
 * played by these stand-in members (the real SDK has no such methods): answerRemotely() answers an
 * outgoing call that rings, terminateRemotely() is the other party hanging up (a ringing incoming
 * call is then missed), getSentDtmfs() holds the digits the call sent; getReferTo() names the
 * target a transfer handed the call to.
 */
public class Call {
    public enum State {
        Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia,
        Connected, StreamsRunning, Pausing, Paused, Resuming, Referred, Error, End, PausedByRemote,
        UpdatedByRemote, IncomingEarlyMedia, Updating, Released
    }

    public enum Status { Success, Aborted, Missed, Declined }

    public enum Dir { Outgoing, Incoming }

    private final Core core;
    private final Address remoteAddress;
    private final CallLog callLog;
    private final Map<String, String> headers;
    private final List<CallListenerStub> listeners = new CopyOnWriteArrayList<>();
    private final ArrayDeque<State> pending = new ArrayDeque<>();
    private State state = State.Idle;
    private CallParams params;
    private CallParams remoteParams;
    private Reason reason = Reason.None;
    private boolean authenticationTokenVerified;
    private long connectedAt;
    private final StringBuilder sentDtmfs = new StringBuilder();
    private String referTo;

    Call(Core core, Dir dir, Address localAddress, Address remoteAddress, CallParams params, Map<String, String> headers) {
        this.core = core;
        this.remoteAddress = remoteAddress;
        this.params = params;
        this.headers = headers == null ? Collections.<String, String>emptyMap() : headers;
        this.callLog = dir == Dir.Outgoing ? new CallLog(dir, localAddress, remoteAddress) : new CallLog(dir, remoteAddress, localAddress);
        if (dir == Dir.Incoming) {
            remoteParams = new CallParams();
        }
    }

    /** Moves to the first state now; the others follow one per iteration of the core. */
    void moveTo(String message, State first, State... next) {
        pending.clear();
        Collections.addAll(pending, next);
        setState(first, message);
    }

    /** Called by the core on each iteration. */
    void advance() {
        State next = pending.poll();
        if (next != null) {
            setState(next, next.name());
        }
    }

    private void setState(State newState, String message) {
        state = newState;
        if (newState == State.Connected) {
            connectedAt = System.currentTimeMillis();
            callLog.status = Call.Status.Success;
            // Linphone reports the codec both ends agreed on; with no far end, this takes the
            // core's first enabled audio codec.
            params.usedAudioPayloadType = core.firstEnabledAudioPayloadType();
            if (remoteParams == null) {
                remoteParams = new CallParams();
            }
        } else if (newState == State.End || newState == State.Error) {
            callLog.duration = getDuration();
            connectedAt = 0;
            core.addCallLog(callLog);
        } else if (newState == State.Released) {
            core.removeCall(this);
        }
        for (CallListenerStub listener : listeners) {
            listener.onStateChanged(this, newState, message);
        }
        core.notifyCallState(this, newState, message);
    }

    private boolean isIncomingRinging() {
        return state == State.IncomingReceived || state == State.IncomingEarlyMedia;
    }

    private boolean isOver() {
        return state == State.End || state == State.Error || state == State.Released;
    }

    public State getState() {
        return state;
    }

    public Core getCore() {
        return core;
    }

    public Address getRemoteAddress() {
        return remoteAddress;
    }

    public String getRemoteAddressAsString() {
        return remoteAddress.asString();
    }

    public CallLog getCallLog() {
        return callLog;
    }

    public CallParams getCurrentParams() {
        return params;
    }

    /** Null until the remote party has sent its parameters (an offer or an answer). */
    public CallParams getRemoteParams() {
        return remoteParams;
    }

    public Reason getReason() {
        return reason;
    }

    public ErrorInfo getErrorInfo() {
        return new ErrorInfo(reason);
    }

    /** A header of the INVITE that brought the call, or null. */
    public String getToHeader(String name) {
        return headers.get(name);
    }

    /** Seconds since the call was answered, or the final length once it ended. */
    public int getDuration() {
        return connectedAt == 0 ? callLog.duration : (int) ((System.currentTimeMillis() - connectedAt) / 1000);
    }

    /** No media is measured, so no quality rating is available (-1). */
    public float getCurrentQuality() {
        return -1f;
    }

    /** Statistics of the audio stream while the call is answered; there is never a video stream. */
    public CallStats getStats(StreamType type) {
        return type == StreamType.Audio && connectedAt != 0 ? new CallStats(type) : null;
    }

    /** The ZRTP short authentication string; none, since no media is encrypted. */
    public String getAuthenticationToken() {
        return null;
    }

    public boolean getAuthenticationTokenVerified() {
        return authenticationTokenVerified;
    }

    public void setAuthenticationTokenVerified(boolean verified) {
        this.authenticationTokenVerified = verified;
    }

    public void addListener(CallListenerStub listener) {
        listeners.add(listener);
    }

    public void removeListener(CallListenerStub listener) {
        listeners.remove(listener);
    }

    public int accept() {
        if (!isIncomingRinging()) {
            return -1;
        }
        moveTo("Connected", State.Connected, State.StreamsRunning);
        return 0;
    }

    public int acceptWithParams(CallParams params) {
        if (isIncomingRinging() && params != null) {
            this.params = params.copy();
        }
        return accept();
    }

    public int decline(Reason reason) {
        if (!isIncomingRinging()) {
            return -1;
        }
        this.reason = reason;
        callLog.status = Call.Status.Declined;
        moveTo("Call declined", State.End, State.Released);
        return 0;
    }

    public int terminate() {
        if (isIncomingRinging()) {
            // Terminating an incoming call that still rings declines it.
            return decline(Reason.Declined);
        }
        if (isOver()) {
            return -1;
        }
        moveTo("Call terminated", State.End, State.Released);
        return 0;
    }

    public int pause() {
        if (state != State.StreamsRunning) {
            return -1;
        }
        moveTo("Pausing call", State.Pausing, State.Paused);
        return 0;
    }

    public int resume() {
        if (state != State.Paused) {
            return -1;
        }
        moveTo("Resuming call", State.Resuming, State.StreamsRunning);
        return 0;
    }

    public int update(CallParams params) {
        if (state != State.StreamsRunning) {
            return -1;
        }
        if (params != null) {
            this.params = params.copy();
        }
        moveTo("Updating call", State.Updating, State.StreamsRunning);
        return 0;
    }

    /** Hands the answered call over to the given address; this side of the call then ends. */
    public int transfer(String referTo) {
        if (connectedAt == 0 || isOver() || core.interpretUrl(referTo) == null) {
            return -1;
        }
        this.referTo = core.interpretUrl(referTo).asStringUriOnly();
        moveTo("Call transferred", State.End, State.Released);
        return 0;
    }

    /** Answers the other side's update (its video request, say) with these params. */
    public int acceptUpdate(CallParams params) {
        if (state != State.UpdatedByRemote) {
            return -1;
        }
        if (params != null) {
            this.params = params.copy();
        }
        moveTo("Update accepted", State.StreamsRunning);
        return 0;
    }

    /** Attended transfer: this call's other end is put through to dest's; this call then ends. */
    public int transferToAnother(Call dest) {
        if (connectedAt == 0 || isOver() || dest == null || dest.isOver()) {
            return -1;
        }
        this.referTo = dest.getRemoteAddress().asStringUriOnly();
        moveTo("Call transferred", State.End, State.Released);
        return 0;
    }

    /** No audio is sent; a digit is only accepted (and kept in getSentDtmfs) while the call is answered. */
    public int sendDtmf(char dtmf) {
        if (connectedAt == 0 || "0123456789*#ABCD".indexOf(dtmf) < 0) {
            return -1;
        }
        sentDtmfs.append(dtmf);
        return 0;
    }

    /** The address a blind or attended transfer handed this call to; null until transferred. */
    public String getReferTo() {
        return referTo;
    }

    /** Stand-in only: the digits this call has sent, in order. */
    public String getSentDtmfs() {
        return sentDtmfs.toString();
    }

    /** Stand-in only: the far end answers this outgoing call while it is being placed. */
    public int answerRemotely() {
        if (callLog.getDir() != Dir.Outgoing || connectedAt != 0 || isOver()) {
            return -1;
        }
        moveTo("Connected", State.Connected, State.StreamsRunning);
        return 0;
    }

    /** Stand-in only: the other party hangs up; an incoming call still ringing is then missed. */
    public int terminateRemotely() {
        if (isOver()) {
            return -1;
        }
        // An unanswered outgoing call keeps the Aborted status and Reason.None here; in Linphone a
        // callee's decline gives Declined for both.
        moveTo(isIncomingRinging() ? "Call missed" : "Call ended by the other party", State.End, State.Released);
        return 0;
    }
}
