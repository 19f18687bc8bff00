/*
 * Immutable parcelable options pairing a password-required flag with an optional password string.
 * The constructor passes the password to d_2.i only when the flag is true. equals, hashCode and
 * writeToParcel all cover both values: the flag at position 1 as int 1 or 0, and the password at
 * position 2.
 */
package credentials;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.crypto.tink.internal.t_2;

import java.util.Arrays;

/**
 * 表示是否需要密码的请求选项；需要时密码不能为空。
 */
public final class PasswordRequest extends parcel.ParcelableBase {
    public static final Parcelable.Creator<PasswordRequest> CREATOR = new RequestOptionsCreator(0);

    public final boolean passwordRequired;

    public final String password;

    /**
     * The password comes first and the flag second, the reverse of the field order;
     * SignInRequest's default is (null, false).
     */
    public PasswordRequest(String password, boolean passwordRequired) {
        if (passwordRequired) {
            com.bumptech.glide.d_2.i(password);
        }
        this.passwordRequired = passwordRequired;
        this.password = password;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PasswordRequest)) {
            return false;
        }
        PasswordRequest passwordRequest = (PasswordRequest) obj;
        return this.passwordRequired == passwordRequest.passwordRequired && com.bumptech.glide.c_2.k(this.password, passwordRequest.password);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[] {Boolean.valueOf(this.passwordRequired), this.password});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = t_2.o(parcel, 20293);
        t_2.q(parcel, 1, 4);
        parcel.writeInt(this.passwordRequired ? 1 : 0);
        t_2.l(parcel, 2, this.password);
        t_2.p(parcel, start);
    }
}
