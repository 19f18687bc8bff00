/*
 * Shows one video meeting's details on a screen built from the VideoMeeting passed in the fragment
 * arguments. onCreate reads the meeting and attaches two MeetingDetailsObserver instances to an
 * activity-scoped MeetingRepository. onCreateView fills in the title, type, date, duration and
 * description, then asks the repository for attendees, and addAttendee appends attendee rows one
 * at a time. The description starts clamped to three lines, and refreshDescription expands it.
 * onResume adds owner-only toolbar items and publishes the instance in the static current field,
 * while onPause removes those items and clears the field, so the two callbacks must stay paired.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import app.util.CallIdMapper;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import app.callhistory.UserSession;

import addparticipants.DrawableLoadListener;

import app.ui.ActionClickListener;

import app.meeting.setup.MeetingDetailsObserver;

import app.logging.AppUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import meeting.Attendee;

import meeting.VideoMeeting;

import video.meetings.VideoMeetingsHelper;

import video.meetings.MeetingRepository;

import org.linphone.LinphoneActivity;
import com.lanralin.snapmobileandroid.R;

import com.google.android.material.transition.MaterialSharedAxis;

import androidx.lifecycle.ViewModelProvider;

public class VideoMeetingDetailsFragment extends Fragment {

    public VideoMeeting meeting;
    public TextView titleView;
    public TextView infoView;
    public TextView dateView;
    public TextView durationView;
    public TextView descriptionView;
    public boolean loaded = false;
    public LinearLayout attendeeContainer;
    public View separatorView;
    /**
     * Set to the resumed instance in onResume and reset to null in onPause, so it is non-null only
     * between those two callbacks.
     */
    public static VideoMeetingDetailsFragment current;
    public ImageView iconView;

    public MeetingRepository viewModel;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null and must hold a VideoMeeting under "meeting", or this
        // throws before any view exists.
        meeting = (VideoMeeting) getArguments().getSerializable("meeting");
        // Scoped to the activity, so every fragment of the same activity that asks for
        // MeetingRepository gets this same instance.
        viewModel = new ViewModelProvider(requireActivity()).get(MeetingRepository.class);
        ((VideoMeetingsHelper) viewModel.repository.source).deleteResult.observe(this, new MeetingDetailsObserver(this, 0));
        viewModel.repository.getLiveData().observe(this, new MeetingDetailsObserver(this, 1));

        // The boolean picks the direction, so entering slides forward and returning slides
        // backward along X.
        setEnterTransition(new MaterialSharedAxis(MaterialSharedAxis.X, true));
        setReturnTransition(new MaterialSharedAxis(MaterialSharedAxis.X, false));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_meeting_details, container, false);

        titleView = view.findViewById(R.id.title);
        infoView = view.findViewById(R.id.meeting_info);
        dateView = view.findViewById(R.id.date);
        durationView = view.findViewById(R.id.duration);
        descriptionView = view.findViewById(R.id.description);
        iconView = view.findViewById(R.id.bookmark_icon);
        // Expands the clamped description; the icon only becomes visible once the text is known to
        // reach three lines.
        iconView.setOnClickListener(v -> refreshDescription(this));
        // Joining goes through the preview, which opens the meeting.
        view.findViewById(R.id.meeting_join_button).setOnClickListener(v -> {
            Bundle args = new Bundle();
            // The meeting is passed on under the key "video_meeting", not the "meeting" key this
            // fragment reads.
            args.putSerializable("video_meeting", meeting);
            androidx.navigation.fragment.NavHostFragment.findNavController(this).navigate(R.id.joinMeetingPreviewFragment, args);
        });


        attendeeContainer = view.findViewById(R.id.attendee_container);
        separatorView = view.findViewById(R.id.attendee_list_separator);

        String name = meeting.getName();
        // An empty name falls back to the meeting type, with "presentation" shown as "Webinar"
        // before CallIdMapper.capitalize is applied.
        titleView.setText(name.equals("") ? CallIdMapper.capitalize(meeting.getType().equals("presentation") ? "Webinar" : meeting.getType()) : meeting.getName());

        // An attendeeCount of -1 or lower falls back to capacity, so attendeeCount -1, capacity 50
        // and type "presentation" give "50 · " followed by the capitalized "Webinar".
        infoView.setText(String.format("%s \u00B7 %s", meeting.attendeeCount > -1 ? meeting.attendeeCount : meeting.capacity, CallIdMapper.capitalize(meeting.getType().equals("presentation") ? "Webinar" : meeting.getType())));

        String dateString;
        // Meetings that have already ended get a relative "ago" label; all others get their start
        // date and time.
        if (meeting.getEndTime() < System.currentTimeMillis()) {
            long endTime = meeting.getEndTime();
            Context context = getContext();
            // This value is kept when the under-one-minute case or the error path runs with a null
            // context.
            dateString = "Just now";
            // Relative description of how long ago the meeting ended
            try {
                Date date = new Date(endTime);
                long elapsed = new Date().getTime() - date.getTime();
                // Minutes are taken modulo 60 after integer division and are only used while under
                // an hour; 90 minutes elapsed (5,400,000 ms) gives elapsedMinutes 30 and
                // elapsedHours 1.5, so the hour branch runs and truncates the count to 1.
                float elapsedMinutes = elapsed / 60000L % 60L;
                float elapsedHours = elapsed / 3.6E06F;
                float elapsedDays = elapsed / 8.64E07F;
                float elapsedWeeks = elapsed / 6.048E08F;
                if (elapsedHours < 1.0F && elapsedMinutes < 1.0F) {
                    if (context != null) {
                        dateString = context.getResources().getString(2131952221);
                    }
                } else if (elapsedHours < 1.0F) {
                    int count = (int) elapsedMinutes;
                    // A count of 1 uses the singular resource; any other count is prefixed to the
                    // plural resource, and each case has an English fallback when there is no
                    // context.
                    dateString = count == 1 ? (context != null ? context.getResources().getString(2131952505) : "1 minute ago")
                            : count + (context != null ? " " + context.getResources().getString(2131952946) : " minutes ago");
                } else if (elapsedHours < 24.0F) {
                    int count = (int) elapsedHours;
                    dateString = count == 1 ? (context != null ? context.getResources().getString(2131952504) : "1 hour ago")
                            : count + (context != null ? " " + context.getResources().getString(2131952945) : " hours ago");
                } else if (elapsedDays < 7.0F) {
                    int count = (int) elapsedDays;
                    // For example, 30 hours elapsed is 1.25 days, which truncates to 1 and takes
                    // the singular label.
                    dateString = count == 1 ? (context != null ? context.getResources().getString(2131952503) : "1 day ago")
                            : count + (context != null ? " " + context.getResources().getString(2131952944) : " days ago");
                } else if (elapsedWeeks < 5.0F) {
                    int count = (int) elapsedWeeks;
                    dateString = count == 1 ? (context != null ? context.getResources().getString(2131952506) : "1 week ago")
                            : count + (context != null ? " " + context.getResources().getString(2131952947) : " weeks ago");
                } else {
                    dateString = new SimpleDateFormat("MM/dd/yy").format(date);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (context != null) {
                    dateString = context.getResources().getString(2131952221);
                }
            }
        } else {
            // A startInstanceTime of 0 falls back to startTime, and the device time zone is used
            // so that day comparisons follow the local date.
            Calendar startCalendar = new Calendar.Builder().setInstant(meeting.startInstanceTime == 0 ? meeting.startTime : meeting.startInstanceTime).setTimeZone(TimeZone.getDefault()).build();

            Calendar currentCalendar = Calendar.getInstance();

            // Today means the same year, month and day of month in local time, not "within 24
            // hours".
            final boolean isToday = startCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR) && startCalendar.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH) && startCalendar.get(Calendar.DAY_OF_MONTH) == currentCalendar.get(Calendar.DAY_OF_MONTH);

            DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
            AppUtils.logDebugDetail("isToday", "Now: " + df.format(Date.from(currentCalendar.toInstant())) + ", " + df.format(Date.from(startCalendar.toInstant())));

            if (isToday) {
                dateString = getString(R.string.today_general) + ", " + formatTime(startCalendar);
            } else {
                df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
                AppUtils.logDebugDetail("isTomorrow", "Now: " + df.format(Date.from(currentCalendar.toInstant())) + ", " + df.format(Date.from(startCalendar.toInstant())));
                // Calendar.add handles month and year rollover, so the last day of a year advances
                // to the first day of the next before the comparison.
                currentCalendar.add(Calendar.DATE, 1);
                final boolean isTomorrow = startCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR) && startCalendar.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH) && startCalendar.get(Calendar.DAY_OF_MONTH) == currentCalendar.get(Calendar.DAY_OF_MONTH);
                if (isTomorrow) {
                    dateString = getString(R.string.tomorrow_general) + ", " + formatTime(startCalendar);
                } else {
                    String day = "";
                    // Later dates are spelled out as weekday, month, day and year "at" time, using
                    // localized weekday and month strings.
                    switch (startCalendar.get(Calendar.DAY_OF_WEEK)) {
                        case Calendar.SUNDAY:
                            day = getString(R.string.sunday);
                            break;
                        case Calendar.MONDAY:
                            day = getString(R.string.monday);
                            break;
                        case Calendar.TUESDAY:
                            day = getString(R.string.tuesday);
                            break;
                        case Calendar.WEDNESDAY:
                            day = getString(R.string.wednesday);
                            break;
                        case Calendar.THURSDAY:
                            day = getString(R.string.thursday);
                            break;
                        case Calendar.FRIDAY:
                            day = getString(R.string.friday);
                            break;
                        case Calendar.SATURDAY:
                            day = getString(R.string.saturday);
                            break;
                    }
                    day += ", ";
                    switch (startCalendar.get(Calendar.MONTH)) {
                        case Calendar.JANUARY:
                            day += getString(R.string.january);
                            break;
                        case Calendar.FEBRUARY:
                            day += getString(R.string.february);
                            break;
                        case Calendar.MARCH:
                            day += getString(R.string.march);
                            break;
                        case Calendar.APRIL:
                            day += getString(R.string.april);
                            break;
                        case Calendar.MAY:
                            day += getString(R.string.may);
                            break;
                        case Calendar.JUNE:
                            day += getString(R.string.june);
                            break;
                        case Calendar.JULY:
                            day += getString(R.string.july);
                            break;
                        case Calendar.AUGUST:
                            day += getString(R.string.august);
                            break;
                        case Calendar.SEPTEMBER:
                            day += getString(R.string.september);
                            break;
                        case Calendar.OCTOBER:
                            day += getString(R.string.october);
                            break;
                        case Calendar.NOVEMBER:
                            day += getString(R.string.november);
                            break;
                        case Calendar.DECEMBER:
                            day += getString(R.string.december);
                            break;
                    }
                    // Day of month and year are appended as plain numbers, not through a localized
                    // format.
                    day += " " + startCalendar.get(Calendar.DAY_OF_MONTH) + ", " + startCalendar.get(Calendar.YEAR);
                    dateString = day + " " + getString(R.string.at_general) + " " + formatTime(startCalendar);
                }
            }
        }

        dateView.setText(dateString);
        // For example, 135 minutes gives "2 hours, 15 minutes", 120 shows only hours, and 45 or 0
        // shows only minutes.
        int duration = meeting.durationMinutes;
        int hours = duration / 60;
        int minutes = duration % 60;
        String hoursString = hours + " " + getString(R.string.hours_general);
        String minutesString = minutes + " " + getString(R.string.minutes);
        durationView.setText(hours != 0 ? (minutes == 0 ? hoursString : hoursString + ", " + minutesString) : minutesString);

        descriptionView.setText(meeting.getDescription() == null || meeting.getDescription().equals("") ? getString(R.string.meeting_no_description) : meeting.getDescription());
        // Posting defers the check until the TextView has been laid out, because getLineCount
        // reports 0 before a layout exists; only then is the text clamped to three lines and the
        // expand icon shown.
        descriptionView.post(() -> {
            if (descriptionView.getLineCount() >= 3 && meeting.getDescription() != null && !meeting.getDescription().equals("")) {
                iconView.setVisibility(View.VISIBLE);
                descriptionView.setMaxLines(3);
            }
        });

        // With no description the whole section is hidden; the posted check above also skips this
        // case, so the icon stays hidden.
        if (meeting.getDescription() == null || meeting.getDescription().equals("")) {
            separatorView.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
        }

        // Requested last, after every view field above has been assigned.
        viewModel.repository.getAttendees(meeting);

        return view;
    }

    /**
     * Converts the 24-hour clock to 12-hour text with a lowercased localized am/pm suffix: hour 0
     * becomes "12 am", 12:00 stays "12 pm", and 13:05 becomes "1:05 pm"; minutes under 10 are
     * zero-padded.
     */
    public final String formatTime(Calendar calendar) {
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        String time = hours == 0 ? "12" : hours <= 12 ? hours + "" : (hours - 12) + "";
        time += ":";
        time += minutes < 10 ? "0" + minutes : minutes + "";
        time += hours < 12 ? " " + getString(R.string.am).toLowerCase(Locale.getDefault()) : " " + getString(R.string.pm).toLowerCase(Locale.getDefault());
        return time;
    }

    /**
     * Hides the icon, removes the line limit, sets the full text again and applies 16 dp side and
     * 12 dp vertical margins; the cast requires the description's parent layout to be a
     * RelativeLayout.
     */
    public static void refreshDescription(VideoMeetingDetailsFragment fragment) {
        fragment.iconView.setVisibility(View.GONE);
        fragment.descriptionView.setMaxLines(Integer.MAX_VALUE);
        fragment.descriptionView.setText(fragment.meeting.getDescription());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragment.descriptionView.getLayoutParams();
        params.setMargins((int) fragment.dpToPx(16), (int) fragment.dpToPx(12), (int) fragment.dpToPx(16), (int) fragment.dpToPx(12));
        fragment.descriptionView.setLayoutParams(params);
    }

    public final void addAttendee(Attendee attendee) {
        try {
            // Inflated without attaching so the row can be filled in before addView; each call
            // appends one row, and this class never removes earlier ones.
            View view = getLayoutInflater().inflate(R.layout.video_meeting_attendee, attendeeContainer, false);
            String name = attendee.name;
            String email = attendee.email;
            String initials = attendee.initials;
            TextView nameView = view.findViewById(R.id.name);
            TextView textView = view.findViewById(R.id.thumbnail_text);
            TextView emailView = view.findViewById(R.id.email);
            CircleImageView roundImage = view.findViewById(R.id.thumbnail);
            nameView.setText(name);
            emailView.setText(email);
            textView.setText(initials);

            // Glide shows the grey placeholder until the gravatar loads, and the initials view is
            // handed to the load listener.
            Glide.with(requireContext()).load(attendee.gravatar).placeholder(R.drawable.grey_thumbnail).listener(new DrawableLoadListener(this, 8, textView)).into(roundImage);
            view.setOnClickListener(new ActionClickListener(this, 13, attendee));
            attendeeContainer.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onPause() {
        // The host activity must be a LinphoneActivity, or these casts throw.
        Toolbar toolbar = ((LinphoneActivity) requireActivity()).toolbar;
        if (toolbar != null) {
            toolbar.setNavigationIcon(null);
        }
        LinphoneActivity activity = (LinphoneActivity) requireActivity();
        Toolbar activityToolbar = activity.toolbar;
        if (activityToolbar != null) {
            // Removes the two items onResume may have added; inflateMenu appends items on every
            // call, so without this each resume would add another copy, and removing an absent id
            // does nothing.
            activityToolbar.getMenu().removeItem(2131362407);
            activity.toolbar.getMenu().removeItem(2131362320);
        }
        current = null;
        super.onPause();
    }

    @Override
    public final void onResume() {
        ((LinphoneActivity) requireActivity()).refreshToolbar();
        ((LinphoneActivity) requireActivity()).setToolbarTitle("");
        // Owner-only actions: the menu is inflated only when the meeting's user contains the
        // current subscriber user.
        if (meeting != null && meeting.user != null && meeting.user.contains(UserSession.getSubscriberUser())) {
            LinphoneActivity activity = (LinphoneActivity) requireActivity();
            if (activity.toolbar != null) {
                activity.toolbar.inflateMenu(2131689489);
                activity.toolbar.setOnMenuItemClickListener(item -> activity.onOptionsItemSelected(item));
                if (activity.toolbar.getMenu().size() > 0) {
                    // Menu item titles are prefixed with their icon
                    ImageSpan firstItemIcon = new ImageSpan(activity, 2131230876);
                    // The four spaces pad the title, and the ImageSpan set over the first
                    // character replaces one of them, so the icon sits before the text with a gap.
                    SpannableString firstItemTitle = new SpannableString("    " + activity.getResources().getString(2131952047));
                    firstItemTitle.setSpan(firstItemIcon, 0, 1, 0);
                    activity.toolbar.getMenu().findItem(2131362407).setTitle(firstItemTitle);
                    ImageSpan secondItemIcon = new ImageSpan(activity, 2131231053);
                    SpannableString secondItemTitle = new SpannableString("    " + activity.getResources().getString(2131951976));
                    secondItemTitle.setSpan(secondItemIcon, 0, 1, 0);
                    activity.toolbar.getMenu().findItem(2131362320).setTitle(secondItemTitle);
                }
            }
        }
        // Published only after the toolbar setup above, and cleared again in onPause.
        current = this;
        super.onResume();
    }

    public final float dpToPx(float dps) {
        // densityDpi / 160 is the scale factor, so 480 dpi gives 3.0 and 16 dp becomes 48 px;
        // callers cast the float result to int.
        return getResources().getDisplayMetrics().densityDpi / 160f * dps;
    }
}
