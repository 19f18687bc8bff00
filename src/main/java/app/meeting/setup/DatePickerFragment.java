/*
 * Shows a date-picker dialog that opens on today's date and blocks earlier days. The chosen date
 * goes to dateSetListener, which the caller must assign before the dialog is created.
 */
package app.meeting.setup;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {
    public DatePickerDialog.OnDateSetListener dateSetListener;

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        Calendar instance = Calendar.getInstance();
        int year = instance.get(1);
        int month = instance.get(Calendar.MONTH);
        int day = instance.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this.dateSetListener, year, month, day);
        // The minimum is the current instant, so today can still be picked but earlier days
        // cannot.
        dialog.getDatePicker().setMinDate(System.currentTimeMillis());
        return dialog;
    }
}
