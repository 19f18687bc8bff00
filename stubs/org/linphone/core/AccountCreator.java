// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.core;

/** Asks the account server about accounts; the stand-in has no server to ask. */
public class AccountCreator {
    public enum Status { RequestFailed, MissingArguments }

    private final String xmlrpcUrl;
    private String username;

    AccountCreator(String xmlrpcUrl) {
        this.xmlrpcUrl = xmlrpcUrl;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /** Needs a user name and a server URL; with no network the request then fails. */
    public Status isAccountExist() {
        return username == null || xmlrpcUrl == null ? Status.MissingArguments : Status.RequestFailed;
    }
}
