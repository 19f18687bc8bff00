// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.core;

/** What the user publishes about themselves: open unless the activity is Offline. */
public class PresenceModel {
    private final PresenceActivity.Type activity;

    PresenceModel(PresenceActivity.Type activity) {
        this.activity = activity;
    }

    public PresenceBasicStatus getBasicStatus() {
        return activity == PresenceActivity.Type.Offline ? PresenceBasicStatus.Closed : PresenceBasicStatus.Open;
    }
}
