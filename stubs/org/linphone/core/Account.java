// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.core;

public class Account {
    final ProxyConfig proxyConfig = new ProxyConfig(this);
    private AccountParams params;
    RegistrationState state = RegistrationState.None;
    boolean refreshPending;

    Account(AccountParams params) {
        this.params = params.clone();
    }

    public RegistrationState getState() {
        return state;
    }

    public AccountParams getParams() {
        return params;
    }

    /** New params take effect on the next iterations: registration is done or cleared as they say. */
    public void setParams(AccountParams params) {
        this.params = params.clone();
    }
}
