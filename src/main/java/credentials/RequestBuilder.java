/*
 * Mutable holder for CredentialRequest settings. CredentialRequest.builder() fills in the
 * defaults, and build() passes the current values straight to the constructor, so all validation,
 * list copying and sorting happen there. build() reads but never resets the fields, so one builder
 * can produce several requests.
 */
package credentials;

import java.util.List;

public final class RequestBuilder {
    public boolean idTokenRequested;
    public String serverClientId;
    public String nonce;
    public boolean filterByAuthorizedAccounts;
    public String hostedDomain;
    public List supportedAccounts;
    public boolean requestVerifiedPhoneNumber;

    public final CredentialRequest build() {
        boolean idTokenRequested = this.idTokenRequested;
        String serverClientId = this.serverClientId;
        String nonce = this.nonce;
        boolean filterByAuthorizedAccounts = this.filterByAuthorizedAccounts;
        return new CredentialRequest(idTokenRequested, serverClientId, nonce, filterByAuthorizedAccounts, this.hostedDomain, this.supportedAccounts, this.requestVerifiedPhoneNumber);
    }
}
