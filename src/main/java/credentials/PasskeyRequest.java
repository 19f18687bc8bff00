/*
 * Immutable parcelable options holding one passkey-enabled flag. equals and hashCode depend only
 * on that flag, and writeToParcel writes it as int 1 or 0 at position 1 between the t_2.o and
 * t_2.p calls. The Creator is a RequestOptionsCreator built with 2; ChallengeRequest builds the
 * same class with 1 and PasswordRequest with 0.
 */
package credentials;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.crypto.tink.internal.t_2;

import java.util.Arrays;

/**
 * 只带一个启用标志的请求选项。
 */
public final class PasskeyRequest extends parcel.ParcelableBase {
    public static final Parcelable.Creator<PasskeyRequest> CREATOR = new RequestOptionsCreator(2);

    public final boolean passkeyEnabled;

    public PasskeyRequest(boolean passkeyEnabled) {
        this.passkeyEnabled = passkeyEnabled;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof PasskeyRequest)) {
            return false;
        }
        PasskeyRequest passkeyRequest = (PasskeyRequest) obj;
        return this.passkeyEnabled == passkeyRequest.passkeyEnabled;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[] {Boolean.valueOf(this.passkeyEnabled)});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = t_2.o(parcel, 20293);
        t_2.q(parcel, 1, 4);
        parcel.writeInt(this.passkeyEnabled ? 1 : 0);
        t_2.p(parcel, start);
    }
}
