// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.core;

public class PresenceActivity {
    public enum Type { Offline, Online }
}
