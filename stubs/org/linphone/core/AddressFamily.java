// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.core;

public enum AddressFamily {
    Inet, Inet6, Unspec
}
