/*
 * Parcelable holder for a single PendingIntent that is passed to d_2.i at construction.
 * writeToParcel writes the intent at position 1 through t_2.k, forwarding the caller's flags
 * unchanged.
 */
package credentials;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.crypto.tink.internal.t_2;

/**
 * 包装一个 PendingIntent 的结果。
 */
public final class PendingIntentRequest extends parcel.ParcelableBase {
    public static final Parcelable.Creator<PendingIntentRequest> CREATOR = new android.support.v4.media.i_2(27);

    public final PendingIntent pendingIntent;

    public PendingIntentRequest(PendingIntent pendingIntent) {
        com.bumptech.glide.d_2.i(pendingIntent);
        this.pendingIntent = pendingIntent;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = t_2.o(parcel, 20293);
        t_2.k(parcel, 1, this.pendingIntent, flags);
        t_2.p(parcel, start);
    }
}
