package android.support.v4.media;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import activity.ActivityResult;
import activity.IntentSenderRequest;

/**
 * Parcelable.Creator shared by several parcelables; kind 10 makes ActivityResult, kind 11
 * IntentSenderRequest, each read in the order its writeToParcel writes.
 */
public final class ParcelableCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelableCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        switch (this.kind) {
            case 10:
                return new ActivityResult(parcel);
            default:
                IntentSender intentSender = parcel.readParcelable(IntentSender.class.getClassLoader());
                Intent fillInIntent = parcel.readParcelable(Intent.class.getClassLoader());
                return new IntentSenderRequest(intentSender, fillInIntent, parcel.readInt(), parcel.readInt());
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (this.kind) {
            case 10:
                return new ActivityResult[size];
            default:
                return new IntentSenderRequest[size];
        }
    }
}
