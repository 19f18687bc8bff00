// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.core;

/** The older view of an account: each Account has one. */
public class ProxyConfig {
    private final Account account;

    ProxyConfig(Account account) {
        this.account = account;
    }

    public Address getIdentityAddress() {
        return account.getParams().getIdentityAddress();
    }

    public String getDomain() {
        Address identity = getIdentityAddress();
        return identity == null ? null : identity.getDomain();
    }

    public String getRealm() {
        return account.getParams().getRealm();
    }

    public RegistrationState getState() {
        return account.state;
    }

    /** Registrations never fail here, so there is no error to report. */
    public Reason getError() {
        return Reason.None;
    }
}
