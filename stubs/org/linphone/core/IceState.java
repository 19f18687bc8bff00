// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.core;

public enum IceState {
    NotActivated, Failed, InProgress, HostConnection, ReflexiveConnection, RelayConnection
}
