/*
 * Carries what is needed to start an IntentSender (the sender, an optional fill-in intent, and
 * flag values with their mask) and writes them to a Parcel.
 */
package activity;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.ParcelableCreator;

public final class IntentSenderRequest implements Parcelable {

    public final IntentSender intentSender;

    public final Intent fillInIntent;

    public final int flagsValues;

    public final int flagsMask;

    public static final Parcelable.Creator<IntentSenderRequest> CREATOR = new ParcelableCreator(11);

    public IntentSenderRequest(IntentSender intentSender, Intent fillInIntent, int flagsValues, int flagsMask) {
        this.intentSender = intentSender;
        this.fillInIntent = fillInIntent;
        this.flagsValues = flagsValues;
        this.flagsMask = flagsMask;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields go out in this order: sender, fill-in intent, then flagsValues and flagsMask;
        // any reader must take them in the same order. writeParcelable also records a null sender
        // or intent.
        dest.writeParcelable(this.intentSender, flags);
        dest.writeParcelable(this.fillInIntent, flags);
        dest.writeInt(this.flagsValues);
        dest.writeInt(this.flagsMask);
    }

}
