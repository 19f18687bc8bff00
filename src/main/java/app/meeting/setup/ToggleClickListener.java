/*
 * Toggles one weekday of the recurrence when its circle is tapped, with index 0 for Sunday through
 * 5 for Friday and any other index for Saturday. Each case swaps the day's image based on the
 * state before the flip, then flips the recurrence flag and pushes state to the view model. The
 * image is never read back, so it matches the flag only as long as it matched when the screen was
 * built.
 */
package app.meeting.setup;

import android.view.View;

import com.lanralin.snapmobileandroid.R;

public final class ToggleClickListener implements View.OnClickListener {
    public final int index;
    public final SetupMeetingFragment fragment;
    public ToggleClickListener(SetupMeetingFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }
    @Override
    public void onClick(View view) {
        SetupMeetingFragment fragment = this.fragment;
        switch (index) {
            case 0:
                // The image follows the old value: a day that was on gets white_bullet and one
                // that was off gets action_purple, which matches the state after the flip.
                if (fragment.recurrence.sunday) {
                    fragment.sundayAvatar.setImageResource(R.drawable.white_bullet);
                } else {
                    fragment.sundayAvatar.setImageResource(R.drawable.action_purple);
                }
                // The flip must come after the image change; with the same condition checked after
                // flipping, the image would show the opposite of the new state.
                fragment.recurrence.sunday = !fragment.recurrence.sunday;
                // State is pushed after every tap, so the view model sees each weekday change at
                // once.
                fragment.pushStateToViewModel();
                break;
            case 1:
                if (fragment.recurrence.monday) {
                    fragment.mondayAvatar.setImageResource(R.drawable.white_bullet);
                } else {
                    fragment.mondayAvatar.setImageResource(R.drawable.action_purple);
                }
                fragment.recurrence.monday = !fragment.recurrence.monday;
                fragment.pushStateToViewModel();
                break;
            case 2:
                if (fragment.recurrence.tuesday) {
                    fragment.tuesdayAvatar.setImageResource(R.drawable.white_bullet);
                } else {
                    fragment.tuesdayAvatar.setImageResource(R.drawable.action_purple);
                }
                fragment.recurrence.tuesday = !fragment.recurrence.tuesday;
                fragment.pushStateToViewModel();
                break;
            case 3:
                if (fragment.recurrence.wednesday) {
                    fragment.wednesdayAvatar.setImageResource(R.drawable.white_bullet);
                } else {
                    fragment.wednesdayAvatar.setImageResource(R.drawable.action_purple);
                }
                fragment.recurrence.wednesday = !fragment.recurrence.wednesday;
                fragment.pushStateToViewModel();
                break;
            case 4:
                if (fragment.recurrence.thursday) {
                    fragment.thursdayAvatar.setImageResource(R.drawable.white_bullet);
                } else {
                    fragment.thursdayAvatar.setImageResource(R.drawable.action_purple);
                }
                fragment.recurrence.thursday = !fragment.recurrence.thursday;
                fragment.pushStateToViewModel();
                break;
            case 5:
                if (fragment.recurrence.friday) {
                    fragment.fridayAvatar.setImageResource(R.drawable.white_bullet);
                } else {
                    fragment.fridayAvatar.setImageResource(R.drawable.action_purple);
                }
                fragment.recurrence.friday = !fragment.recurrence.friday;
                fragment.pushStateToViewModel();
                break;
            // Any index above 5 lands here, so Saturday is also the fallback day.
            default:
                if (fragment.recurrence.saturday) {
                    fragment.saturdayAvatar.setImageResource(R.drawable.white_bullet);
                } else {
                    fragment.saturdayAvatar.setImageResource(R.drawable.action_purple);
                }
                fragment.recurrence.saturday = !fragment.recurrence.saturday;
                fragment.pushStateToViewModel();
                break;
        }
    }
}
