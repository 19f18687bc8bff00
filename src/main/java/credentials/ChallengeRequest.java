/*
 * Immutable parcelable options holding a key-required flag, a challenge byte array and a key
 * handle. The constructor passes challenge and keyHandle to d_2.i only when keyRequired is true.
 * equals compares the array by content, and writeToParcel emits the three values in a fixed order
 * between the t_2.o and t_2.p calls.
 */
package credentials;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.crypto.tink.internal.t_2;

import java.util.Arrays;

/**
 * 带挑战数据与密钥句柄的请求选项；需要密钥时两者都不能为空。
 */
public final class ChallengeRequest extends parcel.ParcelableBase {
    public static final Parcelable.Creator<ChallengeRequest> CREATOR = new RequestOptionsCreator(1);

    public final boolean keyRequired;

    public final byte[] challenge;

    public final String keyHandle;

    public ChallengeRequest(boolean keyRequired, byte[] challenge, String keyHandle) {
        // With keyRequired false, both values may be null; SignInRequest builds exactly that
        // default.
        if (keyRequired) {
            com.bumptech.glide.d_2.i(challenge);
            com.bumptech.glide.d_2.i(keyHandle);
        }
        this.keyRequired = keyRequired;
        this.challenge = challenge;
        this.keyHandle = keyHandle;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChallengeRequest)) {
            return false;
        }
        ChallengeRequest challengeRequest = (ChallengeRequest) obj;
        if (this.keyRequired == challengeRequest.keyRequired && Arrays.equals(this.challenge, challengeRequest.challenge)) {
            String keyHandle = this.keyHandle;
            String otherKeyHandle = challengeRequest.keyHandle;
            // Null-safe string comparison, so two null handles count as equal.
            return keyHandle == otherKeyHandle || (keyHandle != null && keyHandle.equals(otherKeyHandle));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Content hash of the array plus 31 times the hash of the flag and handle. Objects equal
        // under equals() therefore always hash alike.
        return Arrays.hashCode(this.challenge) + (Arrays.hashCode(new Object[] {Boolean.valueOf(this.keyRequired), this.keyHandle}) * 31);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Each value gets the next position number, 1, 2 and 3, in write order.
        int start = t_2.o(parcel, 20293);
        t_2.q(parcel, 1, 4);
        parcel.writeInt(this.keyRequired ? 1 : 0);
        t_2.j(parcel, 2, this.challenge);
        t_2.l(parcel, 3, this.keyHandle);
        t_2.p(parcel, start);
    }
}
