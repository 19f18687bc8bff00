/*
 * Immutable parcelable options for an ID-token request, normally created through the
 * RequestBuilder returned by builder(). The constructor checks the flag combination and the server
 * client ID, then copies and sorts any non-empty account list, so the same accounts given in a
 * different order compare and hash alike. equals, hashCode and writeToParcel all cover the same
 * seven values.
 */
package credentials;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.crypto.tink.internal.t_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * ID 令牌请求选项。用 {@link #builder()} 获取构建器。
 *
 * <p>filterByAuthorizedAccounts 与 requestVerifiedPhoneNumber 不能同时为 true；
 * 请求 ID 令牌时必须提供 serverClientId。
 */
public final class CredentialRequest extends parcel.ParcelableBase {
    public static final Parcelable.Creator<CredentialRequest> CREATOR = new android.support.v4.media.i_2(29);

    public final boolean idTokenRequested;

    public final String serverClientId;

    public final String nonce;

    public final boolean filterByAuthorizedAccounts;

    public final ArrayList supportedAccounts;

    public final String hostedDomain;

    public final boolean requestVerifiedPhoneNumber;

    public CredentialRequest(boolean idTokenRequested, String serverClientId, String nonce, boolean filterByAuthorizedAccounts, String hostedDomain, List supportedAccounts, boolean requestVerifiedPhoneNumber) {
        // The condition is true unless both flags are set: (true, true) is the one pair that makes
        // it false.
        com.bumptech.glide.d_2.c("filterByAuthorizedAccounts and requestVerifiedPhoneNumber must not both be true; the Verified Phone Number feature only works in sign-ups.", !filterByAuthorizedAccounts || !requestVerifiedPhoneNumber);
        this.idTokenRequested = idTokenRequested;
        // serverClientId goes to d_2.j with its message only when an ID token is requested.
        // Otherwise a null ID is stored as is.
        if (idTokenRequested) {
            com.bumptech.glide.d_2.j(serverClientId, "serverClientId must be provided if Google ID tokens are requested");
        }
        this.serverClientId = serverClientId;
        this.nonce = nonce;
        this.filterByAuthorizedAccounts = filterByAuthorizedAccounts;
        if (supportedAccounts != null && !supportedAccounts.isEmpty()) {
            // The list is copied before sorting, so the caller's list is not reordered.
            // Collections.sort needs mutually Comparable elements such as Strings, or it throws
            // ClassCastException.
            supportedAccounts = new ArrayList(supportedAccounts);
            Collections.sort(supportedAccounts);
        } else {
            // An empty list is stored as null, so an empty list and null end up equal here and
            // both skip position 6 when parcelled.
            supportedAccounts = null;
        }
        this.supportedAccounts = (ArrayList) supportedAccounts;
        this.hostedDomain = hostedDomain;
        this.requestVerifiedPhoneNumber = requestVerifiedPhoneNumber;
    }

    public static RequestBuilder builder() {
        RequestBuilder builder = new RequestBuilder();
        builder.idTokenRequested = false;
        builder.serverClientId = null;
        builder.nonce = null;
        // filterByAuthorizedAccounts starts as true. A caller that sets requestVerifiedPhoneNumber
        // must also clear this flag, or build() passes the one pair that makes the constructor's
        // condition false.
        builder.filterByAuthorizedAccounts = true;
        builder.hostedDomain = null;
        builder.supportedAccounts = null;
        builder.requestVerifiedPhoneNumber = false;
        return builder;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof CredentialRequest)) {
            return false;
        }
        CredentialRequest credentialRequest = (CredentialRequest) obj;
        return this.idTokenRequested == credentialRequest.idTokenRequested && com.bumptech.glide.c_2.k(this.serverClientId, credentialRequest.serverClientId) && com.bumptech.glide.c_2.k(this.nonce, credentialRequest.nonce) && this.filterByAuthorizedAccounts == credentialRequest.filterByAuthorizedAccounts && com.bumptech.glide.c_2.k(this.hostedDomain, credentialRequest.hostedDomain) && com.bumptech.glide.c_2.k(this.supportedAccounts, credentialRequest.supportedAccounts) && this.requestVerifiedPhoneNumber == credentialRequest.requestVerifiedPhoneNumber;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[] {Boolean.valueOf(this.idTokenRequested), this.serverClientId, this.nonce, Boolean.valueOf(this.filterByAuthorizedAccounts), this.hostedDomain, this.supportedAccounts, Boolean.valueOf(this.requestVerifiedPhoneNumber)});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = t_2.o(parcel, 20293);
        t_2.q(parcel, 1, 4);
        parcel.writeInt(this.idTokenRequested ? 1 : 0);
        t_2.l(parcel, 2, this.serverClientId);
        t_2.l(parcel, 3, this.nonce);
        t_2.q(parcel, 4, 4);
        parcel.writeInt(this.filterByAuthorizedAccounts ? 1 : 0);
        t_2.l(parcel, 5, this.hostedDomain);
        List list = this.supportedAccounts;
        // A null account list writes nothing at all for position 6, not an empty entry.
        if (list != null) {
            int listStart = t_2.o(parcel, 6);
            parcel.writeStringList(list);
            t_2.p(parcel, listStart);
        }
        t_2.q(parcel, 7, 4);
        parcel.writeInt(this.requestVerifiedPhoneNumber ? 1 : 0);
        t_2.p(parcel, start);
    }
}
