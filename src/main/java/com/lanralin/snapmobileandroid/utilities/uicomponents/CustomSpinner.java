/*
 * Spinner that tracks whether its dropdown is showing by setting spinnerOpen on the
 * LinphoneActivity reached through spinnerEventsListener. performClick marks a pending click and
 * sets the flag true; the next window focus gain after that sets it false again.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import com.google.firebase.messaging.r_2;

import androidx.appcompat.widget.AppCompatSpinner;

import org.linphone.LinphoneActivity;

/**
 * Spinner that tells the hosting activity when its dropdown is opened and closed.
 */
public class CustomSpinner extends AppCompatSpinner {

    /**
     * Set by performClick and cleared at the next focus gain, so focus changes without a preceding
     * click are ignored.
     */
    public boolean clickPending = false;

    public r_2 spinnerEventsListener ;

    public void setListener(AdapterView.OnItemSelectedListener listener){
        setOnItemSelectedListener(listener);
    }

    public void setSpinnerEventsListener(r_2 spinnerEventsListener) {
        this.spinnerEventsListener = spinnerEventsListener;
    }

    @Override
    public void setSelection(int position) {


        super.setSelection(position);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Regaining window focus after a click means the dropdown was closed.
     *
     * @param hasFocus the window focus state
     */
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        if (clickPending && hasFocus) {
            clickPending = false;
            // dropdown closed
            if(spinnerEventsListener != null){
                // The listener's d field must hold a LinphoneActivity, or this cast throws
                // ClassCastException.
                final LinphoneActivity activity = (LinphoneActivity) ((r_2) spinnerEventsListener).d;
                activity.spinnerOpen = false;
            }
        }
    }

    @Override
    public final boolean performClick() {
        clickPending = true;
        // dropdown opened
        if(spinnerEventsListener != null){
            final LinphoneActivity activity = (LinphoneActivity) ((r_2) spinnerEventsListener).d;
            activity.spinnerOpen = true;
        }

        // The flag is set before delegating, so it is already true while the dropdown opens.
        return super.performClick();
    }
}
