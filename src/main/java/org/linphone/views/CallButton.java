package org.linphone.views;

// The dialer's call button: a tap calls the number in the dialer field (a consult call when a
// transfer was asked for); the screens may hand it another click listener, e.g. for transfers.

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.activity.listeners.CallManager;
import app.contacts.AddressWidgetAware;
import app.logging.AppUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.linphone.call.CallActivity;

public class CallButton extends FloatingActionButton implements AddressWidgetAware, View.OnClickListener {
    public AddressText addressText;

    public CallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default handler; setExternalClickListener replaces it, after which onClick here no
        // longer runs on taps.
        setOnClickListener(this);
    }

    @Override
    public void setAddressWidget(AddressText addressText) {
        this.addressText = addressText;
    }

    public void setExternalClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    @Override
    public void onClick(View view) {
        // A tap before the address widget is set, or without a call manager, does nothing.
        if (addressText == null || CallManager.getInstance() == null) {
            return;
        }
        String number = addressText.getUnformattedNumber();
        // An empty field places no call.
        if (number.isEmpty()) {
            return;
        }
        // Without a shown name, the number itself is the display name.
        String displayName = addressText.displayedName != null ? addressText.displayedName : number;
        AppUtils.logDebugDetail("CallButton", "Number dialed: " + number);
        // With a call on screen the new call is placed beside it (that call is paused first).
        CallManager.getInstance().placeCall(number, displayName, !CallActivity.isActive());
    }
}
