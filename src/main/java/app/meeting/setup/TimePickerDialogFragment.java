/*
 * Shows a time picker dialog preset to the current local hour and minute. It uses 12- or 24-hour
 * form to match the device setting and hands the chosen time to timeSetListener.
 */
package app.meeting.setup;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerDialogFragment extends DialogFragment {
    /**
     * Passed to the dialog in onCreateDialog, so it must be assigned before the dialog is created
     * to receive the chosen time.
     */
    public TimePickerDialog.OnTimeSetListener timeSetListener;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        TimePickerDialog dlg = new TimePickerDialog(getActivity(), timeSetListener, hour, minute, DateFormat.is24HourFormat(getActivity()));
        return dlg;
    }
}
