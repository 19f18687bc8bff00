package app.logging;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.crypto.tink.internal.t_2;

import creators.ParcelCreator;
import parcel.BaseParcelable;

/**
 * Immutable parcelable config; the creator with code 20 reads it back.
 */
public final class ConfigParcel extends BaseParcelable {
  
  public static final Parcelable.Creator<ConfigParcel> CREATOR = new ParcelCreator(20);
  public final int count;
  public final boolean enabled;
  public final int limit;
  public final int mode;
  public final boolean visible;

  public ConfigParcel(int mode, boolean enabled, boolean visible, int limit, int count) {
    this.mode = mode;
    this.enabled = enabled;
    this.visible = visible;
    this.limit = limit;
    this.count = count;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    // The returned header position is needed by the closing call so it can patch in the total
    // size.
    int o = t_2.o(parcel, 20293);
    t_2.q(parcel, 1, 4);
    parcel.writeInt(this.mode);
    t_2.q(parcel, 2, 4);
    parcel.writeInt(this.enabled ? 1 : 0);
    t_2.q(parcel, 3, 4);
    parcel.writeInt(this.visible ? 1 : 0);
    t_2.q(parcel, 4, 4);
    parcel.writeInt(this.limit);
    t_2.q(parcel, 5, 4);
    parcel.writeInt(this.count);
    t_2.p(parcel, o);
  }
}
