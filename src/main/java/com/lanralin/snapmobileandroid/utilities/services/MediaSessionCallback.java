/*
 * Turns a media-session play command into call control for the first call in the linphone core. A
 * connected call is terminated, and an incoming call that is ringing or in early media is accepted
 * and the call screen reopened. With no core, no calls or any other state, it does nothing.
 */
package com.lanralin.snapmobileandroid.utilities.services;

import app.activity.listeners.CallManager;

import android.support.v4.media.session.MediaSessionCompat;

import org.linphone.LinphoneActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;

public final class MediaSessionCallback extends MediaSessionCompat.Callback {

    public MediaSessionCallback(int kind) {
        super();
    }

    @Override
    public final void onPlay() {
        Core lc = CallManager.getCore();

        if (lc != null && lc.getCallsNb() > 0) {
            if (lc.getCalls()[0].getState() == Call.State.Connected) {
                if (lc.getCalls()[0] != null) {
                    lc.getCalls()[0].terminate();
                } else if (lc.isInConference()) {
                    lc.terminateConference();
                } else {
                    lc.terminateAllCalls();
                }
            } else if (lc.getCalls()[0].getState() == Call.State.IncomingEarlyMedia ||
                    lc.getCalls()[0].getState() == Call.State.IncomingReceived) {

                // LinphoneActivity.instance must be non-null when this branch runs, because
                // returnToCall is invoked on it directly.
                CallManager.getInstance().acceptCall(lc.getCalls()[0]);
                CallManager.getInstance().setAnswering(false);
                LinphoneActivity.instance.returnToCall();
            }
        }
    }
}
