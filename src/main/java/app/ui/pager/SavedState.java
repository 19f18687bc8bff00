/*
 * Saved instance state for a fragment pager, holding the current position and the adapter's own
 * Parcelable state on top of AbsSavedState. The Parcel constructor must read in the order
 * writeToParcel writes: super state, then the int position, then the adapter state.
 */
package app.ui.pager;

import android.os.Parcel;
import android.os.Parcelable;

import app.ui.StateCreator;

import androidx.customview.view.AbsSavedState;

import text.TextJoiner;

public final class SavedState extends AbsSavedState {
    public static final Parcelable.Creator<SavedState> CREATOR = new StateCreator(6);
    public Parcelable adapterState;
    public int position;

    public SavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        // A null loader is replaced with this class's loader so readParcelable can resolve the
        // adapter state's class.
        if (classLoader == null) {
            classLoader = SavedState.class.getClassLoader();
        }
        this.position = parcel.readInt();
        this.adapterState = parcel.readParcelable(classLoader);
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder("FragmentPager.SavedState{");
        // The identity hash in hex tells apart instances that hold the same position.
        builder.append(Integer.toHexString(System.identityHashCode(this)));
        builder.append(" position=");
        return TextJoiner.join(builder, this.position, "}");
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i2) {
        super.writeToParcel(parcel, i2);
        parcel.writeInt(this.position);
        parcel.writeParcelable(this.adapterState, i2);
    }

    /**
     * Saving side: position stays 0 and adapterState null until assigned before writeToParcel.
     */
    public SavedState(Parcelable parcelable) {
        super(parcelable);
    }
}
