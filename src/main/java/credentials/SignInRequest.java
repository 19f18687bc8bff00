/*
 * Immutable parcelable sign-in request combining the passkey, credential, challenge and password
 * options with a session ID, a silent-mode flag and a request code. The constructor passes the
 * passkey and credential options to d_2.i and substitutes disabled defaults for a null challenge
 * or password option, so those two fields are never null after construction. writeToParcel nests
 * each option object through t_2.k at positions 1, 2, 6 and 7, around the scalar values.
 */
package credentials;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.crypto.tink.internal.t_2;

import java.util.Arrays;

/**
 * 该类表示登录请求，汇总各项请求选项。
 */
public final class SignInRequest extends parcel.ParcelableBase {
    public static final Parcelable.Creator<SignInRequest> CREATOR = new android.support.v4.media.i_2(26);

    public final PasskeyRequest passkeyRequest;

    public final CredentialRequest credentialRequest;

    public final String sessionId;

    public final boolean silentMode;

    public final int requestCode;

    public final ChallengeRequest challengeRequest;

    public final PasswordRequest passwordRequest;

    public SignInRequest(PasskeyRequest passkeyRequest, CredentialRequest credentialRequest, String sessionId, boolean silentMode, int requestCode, ChallengeRequest challengeRequest, PasswordRequest passwordRequest) {
        com.bumptech.glide.d_2.i(passkeyRequest);
        this.passkeyRequest = passkeyRequest;
        com.bumptech.glide.d_2.i(credentialRequest);
        this.credentialRequest = credentialRequest;
        this.sessionId = sessionId;
        this.silentMode = silentMode;
        this.requestCode = requestCode;
        if (challengeRequest == null) {
            // The default has keyRequired false with a null challenge and handle, which
            // ChallengeRequest stores without calling d_2.i.
            challengeRequest = new ChallengeRequest(false, null, null);
        }
        this.challengeRequest = challengeRequest;
        if (passwordRequest == null) {
            passwordRequest = new PasswordRequest(null, false);
        }
        this.passwordRequest = passwordRequest;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof SignInRequest)) {
            return false;
        }
        SignInRequest signInRequest = (SignInRequest) obj;
        return com.bumptech.glide.c_2.k(this.passkeyRequest, signInRequest.passkeyRequest) && com.bumptech.glide.c_2.k(this.credentialRequest, signInRequest.credentialRequest) && com.bumptech.glide.c_2.k(this.challengeRequest, signInRequest.challengeRequest) && com.bumptech.glide.c_2.k(this.passwordRequest, signInRequest.passwordRequest) && com.bumptech.glide.c_2.k(this.sessionId, signInRequest.sessionId) && this.silentMode == signInRequest.silentMode && this.requestCode == signInRequest.requestCode;
    }

    @Override
    public final int hashCode() {
        // requestCode is compared in equals but left out of the hash. Equal objects still hash
        // alike, while objects differing only in requestCode collide.
        return Arrays.hashCode(new Object[] {this.passkeyRequest, this.credentialRequest, this.challengeRequest, this.passwordRequest, this.sessionId, Boolean.valueOf(this.silentMode)});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = t_2.o(parcel, 20293);
        t_2.k(parcel, 1, this.passkeyRequest, flags);
        t_2.k(parcel, 2, this.credentialRequest, flags);
        t_2.l(parcel, 3, this.sessionId);
        t_2.q(parcel, 4, 4);
        parcel.writeInt(this.silentMode ? 1 : 0);
        t_2.q(parcel, 5, 4);
        // Written as a raw int; like the booleans, it is preceded by a t_2.q call with its
        // position.
        parcel.writeInt(this.requestCode);
        t_2.k(parcel, 6, this.challengeRequest, flags);
        t_2.k(parcel, 7, this.passwordRequest, flags);
        t_2.p(parcel, start);
    }
}
