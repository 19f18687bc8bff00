// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.core;

/** A SUBSCRIBE/NOTIFY dialog; the stand-in has none of its own to report. */
public class Event {
    Event() {
    }
}
