/*
 * SafeParcelable holding an int code and a mutable list of items; writeToParcel emits the code as
 * field 1 and the list as typed field 2 inside one object header.
 */
package app.logging;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.List;

import creators.ParcelCreator;

public final class IdListParcel extends AbstractSafeParcelable {
  
  public static final Parcelable.Creator<IdListParcel> CREATOR = new ParcelCreator(16);
  public final int code;
  public List items;

  public IdListParcel(int code, List items) {
    this.code = code;
    this.items = items;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    int o = SafeParcelWriter.beginObjectHeader(parcel);
    // field header: the field id in the low 16 bits, its size (4) in the high 16
    parcel.writeInt(1 | (4 << 16));
    parcel.writeInt(this.code);
    // Items must be Parcelable for writeTypedList; with a null list and the false flag, field 2 is
    // left out.
    SafeParcelWriter.writeTypedList(parcel, 2, this.items, false);
    SafeParcelWriter.finishObjectHeader(parcel, o);
  }
}
