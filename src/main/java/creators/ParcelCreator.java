/*
 * Each object is read field by field between a validated header and its end offset, dispatching on
 * the id packed into each field header. Fields that are absent keep their defaults, and unknown
 * ids are skipped. The kind given at construction picks both the layout and the array type, and
 * any kind other than 16 is read with the config layout.
 */
package creators;

// Reads the app's safe-parcel objects back from a Parcel: kind 16 an id list of method
// invocations, kind 20 a telemetry config.

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.MethodInvocation;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.List;

import app.logging.ConfigParcel;
import app.logging.IdListParcel;

public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        // Reads the object header and returns the offset where this object's data ends.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        if (kind == 16) {
            // Defaults for a parcel that lacks these fields: code 0 and a null list.
            int code = 0;
            List items = null;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        code = SafeParcelReader.readInt(parcel, header);
                        break;
                    case 2:
                        items = SafeParcelReader.createTypedList(parcel, header, MethodInvocation.CREATOR);
                        break;
                    default:
                        // Skipping by the size in the header keeps the later fields aligned.
                        SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            // Throws unless reading stopped exactly at the end offset.
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new IdListParcel(code, items);
        }
        // Defaults for any field the parcel leaves out.
        int mode = 0;
        boolean enabled = false;
        boolean visible = false;
        int limit = 0;
        int count = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    mode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    enabled = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 3:
                    visible = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    limit = SafeParcelReader.readInt(parcel, header);
                    break;
                case 5:
                    count = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ConfigParcel(mode, enabled, visible, limit, count);
    }

    @Override
    public Object[] newArray(int size) {
        // Matches createFromParcel: kind 16 gets IdListParcel arrays, and every other kind gets
        // ConfigParcel arrays.
        return kind == 16 ? new IdListParcel[size] : new ConfigParcel[size];
    }
}
