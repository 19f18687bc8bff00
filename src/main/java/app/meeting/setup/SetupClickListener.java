/*
 * Handles clicks on SetupMeetingFragment's form, with index choosing the control. Indexes 0 to 2
 * open the date or time picker with the fragment as callback; 3 to 5 and 7 to 10 flip one fragment
 * flag, copy it onto a meeting or recurrence field and push state to the view model; 11 to 16 and
 * the default open a dropdown list; 6 does nothing.
 */
package app.meeting.setup;

import android.util.Log;
import android.view.View;

public final class SetupClickListener implements View.OnClickListener {
    public final int index;
    public final SetupMeetingFragment fragment;
    public SetupClickListener(SetupMeetingFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }
    @Override
    public void onClick(View view) {
        SetupMeetingFragment fragment = this.fragment;
        switch (index) {
            case 0: {
                // Both date dialogs share one callback and tag, so the fragment is told which date
                // is being picked before the dialog opens; this listener sets the flag but never
                // clears it.
                fragment.pickingStartDate = true;
                DatePickerFragment datePicker = new DatePickerFragment();
                datePicker.dateSetListener = fragment;
                datePicker.show(fragment.getParentFragmentManager(), "date_picker");
                break;
            }
            case 1: {
                // No picking flag is set for the time picker; the fragment's time callback
                // receives the result directly.
                TimePickerDialogFragment timePicker = new TimePickerDialogFragment();
                timePicker.timeSetListener = fragment;
                timePicker.show(fragment.getParentFragmentManager(), "time_picker");
                break;
            }
            case 2: {
                fragment.pickingEndDate = true;
                DatePickerFragment datePicker = new DatePickerFragment();
                datePicker.dateSetListener = fragment;
                datePicker.show(fragment.getParentFragmentManager(), "date_picker");
                break;
            }
            case 3: {
                // Each toggle flips the fragment's flag first and then copies the new value, so
                // the flag and its meeting field agree after every click.
                fragment.allowJoinBeforeHost = !fragment.allowJoinBeforeHost;
                fragment.meeting.enableChat = fragment.allowJoinBeforeHost;
                fragment.pushStateToViewModel();
                break;
            }
            case 4: {
                fragment.muteOnEntry = !fragment.muteOnEntry;
                fragment.meeting.hostsCanEdit = fragment.muteOnEntry;
                fragment.pushStateToViewModel();
                break;
            }
            case 5: {
                fragment.autoRecordEnabled = !fragment.autoRecordEnabled;
                fragment.meeting.hideViewersList = fragment.autoRecordEnabled;
                fragment.pushStateToViewModel();
                break;
            }
            case 6: {
                break;
            }
            case 7: {
                fragment.waitingRoomEnabled = !fragment.waitingRoomEnabled;
                fragment.meeting.waitForHost = fragment.waitingRoomEnabled;
                fragment.pushStateToViewModel();
                break;
            }
            case 8: {
                fragment.registrationRequired = !fragment.registrationRequired;
                // Unlike its neighbors, this toggle writes to the recurrence rather than the
                // meeting.
                fragment.recurrence.registrationRequired = fragment.registrationRequired;
                fragment.pushStateToViewModel();
                break;
            }
            case 9: {
                fragment.captchaEnabled = !fragment.captchaEnabled;
                fragment.meeting.recordEnabled = fragment.captchaEnabled;
                fragment.pushStateToViewModel();
                break;
            }
            case 10: {
                fragment.hostVideoEnabled = !fragment.hostVideoEnabled;
                fragment.meeting.passwordRequired = fragment.hostVideoEnabled;
                fragment.pushStateToViewModel();
                break;
            }
            case 11: {
                // Opening the list is all these cases do; nothing on the meeting changes until an
                // item is chosen.
                Log.d("SetupMeetingFragment", "Time zone clicked");
                fragment.timeZoneInput.showDropDown();
                break;
            }
            case 12: {
                fragment.durationInput.showDropDown();
                break;
            }
            case 13: {
                fragment.repeatFrequencyInput.showDropDown();
                break;
            }
            case 14: {
                fragment.firstAlertInput.showDropDown();
                break;
            }
            case 15: {
                fragment.secondAlertInput.showDropDown();
                break;
            }
            case 16: {
                fragment.monthlyPatternInput.showDropDown();
                break;
            }
            // Every index above 16 lands here and opens the ends dropdown.
            default: {
                fragment.endsInput.showDropDown();
                break;
            }
        }
    }
}
