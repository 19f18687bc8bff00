/*
 * Carries five config values as an immutable SafeParcelable: writeToParcel emits mode, enabled,
 * visible, limit and count as int fields 1 to 5 inside one object header, with booleans written as
 * 1 or 0.
 */
package app.logging;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import creators.ParcelCreator;

public final class ConfigParcel extends AbstractSafeParcelable {
  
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
    // beginObjectHeader reserves the length slot that finishObjectHeader fills once all fields are
    // written, so every field write must sit between the two calls.
    int o = SafeParcelWriter.beginObjectHeader(parcel);
    // field header: the field id in the low 16 bits, its size (4) in the high 16
    parcel.writeInt(1 | (4 << 16));
    parcel.writeInt(this.mode);
    parcel.writeInt(2 | (4 << 16));
    parcel.writeInt(this.enabled ? 1 : 0);
    parcel.writeInt(3 | (4 << 16));
    parcel.writeInt(this.visible ? 1 : 0);
    parcel.writeInt(4 | (4 << 16));
    parcel.writeInt(this.limit);
    parcel.writeInt(5 | (4 << 16));
    parcel.writeInt(this.count);
    SafeParcelWriter.finishObjectHeader(parcel, o);
  }
}
