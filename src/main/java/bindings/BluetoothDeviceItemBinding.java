package bindings;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.adapters.TextViewBindingAdapter;

import app.callbacks.ContactBindingContract;
import app.contacts.details.RequestConfig;

import com.google.android.material.datepicker.w_2;

/**
 * Binds one Bluetooth device row. Bit 1 marks a new connection, bit 2 a new device, bit 4 a new
 * listener and bit 8 the first pass, which attaches the row's click listener.
 */
public final class BluetoothDeviceItemBinding extends RequestConfig implements ContactBindingContract {
    public long dirtyFlags = -1L;
    public final w_2 rowClickListener;

    public BluetoothDeviceItemBinding(View root) {
        this(root, mapBindings(root, 2, null));
    }

    private BluetoothDeviceItemBinding(View root, Object[] bindings) {
        super(root, (TextView) bindings[1]);
        ((View) bindings[0]).setTag(null);
        this.deviceName.setTag(null);
        this.setRootTag(root);
        this.rowClickListener = new w_2(1, 1, this);
        synchronized (this) {
            this.dirtyFlags = 8L;
        }
        this.requestRebind();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 8L;
        }
        this.requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    /** A tap hands the row's device to the listener, for the connection the list was opened for. */
    @Override
    public final void onClickInternal(int sourceId) {
        if (this.listener != null) {
            this.listener.onBluetoothDeviceSelected(this.connection, this.device);
        }
    }

    @Override
    public final void executeBindings() {
        long flags;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // Mask 10 is a new device or the first pass.
        if ((flags & 10L) != 0L) {
            TextViewBindingAdapter.setText(this.deviceName, this.device != null ? this.device.getName() : null);
        }
        if ((flags & 8L) != 0L) {
            this.getRoot().setOnClickListener(this.rowClickListener);
        }
    }
}
