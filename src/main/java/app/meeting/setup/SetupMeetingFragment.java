/*
 * Drives a form that creates or edits a scheduled meeting, sharing a VideoMeeting and a
 * RecurrenceRule through a MeetingRepository view model that belongs to the host activity.
 * onCreate takes the shared objects from the view model and, in edit mode, parses the meeting's
 * rrule text into a new RecurrenceRule. onCreateView binds the views and fills the dropdown
 * adapters, and onViewCreated attaches the listeners, then either fills the form from the meeting
 * or seeds defaults for today. The date and time callbacks and the show…RecurrenceScreen methods
 * change the recurrence, then call pushStateToViewModel so the view model keeps the same objects,
 * and onPause stores them again. Fields and helpers are public, and each listener object is built
 * with this fragment and an integer code.
 */
package app.meeting.setup;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.card.MaterialCardView;

import de.hdodenhof.circleimageview.CircleImageView;

import meeting.RecurrenceRule;
import meeting.VideoMeeting;
import androidx.core.content.ContextCompat;
import video.meetings.MeetingRepository;
import androidx.lifecycle.ViewModelProvider;
import com.lanralin.snapmobileandroid.R;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Fragment for setting up or editing a meeting.
 *
 * <p>The fragment provides UI for configuring:</p>
 * <ul>
 *   <li>Meeting name and description</li>
 *   <li>Scheduling settings (date, time, duration, timezone)</li>
 *   <li>Recurrence (DAILY, WEEKLY, MONTHLY, YEARLY)</li>
 *   <li>Meeting type (conference or not)</li>
 *   <li>Meeting options (checkboxes)</li>
 *   <li>Audio and video share permissions</li>
 * </ul>
 *
 * <p>State is shared through the {@link MeetingRepository} view model.</p>
 *
 * @see MeetingRepository
 */
