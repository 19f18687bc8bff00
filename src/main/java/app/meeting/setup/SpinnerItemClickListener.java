/*
 * Applies a picked dropdown item to the meeting being set up, with index choosing which dropdown.
 * Most cases write one meeting or recurrence field and push state to the view model; the frequency
 * case switches the recurrence screen instead, and the ends case shows or hides the end date card.
 */
package app.meeting.setup;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerItemClickListener implements AdapterView.OnItemClickListener {
    public final int index;
    public final SetupMeetingFragment fragment;
    public SpinnerItemClickListener(SetupMeetingFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SetupMeetingFragment fragment = this.fragment;
        switch (index) {
            case 0: {
                // The time zone is stored as the item's display text, not its position.
                fragment.meeting.timeZone = parent.getItemAtPosition(position).toString();
                fragment.pushStateToViewModel();
                break;
            }
            case 1: {
                // The raw list position is stored, so picking the fourth item sets durationMinutes
                // to 3.
                fragment.meeting.durationMinutes = position;
                fragment.pushStateToViewModel();
                break;
            }
            case 2: {
                // Positions 0 to 4 pick no recurrence, daily, weekly, monthly and yearly; any
                // other position falls back to no recurrence and reselects that position. This
                // case pushes no state itself.
                switch (position) {
                    case 0:
                        fragment.repeatFrequencyInput.setSelection(position);
                        fragment.showDoesNotRecurScreen();
                        break;
                    case 1:
                        fragment.showDailyRecurrenceScreen();
                        break;
                    case 2:
                        fragment.showWeeklyRecurrenceScreen();
                        break;
                    case 3:
                        fragment.showMonthlyRecurrenceScreen();
                        break;
                    case 4:
                        fragment.showYearlyRecurrenceScreen();
                        break;
                    default:
                        fragment.repeatFrequencyInput.setSelection(position);
                        fragment.showDoesNotRecurScreen();
                        break;
                }
                break;
            }
            case 3: {
                fragment.recurrence.monthlyMode = position;
                fragment.pushStateToViewModel();
                break;
            }
            case 4: {
                // Position 1 shows the end date card so a date can be picked; any other position
                // clears untilDate and hides the card. Only the clearing path pushes state right
                // away.
                if (position == 1) {
                    fragment.endDateCard.setVisibility(View.VISIBLE);
                } else {
                    fragment.recurrence.untilDate = null;
                    fragment.endDateCard.setVisibility(View.GONE);
                    fragment.pushStateToViewModel();
                }
                break;
            }
            case 5: {
                // Index 5 and the default share setAudioOrVideoShare and differ only in its
                // boolean argument.
                fragment.setAudioOrVideoShare(position, false);
                fragment.pushStateToViewModel();
                break;
            }
            default: {
                fragment.setAudioOrVideoShare(position, true);
                fragment.pushStateToViewModel();
                break;
            }
        }
    }
}
