package app.logging;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.crypto.tink.internal.t_2;

import java.util.List;

import creators.ParcelCreator;
import parcel.BaseParcelable;

/**
 * Parcelable pairing a code with a list; the creator with code 16 reads it back.
 */
public final class IdListParcel extends BaseParcelable {
  
  public static final Parcelable.Creator<IdListParcel> CREATOR = new ParcelCreator(16);
  public final int code;
  public List items;

  public IdListParcel(int code, List items) {
    this.code = code;
    this.items = items;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    int o = t_2.o(parcel, 20293);
    t_2.q(parcel, 1, 4);
    parcel.writeInt(this.code);
    t_2.n(parcel, 2, this.items);
    t_2.p(parcel, o);
  }
}
