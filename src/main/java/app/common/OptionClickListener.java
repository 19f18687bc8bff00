package app.common;

// A number picked in the dialer's number chooser: the chooser closes and the number is dialled,
// or, while a transfer is being set up, put in the dialer field with the transfer menu open.

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import app.callhistory.NumberOption;

import com.lanralin.snapmobileandroid.fragments.DialerBottomSheetFragment;

public final class OptionClickListener implements AdapterView.OnItemClickListener {
    public final DialerBottomSheetFragment dialer;
    public final int kind;
    public final Dialog dialog;

    public OptionClickListener(DialerBottomSheetFragment dialer, int kind, Dialog dialog) {
        this.dialer = dialer;
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every item in the chooser's adapter must be a NumberOption, or this cast throws.
        String number = ((NumberOption) parent.getItemAtPosition(position)).number;
        // The chooser is dismissed first in both branches, so the transfer menu or the call starts
        // with it already closed.
        dialog.dismiss();
        // isTransferMode is static, so it is shared by every dialer fragment, not kept per
        // instance.
        if (DialerBottomSheetFragment.isTransferMode) {
            dialer.addressText.setNumber(number);
            dialer.showTransferDialog();
        } else {
            dialer.dialNumber(number);
            DialerBottomSheetFragment.isTransferMode = false;
            dialer.updateCallIcon();
        }
    }
}
