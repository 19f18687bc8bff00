package app.sip;

// How a SIP address is shown: its display name, else its user, else the whole address.

import org.linphone.core.Address;

public final class SipAddresses {

    private SipAddresses() {
    }

    /**
     * Empty strings count as missing, so an empty display name falls through to the user, then to
     * the URI.
     */
    public static String displayName(Address address) {
        if (address.getDisplayName() != null && !address.getDisplayName().isEmpty()) {
            return address.getDisplayName();
        }
        if (address.getUsername() != null && !address.getUsername().isEmpty()) {
            return address.getUsername();
        }
        return address.asStringUriOnly();
    }
}
