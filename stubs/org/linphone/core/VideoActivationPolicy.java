// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.core;

/** Whether calls start with video and whether offered video is accepted. */
public class VideoActivationPolicy {
    private final boolean automaticallyInitiate;
    private final boolean automaticallyAccept;

    VideoActivationPolicy(boolean automaticallyInitiate, boolean automaticallyAccept) {
        this.automaticallyInitiate = automaticallyInitiate;
        this.automaticallyAccept = automaticallyAccept;
    }

    public boolean getAutomaticallyInitiate() {
        return automaticallyInitiate;
    }

    public boolean getAutomaticallyAccept() {
        return automaticallyAccept;
    }
}
