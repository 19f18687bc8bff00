/*
 * Holds the options of a credential request and writes them to a Parcel; CREATOR is its Parcelable
 * creator. The constructor fills in defaults for null picker configs, and for versions below 3 it
 * ignores the caller's id-token settings.
 */
package auth;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.i_2;

import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.crypto.tink.internal.t_2;

import parcel.ParcelableBase;

public final class CredentialRequest extends ParcelableBase {

    public static final Parcelable.Creator<CredentialRequest> CREATOR = new i_2(24);
    public final String[] accountTypes;
    public final CredentialPickerConfig addAccountConfig;
    public final String idTokenNonce;
    public final CredentialPickerConfig pickerConfig;
    public final boolean showAddAccount;
    public final String serverClientId;
    public final boolean supportsIdTokens;
    public final boolean supportsPasswords;
    public final int version;

    public CredentialRequest(int version, boolean showAddAccount, String[] accountTypes, CredentialPickerConfig pickerConfig, CredentialPickerConfig addAccountConfig, boolean isIdTokenRequested, String serverClientId, String idTokenNonce, boolean isPasswordRequested) {
        this.version = version;
        this.showAddAccount = showAddAccount;
        com.bumptech.glide.d_2.i(accountTypes);
        this.accountTypes = accountTypes;
        // A null config is replaced by a new CredentialPickerConfig with fixed arguments, and
        // addAccountConfig gets the same treatment.
        this.pickerConfig = pickerConfig == null ? new CredentialPickerConfig(2, 1, false, true, false) : pickerConfig;
        this.addAccountConfig = addAccountConfig == null ? new CredentialPickerConfig(2, 1, false, true, false) : addAccountConfig;
        // Versions below 3 always support id tokens and carry no server client id or nonce:
        // version 2 with isIdTokenRequested false still gives supportsIdTokens true.
        if (version < 3) {
            this.supportsIdTokens = true;
            this.serverClientId = null;
            this.idTokenNonce = null;
        } else {
            this.supportsIdTokens = isIdTokenRequested;
            this.serverClientId = serverClientId;
            this.idTokenNonce = idTokenNonce;
        }
        this.supportsPasswords = isPasswordRequested;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Each field is written after a call carrying its field id, 1 to 8 in order and 1000 for
        // version. headerPos is handed back to t_2.p at the end.
        int headerPos = t_2.o(parcel, 20293);
        t_2.q(parcel, 1, 4);
        // Booleans are written as the int 1 or 0.
        parcel.writeInt(this.showAddAccount ? 1 : 0);
        String[] types = this.accountTypes;
        // accountTypes is written only when non-null; otherwise nothing for field 2 appears in the
        // parcel.
        if (types != null) {
            int arrayPos = t_2.o(parcel, 2);
            parcel.writeStringArray(types);
            t_2.p(parcel, arrayPos);
        }
        t_2.k(parcel, 3, this.pickerConfig, flags);
        t_2.k(parcel, 4, this.addAccountConfig, flags);
        t_2.q(parcel, 5, 4);
        parcel.writeInt(this.supportsIdTokens ? 1 : 0);
        t_2.l(parcel, 6, this.serverClientId);
        t_2.l(parcel, 7, this.idTokenNonce);
        t_2.q(parcel, 8, 4);
        parcel.writeInt(this.supportsPasswords ? 1 : 0);
        t_2.q(parcel, 1000, 4);
        parcel.writeInt(this.version);
        t_2.p(parcel, headerPos);
    }
}
