// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.core;

public class Address {
    private String displayName;
    private String username;
    private String domain;
    private int port;

    Address(String displayName, String username, String domain, int port) {
        this.displayName = displayName;
        this.username = username;
        this.domain = domain;
        this.port = port;
    }

    /** Parses "sip:user@domain[:port]", optionally as '"Name" <sip:...>'; null when it is not one. */
    static Address parse(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        String name = null;
        int lt = s.indexOf('<');
        if (lt >= 0 && s.endsWith(">")) {
            name = s.substring(0, lt).trim();
            if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
                name = name.substring(1, name.length() - 1);
            }
            if (name.isEmpty()) {
                name = null;
            }
            s = s.substring(lt + 1, s.length() - 1).trim();
        }
        // A sips: address loses its scheme here and prints back as sip:, unlike the SDK, which
        // keeps it as a secure address.
        if (s.startsWith("sips:")) {
            s = s.substring(5);
        } else if (s.startsWith("sip:")) {
            s = s.substring(4);
        } else {
            return null;
        }
        // URI parameters such as ;transport=tcp are dropped and never printed back, unlike the
        // SDK, whose addresses keep them.
        int semi = s.indexOf(';');
        if (semi >= 0) {
            s = s.substring(0, semi);
        }
        int at = s.lastIndexOf('@');
        String user = at >= 0 ? s.substring(0, at) : null;
        String host = at >= 0 ? s.substring(at + 1) : s;
        int port = 0;
        int colon = host.lastIndexOf(':');
        if (colon >= 0) {
            try {
                port = Integer.parseInt(host.substring(colon + 1));
            } catch (NumberFormatException e) {
                return null;
            }
            host = host.substring(0, colon);
        }
        if (host.isEmpty() || (user != null && user.isEmpty())) {
            return null;
        }
        return new Address(name, user, host, port);
    }

    public String getUsername() {
        return username;
    }

    public String getDomain() {
        return domain;
    }

    public int getPort() {
        return port;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String asStringUriOnly() {
        return "sip:" + (username != null ? username + "@" : "") + domain + (port > 0 ? ":" + port : "");
    }

    public String asString() {
        return displayName != null ? "\"" + displayName + "\" <" + asStringUriOnly() + ">" : asStringUriOnly();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Address && asStringUriOnly().equals(((Address) o).asStringUriOnly());
    }

    @Override
    public int hashCode() {
        return asStringUriOnly().hashCode();
    }

    @Override
    public String toString() {
        return asString();
    }
}