public final class SetupMeetingFragment extends Fragment
        implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    // ==================== Constants ====================

    private static final String TAG = "SetupMeetingFragment";

    // ==================== Views ====================

    @Nullable public MaterialCardView dailyCard;

    /**
     * Together with dailyCard, this is given a SetupClickListener in onViewCreated, with code 1
     * (dailyCard gets code 0).
     */
    @Nullable public MaterialCardView monthlyCard;

    // Monthly options layout
    @Nullable public LinearLayout monthlyOptionsLayout;

    // Monthly pattern input
    @Nullable public AutoCompleteTextView monthlyPatternInput;

    // Root relative layout
    @Nullable public RelativeLayout rootLayout;

    // Recurrence options layout
    @Nullable public LinearLayout recurrenceOptionsLayout;

    // Recurrence title text
    @Nullable public TextView recurrenceTitleText;

    // Start date text
    @Nullable public TextView startDateText;

    // Start time text
    @Nullable public TextView startTimeText;

    // End date text
    @Nullable public TextView endDateText;

    // Interval spinner
    @Nullable public Spinner intervalSpinner;

    // Repeat options layout
    @Nullable public LinearLayout repeatOptionsLayout;

    // Weekdays layout
    @Nullable public LinearLayout weekdaysLayout;

    // End date card
    @Nullable public MaterialCardView endDateCard;

    // Meeting name input
    @Nullable public EditText nameInput;

    // Description input
    @Nullable public EditText descriptionInput;

    // Duration dropdown
    @Nullable public AutoCompleteTextView durationInput;

    // Time zone dropdown
    @Nullable public AutoCompleteTextView timeZoneInput;

    // Join before host checkbox
    @Nullable public CheckBox joinBeforeHostCheck;

    // Mute on entry checkbox
    @Nullable public CheckBox muteOnEntryCheck;

    // Host video checkbox
    @Nullable public CheckBox hostVideoCheck;

    // Auto record checkbox
    @Nullable public CheckBox autoRecordCheck;

    // Waiting room checkbox
    @Nullable public CheckBox waitingRoomCheck;

    // Registration checkbox
    @Nullable public CheckBox registrationCheck;

    // Repeat frequency dropdown
    @Nullable public AutoCompleteTextView repeatFrequencyInput;

    // Ends dropdown
    @Nullable public AutoCompleteTextView endsInput;

    // First alert input
    @Nullable public AutoCompleteTextView firstAlertInput;

    // Second alert input
    @Nullable public AutoCompleteTextView secondAlertInput;

    // Conference radio button
    @Nullable public RadioButton conferenceRadio;

    // Non-conference radio button
    @Nullable public RadioButton nonConferenceRadio;

    // Day avatar views (circle images)
    @Nullable public CircleImageView sundayAvatar;
    /**
     * The seven day avatars are bound in onViewCreated. In edit mode a selected weekday is shown
     * by giving its avatar the flat_circle_dark colour.
     */
    @Nullable public CircleImageView mondayAvatar;
    @Nullable public CircleImageView tuesdayAvatar;
    @Nullable public CircleImageView wednesdayAvatar;
    @Nullable public CircleImageView thursdayAvatar;
    @Nullable public CircleImageView fridayAvatar;
    @Nullable public CircleImageView saturdayAvatar;

    // ==================== Data ====================

    @Nullable public MeetingRepository viewModel;

    // Value object representing the meeting being created or edited
    @Nullable public VideoMeeting meeting;
    /**
     * The instance created here is replaced by the view model's calendar in onCreate, and onResume
     * creates a new one only if that value was null.
     */
    @Nullable public Calendar calendar = Calendar.getInstance();

    // Recurrence rule describing repeat behaviour
    @Nullable public RecurrenceRule recurrence;

    /**
     * These hold the options for the interval spinner, filled by buildNumberList in onCreate: 1 to
     * 365 for days, 1 to 48 for weeks and 1 to 12 for months. Spinner position p stands for an
     * interval of p + 1.
     */
    @Nullable public ArrayList<String> dayNumbers;
    @Nullable public ArrayList<String> weekNumbers;
    @Nullable public ArrayList<String> monthNumbers;

    // ==================== State Flags ====================

    public final boolean isQuickStart;
    /**
     * Both mode flags are fixed by the constructor and read in onCreate, onCreateView and
     * onViewCreated to choose between parsing, hiding rows and seeding defaults.
     */
    public final boolean isEditMode;

    /**
     * These mirror the option checkboxes. onViewCreated overwrites all six with values taken from
     * the meeting, so the initial values shown here do not reach the form.
     */
    public boolean allowJoinBeforeHost = true;
    public boolean muteOnEntry = true;
    public boolean hostVideoEnabled = false;
    public boolean autoRecordEnabled = false;
    public boolean registrationRequired = false;
    public boolean waitingRoomEnabled = false;

    public boolean captchaEnabled = false;

    // Start date picker state
    public boolean pickingStartDate = false;

    // End date picker state
    public boolean pickingEndDate = false;

    // ==================== Constructor ====================

    /**
     * Creates a new meeting setup fragment.
     *
     * @param isQuickStart true to launch in quick-start mode
     * @param isEditMode   true to edit an existing meeting
     */
    public SetupMeetingFragment(boolean isQuickStart, boolean isEditMode) {
        // The flags are final, so quick start and edit mode cannot change for this instance.
        this.isQuickStart = isQuickStart;
        this.isEditMode = isEditMode;
    }

    // ==================== Lifecycle Methods ====================

    /** {@inheritDoc} */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the provider is scoped to the activity, every fragment of that activity that
        // asks for MeetingRepository gets the same instance, and the form state outlives this
        // fragment's view.
        viewModel = (MeetingRepository) new ViewModelProvider(requireActivity()).get(MeetingRepository.class);
        // These are references to the view model's objects, not copies, so later edits to meeting
        // change the view model's meeting at once.
        meeting = viewModel.meeting;
        calendar = viewModel.calendar;

        if (isEditMode) {
            // An empty rrule means the meeting does not repeat, so the view model's rule is reused
            // as it is and no parsing is done.
            if (meeting.rrule.equals("")) {
                recurrence = viewModel.recurrence;
            }
            else {
                String input = viewModel.meeting.rrule;
                @SuppressLint("UseSparseArrays")
                Map<String, String> params = new HashMap<>();
                // Splitting on semicolons with optional spaces around them turns
                // "RRULE:FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE" into "RRULE:FREQ=WEEKLY",
                // "INTERVAL=2" and "BYDAY=MO,WE".
                String[] segments = input.split(" *; *");

                for (String segment : segments) {
                    if (segment.contains(":")) {
                        // A segment with a colon is split again, so "RRULE:FREQ=WEEKLY" gives the
                        // parts "RRULE" and "FREQ=WEEKLY", and each part becomes a key and value.
                        String[] additionalParams = segment.split(":");

                        for (String param : additionalParams) {
                            String[] keyValue = param.split(" *= *");

                            // A part without "=" is stored as its own value, so "RRULE" maps to
                            // "RRULE". A repeated key keeps the value that came last, because put
                            // replaces earlier entries.
                            if (keyValue.length > 1) {
                                params.put(keyValue[0], keyValue[1]);
                            } else {
                                params.put(keyValue[0], keyValue[0]);
                            }
                        }
                    } else {
                        // This branch handles segments without a colon in the same way. For
                        // example, "INTERVAL = 2" becomes key "INTERVAL" with value "2", because
                        // the regex also removes the spaces around "=".
                        String[] keyValue = segment.split(" *= *");

                        if (keyValue.length > 1) {
                            params.put(keyValue[0], keyValue[1]);
                        } else {
                            params.put(keyValue[0], keyValue[0]);
                        }
                    }
                }

                // A new rule replaces the view model's rule for this edit. It reaches the view
                // model through pushStateToViewModel or onPause.
                recurrence = new RecurrenceRule();

                // Set frequency
                if (params.containsKey("FREQ")) {
                    String freq = params.get("FREQ");
                    if (freq != null) {
                        switch (freq) {
                            // The frequency codes 0 (none) to 4 (yearly) are later used as
                            // positions in repeat_frequency_array and as the cases of the switch
                            // in onViewCreated. An unknown FREQ gives 0.
                            case "DAILY" -> recurrence.frequency = 1;
                            case "WEEKLY" -> recurrence.frequency = 2;
                            case "MONTHLY" -> {
                                recurrence.frequency = 3;
                                // Handle BYMONTHDAY or BYDAY for monthly recurrence
                                if (params.containsKey("BYMONTHDAY") && params.get("BYMONTHDAY") != null) {
                                    int dayOfMonth = Integer.parseInt(params.get("BYMONTHDAY"));
                                    recurrence.monthlyMode = 0;
                                    recurrence.dayOfMonth = dayOfMonth;
                                } else {
                                    if (params.containsKey("BYDAY")) {
                                        String byDay = params.get("BYDAY");
                                        // A week without a sign, as in "2TU", is read as "+2TU".
                                        if (Character.isDigit(byDay.charAt(0))) {
                                            // Adding the sign makes position 1 the week digit and
                                            // the text from position 2 the day code in both signed
                                            // and unsigned forms. For example, "2TU" becomes
                                            // "+2TU", which gives week 2 and day "TU".
                                            byDay = "+" + byDay;
                                        }
                                        // Only the one character after the sign is read as the
                                        // week. The sign itself is skipped and plays no part in
                                        // the result.
                                        int week = Integer.parseInt(byDay.substring(1, 2));
                                        String day = byDay.substring(2);
                                        // Day codes are mapped to Calendar numbering, where Sunday
                                        // is 1 and Saturday is 7. For example, "TU" gives 3, and
                                        // any code not listed, SU included, gives 1.
                                        int dayOfWeek = switch (day) {
                                            case "MO" -> 2;
                                            case "TU" -> 3;
                                            case "WE" -> 4;
                                            case "TH" -> 5;
                                            case "FR" -> 6;
                                            case "SA" -> 7;
                                            default -> 1;
                                        };
                                        recurrence.dayOfWeek = dayOfWeek;
                                        recurrence.weekOfMonth = week;
                                    }
                                    // monthlyMode 1 selects the ordinal-weekday pattern. It is set
                                    // even when BYDAY is absent, in which case dayOfWeek and
                                    // weekOfMonth keep the values RecurrenceRule starts with.
                                    recurrence.monthlyMode = 1;
                                }
                            }
                            case "YEARLY" -> recurrence.frequency = 4;
                            default -> recurrence.frequency = 0;
                        }
                    }
                }

                // Set interval
                if (params.containsKey("INTERVAL")) {
                    String interval = params.get("INTERVAL");
                    if (interval != null) {
                        // INTERVAL "2" gives interval 2, which onViewCreated shows as spinner
                        // position 1.
                        recurrence.interval = Integer.parseInt(interval);
                    }
                }

                // Set days of the week (for weekly recurrence)
                if (params.containsKey("BYDAY")) {
                    String byDay = params.get("BYDAY");
                    // Each comma-separated code sets its weekday flag. "MO,WE" sets monday and
                    // wednesday, and any code other than the six listed sets sunday. This block
                    // runs for every frequency that has BYDAY, the monthly one included.
                    String[] days = byDay.split(",");

                    for (String day : days) {
                        switch (day) {
                            case "MO" -> recurrence.monday = true;
                            case "TU" -> recurrence.tuesday = true;
                            case "WE" -> recurrence.wednesday = true;
                            case "TH" -> recurrence.thursday = true;
                            case "FR" -> recurrence.friday = true;
                            case "SA" -> recurrence.saturday = true;
                            default -> recurrence.sunday = true;
                        }
                    }
                }

                // Set until date (if available)
                if (params.containsKey("UNTIL")) {
                    String untilDate = params.get("UNTIL");
                    // Only the part before "T" is parsed, so an UNTIL value of eight digits
                    // followed by a T and a time keeps just the date. A value that does not fit
                    // yyyyMMdd throws DateTimeParseException.
                    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd", Locale.getDefault());
                    recurrence.untilDate = LocalDate.parse(untilDate.split("T")[0], formatter);
                }
            }
        } else {
            // A new meeting starts from whatever rule the view model already holds, so a form that
            // was left and reopened in the same activity keeps its recurrence.
            recurrence = viewModel.recurrence;
        }

        // Generate static lists of numbers for recurrence options
        dayNumbers = buildNumberList(365);
        weekNumbers = buildNumberList(48);
        monthNumbers = buildNumberList(12);
    }

    /**
     * {@inheritDoc}
     *
     * <p>Inflates the layout, binds the views and sets up the dropdowns. In quick start
     * mode some rows are hidden.</p>
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_setup_meeting, container, false);

        // Initialize and assign views
        rootLayout = rootView.findViewById(R.id.rootLayout);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardPaddingListener(this, rootView, 0));

        recurrenceOptionsLayout = rootView.findViewById(R.id.recurrenceOptionsLayout);
        // SetupClickListener codes are spread over this method and onViewCreated. In this file, 0
        // to 10 go to the cards and checkboxes and 11 to 17 go to the dropdowns, and each code
        // appears once.
        recurrenceOptionsLayout.setOnClickListener(new SetupClickListener(this, 6));

        recurrenceTitleText = rootView.findViewById(R.id.recurrenceTitle);

        weekdaysLayout = rootView.findViewById(R.id.weekdaysLayout);

        nameInput = rootView.findViewById(R.id.nameInput);
        descriptionInput = rootView.findViewById(R.id.descriptionInput);

        // row1, row3 and row6 are kept as locals only so that quick start can hide them.
        LinearLayout row1 = rootView.findViewById(R.id.row1);

        dailyCard = rootView.findViewById(R.id.dailyCard);

        monthlyCard = rootView.findViewById(R.id.monthlyCard);

        startDateText = rootView.findViewById(R.id.startDateText);
        // The onSurface colour at 0.87 alpha is the styling applied again each time a start or end
        // date or time is written into these texts.
        startDateText.setTextColor(ContextCompat.getColor(requireContext(), R.color.onSurface));
        startDateText.setAlpha(0.87f);

        startTimeText = rootView.findViewById(R.id.startTimeText);
        startTimeText.setTextColor(ContextCompat.getColor(requireContext(), R.color.onSurface));
        startTimeText.setAlpha(0.87f);

        timeZoneInput = rootView.findViewById(R.id.timeZone);

        LinearLayout row3 = rootView.findViewById(R.id.row3);

        durationInput = rootView.findViewById(R.id.duration);

        repeatFrequencyInput = rootView.findViewById(R.id.repeatFrequency);

        LinearLayout row6 = rootView.findViewById(R.id.row6);

        monthlyPatternInput = rootView.findViewById(R.id.monthlyPattern);
        monthlyOptionsLayout = rootView.findViewById(R.id.monthlyOptionsLayout);

        endDateText = rootView.findViewById(R.id.endDateText);

        intervalSpinner = rootView.findViewById(R.id.interval);

        repeatOptionsLayout = rootView.findViewById(R.id.repeatOptionsLayout);

        endsInput = rootView.findViewById(R.id.endsInput);

        endDateCard = rootView.findViewById(R.id.endDateCard);

        conferenceRadio = rootView.findViewById(R.id.conferenceRadio);

        nonConferenceRadio = rootView.findViewById(R.id.nonConferenceRadio);

        firstAlertInput = rootView.findViewById(R.id.alert1);

        secondAlertInput = rootView.findViewById(R.id.alert2);

        // Quick Start UI adjustments (hiding fields)
        if (isQuickStart) {
            // The hidden rows still get adapters, listeners and default values below, so the
            // meeting and the rule are filled the same way in quick start.
            row1.setVisibility(View.GONE);
            row3.setVisibility(View.GONE);
            row6.setVisibility(View.GONE);
        }
        // Initialize timezone adapter
        List<String> timezones = new ArrayList<>(Arrays.asList(TimeZone.getAvailableIDs()));
        ArrayAdapter<String> timezonesAdapter = new ArrayAdapter<>(requireContext(), R.layout.custom_spinner_item, timezones);
        timeZoneInput.setAdapter(timezonesAdapter);

        // Initialize duration dropdown
        ArrayAdapter<String> durationAdapter = new ArrayAdapter<>(
                requireContext(),
                R.layout.custom_spinner_item,
                getResources().getStringArray(R.array.durations_array)
        );
        durationInput.setAdapter(durationAdapter);

        // Initialize repeat frequency dropdown
        ArrayAdapter<String> repeatFrequencyAdapter = new ArrayAdapter<>(
                requireContext(),
                R.layout.custom_spinner_item,
                getResources().getStringArray(R.array.repeat_frequency_array)
        );
        repeatFrequencyInput.setAdapter(repeatFrequencyAdapter);

        // The first monthly options come from today. For example, on the 17th, a Tuesday,
        // DAY_OF_WEEK_IN_MONTH is 3 and the options read "On the 17th" and "On the third Tuesday".
        String[] monthlyPatternOptions = {
                dayOfMonthText(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)),
                ordinalWeekdayText(Calendar.getInstance().get(Calendar.DAY_OF_WEEK_IN_MONTH), Calendar.getInstance().get(Calendar.DAY_OF_WEEK))
        };

        ArrayAdapter<String> monthlyPatternAdapter = new ArrayAdapter<>(
                requireContext(),
                R.layout.custom_spinner_item,
                monthlyPatternOptions
        );
        monthlyPatternInput.setAdapter(monthlyPatternAdapter);

        // Initialize ends dropdown
        ArrayAdapter<String> endsAdapter = new ArrayAdapter<>(
                requireContext(),
                R.layout.custom_spinner_item,
                getResources().getStringArray(R.array.ends_array)
        );
        endsAdapter.setDropDownViewResource(R.layout.custom_spinner_item);
        endsInput.setAdapter(endsAdapter);

        // Initialize alerts dropdown
        ArrayAdapter<String> alertsAdapter = new ArrayAdapter<>(
                requireContext(),
                R.layout.custom_spinner_item,
                getResources().getStringArray(R.array.alerts_array)
        );
        // One adapter instance serves both alert dropdowns.
        firstAlertInput.setAdapter(alertsAdapter);
        secondAlertInput.setAdapter(alertsAdapter);

        // Set up click listeners to handle item selection
        timeZoneInput.setOnClickListener(new SetupClickListener(this, 11));
        // Codes 11 to 17 continue the SetupClickListener numbering: 11 time zone, 12 duration, 13
        // repeat frequency, 14 and 15 the first and second alert, 16 monthly pattern and 17 ends.
        durationInput.setOnClickListener(new SetupClickListener(this, 12));
        repeatFrequencyInput.setOnClickListener(new SetupClickListener(this, 13));

        firstAlertInput.setOnClickListener(new SetupClickListener(this, 14));
        secondAlertInput.setOnClickListener(new SetupClickListener(this, 15));

        monthlyPatternInput.setOnClickListener(new SetupClickListener(this, 16));

        endsInput.setOnClickListener(new SetupClickListener(this, 17));

        return rootView;
    }

    /**
     * {@inheritDoc}
     *
     * <p>Sets up listeners for all interactive views (checkboxes, day toggles,
     * spinners, cards) and applies the initial state based on the current mode.</p>
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Configure listeners for initial setup
        nameInput.addTextChangedListener(new TrimmedTextWatcher(this, 0));
        // Code 0 goes with the name input and code 1 with the description input.
        descriptionInput.addTextChangedListener(new TrimmedTextWatcher(this, 1));

        // SpinnerItemClickListener codes 0 to 6 identify the dropdown that reported the selection.
        timeZoneInput.setOnItemClickListener(new SpinnerItemClickListener(this, 0));
        // Code 1 is duration, 2 repeat frequency and 3 monthly pattern. The ends dropdown and the
        // two alerts get 4 to 6 further down.
        durationInput.setOnItemClickListener(new SpinnerItemClickListener(this, 1));
        repeatFrequencyInput.setOnItemClickListener(new SpinnerItemClickListener(this, 2));
        monthlyPatternInput.setOnItemClickListener(new SpinnerItemClickListener(this, 3));

        // Day-of-the-week toggle layouts
        RelativeLayout sundayLayout = view.findViewById(R.id.sundayLayout);
        // The layouts are local because only their click listeners are needed. The avatars inside
        // them are kept in fields so their images can be changed.
        RelativeLayout mondayLayout = view.findViewById(R.id.mondayLayout);
        RelativeLayout tuesdayLayout = view.findViewById(R.id.tuesdayLayout);
        RelativeLayout wednesdayLayout = view.findViewById(R.id.wednesdayLayout);
        RelativeLayout thursdayLayout = view.findViewById(R.id.thursdayLayout);
        RelativeLayout fridayLayout = view.findViewById(R.id.fridayLayout);
        RelativeLayout saturdayLayout = view.findViewById(R.id.saturdayLayout);

        // Day-of-the-week avatar (CircleImageView) elements
        sundayAvatar = view.findViewById(R.id.sunday);
        mondayAvatar = view.findViewById(R.id.monday);
        tuesdayAvatar = view.findViewById(R.id.tuesday);
        wednesdayAvatar = view.findViewById(R.id.wednesday);
        thursdayAvatar = view.findViewById(R.id.thursday);
        fridayAvatar = view.findViewById(R.id.friday);
        saturdayAvatar = view.findViewById(R.id.saturday);

        // Click listeners for toggling calendar days
        sundayLayout.setOnClickListener(new ToggleClickListener(this, 0));
        // ToggleClickListener codes run from 0 for Sunday to 6 for Saturday. This is one less than
        // the Calendar numbering from 1 to 7 used in recurrence.dayOfWeek.
        mondayLayout.setOnClickListener(new ToggleClickListener(this, 1));
        tuesdayLayout.setOnClickListener(new ToggleClickListener(this, 2));
        wednesdayLayout.setOnClickListener(new ToggleClickListener(this, 3));
        thursdayLayout.setOnClickListener(new ToggleClickListener(this, 4));
        fridayLayout.setOnClickListener(new ToggleClickListener(this, 5));
        saturdayLayout.setOnClickListener(new ToggleClickListener(this, 6));

        endsInput.setOnItemClickListener(new SpinnerItemClickListener(this, 4));

        // Code 2 on the end date card and codes 3 to 10 on the checkboxes below complete the
        // SetupClickListener numbering that begins in onCreateView.
        dailyCard.setOnClickListener(new SetupClickListener(this, 0));
        monthlyCard.setOnClickListener(new SetupClickListener(this, 1));
        endDateCard.setOnClickListener(
                new SetupClickListener(this, 2));

        // These are checked-change listeners. Unlike the click listeners on the checkboxes, they
        // run when setChecked changes a radio button later in this method.
        conferenceRadio.setOnCheckedChangeListener(new PresentationToggleListener(this, 0));
        nonConferenceRadio.setOnCheckedChangeListener(new PresentationToggleListener(this, 1));

        secondAlertInput.setOnItemClickListener(new SpinnerItemClickListener(this, 5));
        // Code 5 goes to the second alert and 6 to the first, the opposite of the order used for
        // their click listeners.
        firstAlertInput.setOnItemClickListener(new SpinnerItemClickListener(this, 6));

        // Checkboxes
        joinBeforeHostCheck = view.findViewById(R.id.joinBeforeCheck);
        // This is a click listener, so it runs only when the user taps the box. The setChecked
        // calls further down change the box without calling it.
        joinBeforeHostCheck.setOnClickListener(
                new SetupClickListener(this, 3));

        muteOnEntryCheck = view.findViewById(R.id.muteCheck);
        muteOnEntryCheck.setOnClickListener(
                new SetupClickListener(this, 4));

        autoRecordCheck = view.findViewById(R.id.recordingCheck);
        autoRecordCheck.setOnClickListener(
                new SetupClickListener(this, 5));

        waitingRoomCheck = view.findViewById(R.id.waitingRoomCheck);
        waitingRoomCheck.setOnClickListener(
                new SetupClickListener(this, 7));

        registrationCheck = view.findViewById(R.id.requireRegistrationCheck);
        registrationCheck.setOnClickListener(
                new SetupClickListener(this, 8));

        ((CheckBox) view.findViewById(R.id.captchaCheck)).setOnClickListener(
                new SetupClickListener(this, 9));

        hostVideoCheck = view.findViewById(R.id.hostVideoCheck);
        hostVideoCheck.setOnClickListener(
                new SetupClickListener(this,10));

        // Edit mode setup
        if (isEditMode) {
            // When the meeting is null in edit mode, the form keeps the adapters from onCreateView
            // and no defaults are applied.
            if (meeting != null) {
                // Populate the fields from the meeting being edited
                nameInput.setText(meeting.getName());
                descriptionInput.setText(meeting.getDescription());

                // Parse the "yyyy-MM-dd HH:mm:ss" start time
                LocalDateTime startDateTime = LocalDateTime.parse(
                        meeting.startLocal,
                        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                );

                // The start date and time are stored in the rule as separate LocalDate and
                // LocalTime values. A startLocal of another shape throws DateTimeParseException
                // here.
                recurrence.startDate = startDateTime.toLocalDate();
                recurrence.startTime = startDateTime.toLocalTime();

                // Define formatters for output (with locale applied)
                DateTimeFormatter timeFormatter = DateTimeFormatter
                        .ofLocalizedTime(FormatStyle.SHORT)
                        .withLocale(Locale.getDefault());

                DateTimeFormatter dateFormatter = DateTimeFormatter
                        .ofLocalizedDate(FormatStyle.SHORT)
                        .withLocale(Locale.getDefault());

                // Set startTimeText and startDateText with localized formatted date/time
                if (startTimeText != null) {
                    startTimeText.setTextColor(ContextCompat.getColor(requireContext(), R.color.onSurface));
                    startTimeText.setAlpha(0.87f);

                    // The shown text uses the locale's SHORT style. For example, 14:30 shows as
                    // "2:30 PM" in a US English locale.
                    startTimeText.setText(startDateTime.toLocalTime().format(timeFormatter));
                }

                if (startDateText != null) {
                    startDateText.setTextColor(ContextCompat.getColor(requireContext(), R.color.onSurface));
                    startDateText.setAlpha(0.87f);

                    startDateText.setText(startDateTime.toLocalDate().format(dateFormatter));
                }

                // Populate time zone
                timeZoneInput.setText(meeting.getTimeZone());
                List<String> timeZonesList = new ArrayList<>(Arrays.asList(TimeZone.getAvailableIDs()));
                ArrayAdapter<String> timeZones = new ArrayAdapter<>(requireContext(), R.layout.custom_spinner_item, timeZonesList);
                timeZoneInput.setAdapter(timeZones);

                // Populate durations
                String[] durations = getResources().getStringArray(R.array.durations_array);
                // Durations up to 60 minutes map in 15-minute steps and longer ones in 30-minute
                // steps. 15 gives 0, 60 gives 3, 90 gives 4 and 120 gives 5. Values under 15 give
                // -1, so this needs at least 15 minutes.
                int index = meeting.durationMinutes < 61
                        ? meeting.durationMinutes / 15 - 1  // Divide by 15 to get the index
                        : meeting.durationMinutes / 30 + 1; // Divide by 30 to get the index

                // From here on, durationMinutes holds a position in durations_array rather than
                // minutes, just as the default path below stores 3.
                meeting.durationMinutes = index;
                durationInput.setText(durations[index], false);

                // Populate recurrence
                if (!meeting.rrule.isEmpty()) {
                    // recurrence.frequency, from 0 to 4, is used directly as a position in
                    // repeat_frequency_array.
                    repeatFrequencyInput.setText(getResources().getStringArray(R.array.repeat_frequency_array)[recurrence.frequency]);
                    ArrayAdapter<String> repeatFrequencyAdapter = new ArrayAdapter<>(
                            requireContext(),
                            R.layout.custom_spinner_item,
                            getResources().getStringArray(R.array.repeat_frequency_array)
                    );

                    repeatFrequencyInput.setAdapter(repeatFrequencyAdapter);

                    // Each show…RecurrenceScreen call sets the frequency again, swaps the interval
                    // spinner's adapter and pushes the state to the view model.
                    switch (recurrence.frequency) {
                        case 1:
                            showDailyRecurrenceScreen();
                            break;
                        case 2:
                            showWeeklyRecurrenceScreen();

                            if (recurrence.monday && mondayAvatar != null) {
                                mondayAvatar.setImageResource(R.color.flat_circle_dark);
                            }
                            if (recurrence.tuesday && tuesdayAvatar != null) {
                                tuesdayAvatar.setImageResource(R.color.flat_circle_dark);
                            }
                            if (recurrence.wednesday && wednesdayAvatar != null) {
                                wednesdayAvatar.setImageResource(R.color.flat_circle_dark);
                            }
                            if (recurrence.thursday && thursdayAvatar != null) {
                                thursdayAvatar.setImageResource(R.color.flat_circle_dark);
                            }
                            if (recurrence.friday && fridayAvatar != null) {
                                fridayAvatar.setImageResource(R.color.flat_circle_dark);
                            }
                            if (recurrence.saturday && saturdayAvatar != null) {
                                saturdayAvatar.setImageResource(R.color.flat_circle_dark);
                            }
                            if (recurrence.sunday && sundayAvatar != null) {
                                sundayAvatar.setImageResource(R.color.flat_circle_dark);
                            }
                            break;
                        case 3:
                            showMonthlyRecurrenceScreen();

                            // Populate the monthly recurrence pattern
                            String[] opt = {
                                    dayOfMonthText(recurrence.dayOfMonth),
                                    ordinalWeekdayText(recurrence.weekOfMonth, recurrence.dayOfWeek)
                            };

                            ArrayAdapter<String> monthlyPatternAdapter = new ArrayAdapter<>(
                                    requireContext(),
                                    R.layout.custom_spinner_item,
                                    opt
                            );
                            monthlyPatternInput.setAdapter(monthlyPatternAdapter);

                            // monthlyMode 0 shows the day-of-month text and any other value shows
                            // the ordinal weekday. For example, weekOfMonth 2 with dayOfWeek 3
                            // gives "On the second Tuesday".
                            if (recurrence.monthlyMode == 0) {
                                monthlyPatternInput.setText(dayOfMonthText(recurrence.dayOfMonth));
                            }
                            else {
                                monthlyPatternInput.setText(ordinalWeekdayText(recurrence.weekOfMonth, recurrence.dayOfWeek));
                            }
                            break;
                        case 4:
                            showYearlyRecurrenceScreen();
                            break;
                        default:
                            showDoesNotRecurScreen();
                    }

                    // This must come after the screen switch, because setting a new adapter resets
                    // the spinner to position 0. An interval of 3 selects position 2, whose label
                    // is "3".
                    intervalSpinner.setSelection(recurrence.interval - 1);

                    // Show the end date when the recurrence has one
                    if (recurrence.untilDate != null && !recurrence.untilDate.format(recurrence.isoDateFormatter).equals("")) {
                        // Position 1 of ends_array is shown whenever the rule carries an end date,
                        // and the end date card is made visible to show it.
                        endsInput.setText(getResources().getStringArray(R.array.ends_array)[1]);
                        ArrayAdapter<String> endsAdapter = new ArrayAdapter<>(
                                requireContext(),
                                R.layout.custom_spinner_item,
                                getResources().getStringArray(R.array.ends_array)
                        );
                        endsAdapter.setDropDownViewResource(R.layout.custom_spinner_item);

                        endsInput.setAdapter(endsAdapter);

                        endDateCard.setVisibility(View.VISIBLE);

                        LocalDate recurrenceEndDate = recurrence.untilDate;

                        DateTimeFormatter endDateFormatter = DateTimeFormatter
                                .ofLocalizedDate(FormatStyle.SHORT)
                                .withLocale(Locale.getDefault());

                        // Set endDateText with localized date
                        if (endDateText != null) {
                            endDateText.setTextColor(ContextCompat.getColor(requireContext(), R.color.onSurface));
                            endDateText.setAlpha(0.87f);

                            endDateText.setText(recurrenceEndDate.format(endDateFormatter));
                        }
                    }
                }

                // Any type other than "conference" checks the non-conference button. Both calls
                // can fire the PresentationToggleListener attached above when they change the
                // state.
                if (meeting.getType().equals("conference")) {
                    conferenceRadio.setChecked(true);
                    nonConferenceRadio.setChecked(false);
                } else {
                    conferenceRadio.setChecked(false);
                    nonConferenceRadio.setChecked(true);
                }

                // A null share counts as "everyone". Passing the value through audienceIndex and
                // setAudioOrVideoShare writes it back in normalised form, so any unknown text
                // becomes "everyone".
                setAudioOrVideoShare(audienceIndex(meeting.audioShare != null ? meeting.audioShare : "everyone"), true);
                setAudioOrVideoShare(audienceIndex(meeting.videoShare != null ? meeting.videoShare : "everyone"), false);

                // Each flag is copied from the meeting field on the right and then pushed into its
                // checkbox by hand, since setChecked does not run the click listeners.
                allowJoinBeforeHost = meeting.enableChat;
                joinBeforeHostCheck.setChecked(allowJoinBeforeHost);

                muteOnEntry = meeting.hostsCanEdit;
                muteOnEntryCheck.setChecked(muteOnEntry);

                autoRecordEnabled = meeting.hideViewersList;
                autoRecordCheck.setChecked(autoRecordEnabled);

                waitingRoomEnabled = meeting.waitForHost;
                waitingRoomCheck.setChecked(waitingRoomEnabled);

                registrationRequired = meeting.passwordRequired;
                registrationCheck.setChecked(registrationRequired);

                hostVideoEnabled = meeting.passwordRequired;
                hostVideoCheck.setChecked(hostVideoEnabled);

                // The view model is given the rule after startDate, startTime and the shares have
                // been changed.
                pushStateToViewModel();
            }
        } else {
            // Default configuration
            DateTimeFormatter dateFormatter = DateTimeFormatter
                    .ofLocalizedDate(FormatStyle.SHORT)
                    .withLocale(Locale.getDefault());

            // LocalDate.now uses the device's default time zone.
            LocalDate today = LocalDate.now();

            if (recurrence != null) {
                recurrence.startDate = today;
            }

            // The state is pushed once after the start date is set and again after the start time,
            // so the view model holds both.
            pushStateToViewModel();

            startDateText.setText(today.format(dateFormatter));

            DateTimeFormatter timeFormatter = DateTimeFormatter
                    .ofPattern("h:mm a", Locale.getDefault());

            // Start on the hour, one hour ahead in quick start mode
            LocalTime startTime = LocalTime.now().plusHours(isQuickStart ? 1 : 0).truncatedTo(ChronoUnit.HOURS);

            // For example, at 14:37 the start becomes 15:00 in quick start and 14:00 otherwise.
            // LocalTime wraps past midnight, so 23:20 in quick start gives 00:00 on the same start
            // date.
            recurrence.startTime = startTime;

            pushStateToViewModel();

            // The default start time uses the fixed "h:mm a" pattern, while edits and picker
            // results use the locale's SHORT time style.
            startTimeText.setText(startTime.format(timeFormatter));

            durationInput.setText(getResources().getStringArray(R.array.durations_array)[3], false); // Initially set to 1h
            // Position 3 is the one-hour entry, matching the edit path, where 60 minutes also
            // gives position 3.
            meeting.durationMinutes = 3;

            // The day-of-month text matches monthlyMode 0, which showMonthlyRecurrenceScreen
            // selects when no mode has been chosen.
            monthlyPatternInput.setText(dayOfMonthText(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));

            // Defaults for the checkboxes come from the meeting held in the view model, not from
            // the initial values of the fields.
            allowJoinBeforeHost = meeting.enableChat;
            joinBeforeHostCheck.setChecked(allowJoinBeforeHost);

            muteOnEntry = meeting.hostsCanEdit;
            muteOnEntryCheck.setChecked(muteOnEntry);

            autoRecordEnabled = meeting.hideViewersList;
            autoRecordCheck.setChecked(autoRecordEnabled);

            waitingRoomEnabled = meeting.waitForHost;
            waitingRoomCheck.setChecked(waitingRoomEnabled);

            registrationRequired = meeting.passwordRequired;
            registrationCheck.setChecked(registrationRequired);

            hostVideoEnabled = meeting.passwordRequired;
            hostVideoCheck.setChecked(hostVideoEnabled);
        }
    }

    /** {@inheritDoc} */
    // Called when the fragment is about to stop (e.g., when another fragment is pushed on top)
    @Override
    public void onPause() {
        // Unlike pushStateToViewModel, this also stores the calendar. viewModel is null only if
        // onCreate has not run.
        if (viewModel != null) { // Save current state when paused
            viewModel.meeting = meeting;
            viewModel.calendar = calendar;
            viewModel.recurrence = recurrence;
        }

        super.onPause();
    }

    /** {@inheritDoc} */
    // Called when the fragment is about to start again (e.g., after it was hidden)
    @Override
    public void onResume() {
        super.onResume();

        // Push the current state to the view model when resuming
        if (calendar == null) {
            // If the view model gave a null calendar, a new one for the current time is made, and
            // the state is not pushed on that resume.
            calendar = Calendar.getInstance(); // Default to current time if calendar is not set
        }
        else {
            // The state is pushed again on return, so the view model points at this fragment's
            // meeting and rule.
            pushStateToViewModel();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // Update the calendar instance with selected date (both use zero-based months)
        calendar.set(Calendar.YEAR, year);
        // The calendar is updated for both start and end picks, so it holds the most recently
        // picked date whichever it was.
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        DateTimeFormatter formatter = DateTimeFormatter
                .ofLocalizedDate(FormatStyle.SHORT)
                .withLocale(Locale.getDefault());

        // Retrieve the selected LocalDate
        LocalDate selectedDate = LocalDate.of(year, month + 1, dayOfMonth);

        // The start date text is restyled even when the end date is being picked.
        startDateText.setTextColor(ContextCompat.getColor(requireContext(), R.color.onSurface));
        startDateText.setAlpha(0.87f);

        // Determine whether the start date or the end date is being set
        if (pickingStartDate) {
            // The flags are set before a picker opens and cleared here after use. If both are set,
            // the start date wins. If neither is set, only the calendar and the text colour
            // change.
            startDateText.setText(selectedDate.format(formatter));
            pickingStartDate = false;

            recurrence.startDate = selectedDate;
            pushStateToViewModel();
        } else if (pickingEndDate) {
            endDateText.setText(selectedDate.format(formatter));
            pickingEndDate = false;

            // The end date goes into untilDate, which onViewCreated later checks to decide whether
            // to show the end date card.
            recurrence.untilDate = selectedDate;
            pushStateToViewModel();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        // Update the calendar instance with selected time
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        // Seconds and milliseconds are zeroed, so the calendar holds the exact minute that was
        // picked.
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Format the time according to the current locale
        DateTimeFormatter formatter = DateTimeFormatter
                .ofLocalizedTime(FormatStyle.SHORT)
                .withLocale(Locale.getDefault());

        // For example, hourOfDay 14 and minute 5 give 14:05, shown as "2:05 PM" in a US English
        // locale.
        LocalTime selectedTime = LocalTime.of(hourOfDay, minute, 0, 0);

        // Change the UI
        startTimeText.setTextColor(ContextCompat.getColor(getContext(), R.color.onSurface));
        startTimeText.setAlpha(0.87f);

        startTimeText.setText(selectedTime.format(formatter));

        // Only the time part of the rule changes. The start date is left as it was.
        recurrence.startTime = selectedTime;
        pushStateToViewModel();
    }

    // ==================== Helpers ====================

    /**
     * Builds the text for a weekday in a given week of the month, e.g. "On the first Sunday".
     *
     * @param weekOfMonth ordinal week (1 to 5)
     * @param dayOfWeek   {@link Calendar} day of week (1 = Sunday to 7 = Saturday)
     */
    public static String ordinalWeekdayText(int weekOfMonth, int dayOfWeek) {
        String ordinal;
        // Weeks outside 1 to 5 give no ordinal word. For example, (6, 3) gives "On the Tuesday".
        switch (weekOfMonth) {
            case 1:
                ordinal = "first ";
                break;
            case 2:
                ordinal = "second ";
                break;
            case 3:
                ordinal = "third ";
                break;
            case 4:
                ordinal = "fourth ";
                break;
            case 5:
                ordinal = "fifth ";
                break;
            default:
                ordinal = "";
                break;
        }
        String weekday;
        // A dayOfWeek outside 1 to 7 leaves only the ordinal. For example, (2, 9) gives "On the
        // second " with a trailing space.
        switch (dayOfWeek) {
            case 1:
                weekday = ordinal.concat("Sunday");
                break;
            case 2:
                weekday = ordinal.concat("Monday");
                break;
            case 3:
                weekday = ordinal.concat("Tuesday");
                break;
            case 4:
                weekday = ordinal.concat("Wednesday");
                break;
            case 5:
                weekday = ordinal.concat("Thursday");
                break;
            case 6:
                weekday = ordinal.concat("Friday");
                break;
            case 7:
                weekday = ordinal.concat("Saturday");
                break;
            default:
                weekday = ordinal.concat("");
                break;
        }
        // For example, (3, 3) returns "On the third Tuesday".
        return "On the " + weekday;
    }

    /** Returns the numbers 1 to {@code count} as strings. */
    public static ArrayList<String> buildNumberList(int count) {
        // A count of 0 or less returns an empty list, and 3 returns "1", "2" and "3".
        ArrayList<String> numbers = new ArrayList<>();
        for (int number = 1; number <= count; number++) {
            numbers.add(String.valueOf(number));
        }
        return numbers;
    }

    /** Maps a share permission to its index: everyone 0, presenters 1, host 2, anything else 0. */
    public static int audienceIndex(String share) {
        // "host" keeps the starting value 2 by breaking out of the switch, while any unknown text
        // returns 0 at once. A null share throws NullPointerException, because a switch on a
        // String dereferences it.
        int index = 2;
        switch (share) {
            case "host":
                break;
            case "everyone":
                index = 0;
                break;
            case "presenters":
                index = 1;
                break;
            default:
                return 0;
        }
        return index;
    }

    /** Builds the text for a day of the month, e.g. "On the 21st". */
    public static String dayOfMonthText(int day) {
        // 1, 21 and 31 take "st", 2 and 22 take "nd", 3 and 23 take "rd", and every other number
        // takes "th", 11 to 13 included. For example, 22 gives "On the 22nd" and 12 gives "On the
        // 12th".
        String suffix = day != 1 && day != 21 && day != 31
                ? day != 2 && day != 22 ? day != 3 && day != 23 ? "th" : "rd" : "nd"
                : "st";
        return "On the " + day + suffix;
    }

    /**
     * Stores the share permission for the given index on the meeting.
     *
     * @param index audience index (see {@link #audienceIndex(String)})
     * @param audio true for the audio share, false for the video share
     */
    public void setAudioOrVideoShare(int index, boolean audio) {
        // Index 0 is everyone, 1 presenters and 2 host, which is the reverse of audienceIndex. Any
        // other index only logs and leaves both shares unchanged. meeting must not be null.
        switch (index) {
            case 0:
                if (audio) {
                    meeting.audioShare = "everyone";
                } else {
                    meeting.videoShare = "everyone";
                }
                break;
            case 1:
                if (audio) {
                    meeting.audioShare = "presenters";
                } else {
                    meeting.videoShare = "presenters";
                }
                break;
            case 2:
                if (audio) {
                    meeting.audioShare = "host";
                } else {
                    meeting.videoShare = "host";
                }
                break;
            default:
                Log.d(TAG, "setAudioOrVideoShare: ERROR");
                break;
        }
    }

    /**
     * Switches the form to daily repetition. It shows the interval row titled in days with the 1
     * to 365 list, hides the weekday and monthly options, sets frequency 1 and pushes the state.
     */
    public void showDailyRecurrenceScreen() {
        Log.d(TAG, "showDailyRecurrenceScreen: ");
        recurrenceOptionsLayout.setVisibility(View.VISIBLE);
        recurrenceTitleText.setText(R.string.days);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), R.layout.custom_spinner_item, dayNumbers);
        intervalSpinner.setAdapter(adapter);
        // SelectionListener code 0 is daily, 1 weekly and 2 monthly, matching the list given to
        // the spinner on the line above.
        intervalSpinner.setOnItemSelectedListener(new SelectionListener(this, 0));
        repeatOptionsLayout.setVisibility(View.VISIBLE);
        weekdaysLayout.setVisibility(View.GONE);
        monthlyOptionsLayout.setVisibility(View.GONE);
        recurrence.frequency = 1;
        pushStateToViewModel();
    }

    /**
     * Hides every recurrence option row and sets frequency 0. The interval, weekdays and monthly
     * fields stay as they were in the rule.
     */
    public void showDoesNotRecurScreen() {
        Log.d(TAG, "showDoesNotRecurScreen: ");
        recurrenceOptionsLayout.setVisibility(View.GONE);
        repeatOptionsLayout.setVisibility(View.GONE);
        weekdaysLayout.setVisibility(View.GONE);
        monthlyOptionsLayout.setVisibility(View.GONE);
        recurrence.frequency = 0;
        pushStateToViewModel();
    }

    /**
     * Switches to monthly repetition. It shows the 1 to 12 interval list and the monthly pattern
     * options, and sets frequency 3.
     */
    public void showMonthlyRecurrenceScreen() {
        Log.d(TAG, "showMonthlyRecurrenceScreen: ");
        recurrenceOptionsLayout.setVisibility(View.VISIBLE);
        recurrenceTitleText.setText(R.string.months);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), R.layout.custom_spinner_item, monthNumbers);
        intervalSpinner.setAdapter(adapter);
        intervalSpinner.setOnItemSelectedListener(new SelectionListener(this, 2));
        repeatOptionsLayout.setVisibility(View.VISIBLE);
        weekdaysLayout.setVisibility(View.GONE);
        monthlyOptionsLayout.setVisibility(View.VISIBLE);
        recurrence.frequency = 3;
        // Default to the day-of-month pattern when none is chosen yet
        if (recurrence.monthlyMode == -1) {
            recurrence.monthlyMode = 0;
        }
        pushStateToViewModel();
    }

    /**
     * Switches to weekly repetition. It shows the 1 to 48 interval list and the weekday toggles,
     * and sets frequency 2.
     */
    public void showWeeklyRecurrenceScreen() {
        Log.d(TAG, "showWeeklyRecurrenceScreen: ");
        recurrenceOptionsLayout.setVisibility(View.VISIBLE);
        recurrenceTitleText.setText(R.string.weeks);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), R.layout.custom_spinner_item, weekNumbers);
        intervalSpinner.setAdapter(adapter);
        intervalSpinner.setOnItemSelectedListener(new SelectionListener(this, 1));
        repeatOptionsLayout.setVisibility(View.VISIBLE);
        weekdaysLayout.setVisibility(View.VISIBLE);
        monthlyOptionsLayout.setVisibility(View.GONE);
        recurrence.frequency = 2;
        pushStateToViewModel();
    }

    /**
     * Yearly repetition has no interval choice. The interval row is hidden and the interval is
     * forced to 1, while the spinner keeps whatever adapter it had.
     */
    public void showYearlyRecurrenceScreen() {
        Log.d(TAG, "showYearlyRecurrenceScreen: ");
        repeatOptionsLayout.setVisibility(View.VISIBLE);
        recurrenceOptionsLayout.setVisibility(View.GONE);
        weekdaysLayout.setVisibility(View.GONE);
        monthlyOptionsLayout.setVisibility(View.GONE);
        recurrence.frequency = 4;
        // Forcing the interval to 1 means an interval chosen under another frequency does not
        // carry over into the yearly rule.
        recurrence.interval = 1;
        pushStateToViewModel();
    }

    /** Stores the meeting and the recurrence rule in the view model. */
    public void pushStateToViewModel() {
        // Only references are stored, so later changes to meeting or recurrence appear in the view
        // model without another push. viewModel is set in onCreate, so this must not run before
        // it.
        MeetingRepository repository = viewModel;
        repository.meeting = meeting;
        repository.recurrence = recurrence;
    }
}
