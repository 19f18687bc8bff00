package com.lanralin.snapmobileandroid.video.fragments;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanralin.snapmobileandroid.R;

import org.linphone.LinphoneActivity;

import server.Phone;

/** The meeting tests' steps through the app's screens: the side menu's meetings, a meeting's details. */
public final class Meetings {
    private Meetings() {
    }

    /** From the signed-in start: the side menu's Meetings opens the list, which shows the named meeting. */
    public static ListView openList(Phone phone, String shown) {
        assertTrue(phone.until(() -> phone.current instanceof LinphoneActivity, 20000));
        phone.current.findViewById(R.id.menu_meetings).performClick();
        assertTrue(phone.until(() -> find(phone, shown) != null, 10000));
        return phone.current.findViewById(R.id.meetings_list);
    }

    /** Opens the list's row with that title, and waits for its details to show the attendees. */
    public static VideoMeetingDetailsFragment openDetails(Phone phone, String title, String attendee) {
        ListView list = openList(phone, title);
        View row = find(phone, title);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        assertTrue(phone.until(() -> VideoMeetingDetailsFragment.current != null && find(phone, attendee) != null, 10000));
        return VideoMeetingDetailsFragment.current;
    }

    /** The visible text view of the current screen that shows exactly this text. */
    public static TextView find(Phone phone, String text) {
        return find(phone.current.getWindow().getDecorView(), text);
    }

    public static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
