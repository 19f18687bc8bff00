/*
 * A dialer delete button bound to an AddressText. A click removes the last raw character and
 * rebuilds the shown text; a long click clears the whole number. Both refresh the contact filter
 * of the current dialer fragment. As a TextWatcher on the field it is enabled only while the field
 * has text. setAddressWidget must run before any click, since both handlers use addressText.
 */
package org.linphone.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lanralin.snapmobileandroid.fragments.DialerBottomSheetFragment;

import app.contacts.AddressWidgetAware;
import com.google.i18n.phonenumbers.AsYouTypeFormatter;

@SuppressLint("AppCompatCustomView")
public class EraseButton extends ImageView
        implements AddressWidgetAware, View.OnClickListener, View.OnLongClickListener, TextWatcher {
    public AddressText addressText;

    public EraseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEnabled(false);
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    @Override
    public void setAddressWidget(AddressText e) {
        addressText = e;
        addressText.addTextChangedListener(this);
    }

    @Override
    public final void onClick(View view) {
        AsYouTypeFormatter formatter = addressText.formatter;
        // The formatter is cleared and then replayed from the shortened digits, because it cannot
        // drop a single character.
        formatter.clear();

        // Remove last character
        if (addressText.digits.length() <= 1) {
            addressText.digits = "";
            addressText.setText("");
        } else {
            addressText.digits = addressText.digits.substring(0, addressText.digits.length() - 1);
        }

        // Same threshold as AddressText: "5551234" shortens to "555123", six characters, which is
        // shown raw, while seven or more characters are replayed and shown formatted.
        if (addressText.digits.length() > 6) {
            for (int i = 0; i < addressText.digits.length(); i++) {
                char c2 = addressText.digits.charAt(i);
                String prompt = formatter.inputDigit(c2);
                addressText.setText(prompt);
            }
        } else {
            addressText.setText(addressText.digits);
        }

        setEnabled(addressText.digits.length() >= 1);

        if (DialerBottomSheetFragment.currentInstance != null) {
            // The click filters on the raw digits, while the long click filters on the shown text,
            // which is empty by then.
            String filter = addressText.getUnformattedNumber();
            DialerBottomSheetFragment.currentInstance.filterContacts(filter);
        }
    }

    @Override
    public final boolean onLongClick(View view) {
        addressText.clearNumber();

        if (DialerBottomSheetFragment.currentInstance != null) {
            String filter = addressText.getText().toString();
            DialerBottomSheetFragment.currentInstance.filterContacts(filter);
        }
        // Returning true consumes the long press so no click follows it.
        return true;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public final void afterTextChanged(Editable s) {
        setEnabled(s.length() > 0);
    }
}
