// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.core;

public class AccountParams {
    private Address identityAddress;
    private String realm;
    private boolean registerEnabled = true;

    AccountParams() {
    }

    public Address getIdentityAddress() {
        return identityAddress;
    }

    public void setIdentityAddress(Address identityAddress) {
        this.identityAddress = identityAddress;
    }

    public String getRealm() {
        return realm;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public boolean isRegisterEnabled() {
        return registerEnabled;
    }

    public void setRegisterEnabled(boolean registerEnabled) {
        this.registerEnabled = registerEnabled;
    }

    public AccountParams clone() {
        AccountParams copy = new AccountParams();
        copy.identityAddress = identityAddress;
        copy.realm = realm;
        copy.registerEnabled = registerEnabled;
        return copy;
    }
}
