/*
 * Shows one answering rule, passed in the fragment arguments, as a read-only bottom sheet.
 * onCreate reads the rule. onCreateView then builds a status card, a one-line description and one
 * row per rule type. It also adds rows for destinations and date ranges, and a toolbar whose
 * enable/disable item reflects the enabled flag. The rule and the status views are kept in fields
 * so updateStatusView can redraw the card from the rule's current enabled flag. A window-focus
 * listener is added at the end of onCreateView and removed again on pause, dismiss and destroy.
 */
package app.answering;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import app.callhistory.AnsweringRule;
import addparticipants.BottomSheetShowListener;
import addparticipants.WindowFocusLogger;
import app.logging.AppUtils;

import com.lanralin.snapmobileandroid.R;

import org.linphone.LinphoneService;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class AnsweringRuleInfoFragment extends BottomSheetDialogFragment {

    /**
     * Held so the lifecycle methods can reach its ViewTreeObserver; it stays null until
     * onCreateView runs.
     */
    public View rootView;
    /**
     * Set in onCreateView and read by updateStatusView, which therefore must not run before the
     * view is built.
     */
    public TextView statusText;
    public ImageView statusIcon;
    public AnsweringRule answeringRule;
    /**
     * Title of the enable/disable menu item; its first character is covered by titleIcon.
     */
    public SpannableString titleText;
    public ImageSpan titleIcon;

    /**
     * One shared instance, so the listener removed in onPause, onDismiss and onDestroy is the same
     * object added in onCreateView.
     */
    public final WindowFocusLogger focusListener = new WindowFocusLogger(4);
    /**
     * Used as the start index of the substring calls that cut ring names and trim bucket text.
     */
    public static final int ZERO = 0;

    /**
     * Reads answeringRule.enabled on every call, so calling it again after the flag changes
     * redraws both the label and the dot; statusText and statusIcon must already be set by
     * onCreateView.
     */
    public final void updateStatusView() {
        Context context = statusText.getContext();

        // Update the status TextView based on the enabled status
        statusText.setText(context.getString(answeringRule.enabled ? R.string.txt_enabled : R.string.txt_disabled));

        // Update the status ImageView based on the enabled status
        statusIcon.setImageResource(answeringRule.enabled ? R.drawable.arl_circle_enabled : R.drawable.arl_circle_disabled);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog bottomSheetDialog = super.onCreateDialog(savedInstanceState);
        bottomSheetDialog.setOnShowListener(new BottomSheetShowListener(this, 4));
        return bottomSheetDialog;
    }
    /*
        FOR LINPHONE UPDATE
     */

    @Override
    public void onDestroy() {
        AppUtils.logDebugDetail("AnsweringRuleInfoFragment", "onDestroy");
        // The try keeps teardown going if rootView is still null because no view was created, or
        // if its observer is no longer alive; either makes this call throw.
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reports focus lost to LinphoneService before the dismiss is handled, then passes the
        // dismiss on to the host activity when it listens for dismissals.
        LinphoneService.onWindowFocusChanged(false);
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle bdl = getArguments();
        // Requires an arguments bundle holding a Serializable AnsweringRule under answering_rule;
        // with no bundle getArguments returns null and this line throws, and every later step
        // reads answeringRule.
        answeringRule = (AnsweringRule) bdl.getSerializable("answering_rule");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int startIndex = ZERO;
        rootView = inflater.inflate(R.layout.fragment_answering_rule_info, container, false);

        // Indexed by destination position in the numbers loop, so it needs at least as many
        // entries as answeringRule.destinations.
        String[] DAYS = getResources().getStringArray(R.array.rule_days);

        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        LinearLayout l_rule = rootView.findViewById(R.id.l_rule);
        LinearLayout ll_number = rootView.findViewById(R.id.ll_number);
        CardView cvStatus = rootView.findViewById(R.id.cv_status);

        /*
            STATUS
         */

        TextView txt_title = rootView.findViewById(2131361954);
        TextView txt_description = rootView.findViewById(R.id.status_text_description);
        statusText = rootView.findViewById(R.id.status_text_status);
        statusIcon = rootView.findViewById(R.id.status_icon_status);

        updateStatusView();

        // The status card shows whenever the rule is active or enabled, and hides only when it
        // is neither.
        if (!answeringRule.active && !answeringRule.enabled) {
            cvStatus.setVisibility(View.GONE);
        }

        /*
            DESCRIPTION
        */

        txt_title.setText(answeringRule.name);

        // check if destinations have at least one valid destination
        boolean destinationChecker = false;
        // Empty strings count as no destination here, yet the numbers loop below still shows a row
        // for them because it only skips nulls.
        for (String i : answeringRule.destinations) {
            if (i != null && !i.contentEquals("")) {
                destinationChecker = true;
                break;
            }
        }

        // check if there is a valid destination
        if (answeringRule.dateRanges.isEmpty() && !destinationChecker) {
            // Four outcomes from two tests: no date ranges and no destination gives main
            // voicemail; no date ranges but a destination gives a phone number; date ranges
            // without a destination gives a person's voicemail; both gives a person.
            txt_description.setText(R.string.txt_the_call_will_go_to_your_main_voicemail);
        } else if (answeringRule.dateRanges.isEmpty()) {
            txt_description.setText(R.string.txt_the_call_will_go_to_a_phone_number);
        } else if (!destinationChecker) {
            txt_description.setText(R.string.txt_the_call_will_go_to_a_person_s_voicemail);
        } else {
            txt_description.setText(R.string.txt_the_call_will_go_to_a_person);
        }

        /*
            CALL FORWARD RULES
         */

        for (int i = 0; i < answeringRule.ruleTypes.length; i++) {

            // A 0 rule type ends the list, so later entries are never shown; each type before it
            // is read together with ruleValues at the same index.
            if (answeringRule.ruleTypes[i] == 0) {
                break;
            }

            // inflate a rule row
            View view = inflater.inflate(R.layout.item_answering_rule, container, false);
            // gets the TextViews
            TextView title = view.findViewById(R.id.rule_title);
            TextView value = view.findViewById(R.id.rule_time);
            ImageView rule_icon = view.findViewById(R.id.rule_icon);

            // sets the visibility of the TextViews
            title.setVisibility(View.VISIBLE);
            rule_icon.setVisibility(View.VISIBLE);

            // group the ring entries by their delay in seconds (5, 10, ... 45)
            String[] ringTimes = {"", "", "", "", "", "", "", "", ""};
            // Each entry is expected to look like "name;...=seconds". For example "Bob;x=10" goes
            // into the 10-second bucket as "Bob", because the end index is indexOf(";"), which
            // keeps every character before the ';'. An entry with no ';' gives an end index of
            // -1 and throws. Delays other than multiples of 5 from 5 to 45 are dropped. This
            // grouping repeats for every rule row, but only one rule type shows the result.
            String[] rings = answeringRule.ringTimes.split(", ");
            String tempRing;

            // An empty ringTimes string splits into one empty entry, whose text after '=' is empty
            // and matches no case, so no bucket fills and no ring lines are added.
            for (int j = startIndex; j < rings.length; j++) {

                // Takes the text after the first '='; with no '=' indexOf gives -1, so the whole
                // entry is compared against the delay cases.
                tempRing = rings[j].substring(rings[j].indexOf("=") + 1, rings[j].length());

                switch (tempRing) {
                    case "5":
                        ringTimes[0] += rings[j].substring(startIndex, rings[j].indexOf(";")) + ", ";
                        break;
                    case "10":
                        ringTimes[1] += rings[j].substring(startIndex, rings[j].indexOf(";")) + ", ";
                        break;
                    case "15":
                        ringTimes[2] += rings[j].substring(startIndex, rings[j].indexOf(";")) + ", ";
                        break;
                    case "20":
                        ringTimes[3] += rings[j].substring(startIndex, rings[j].indexOf(";")) + ", ";
                        break;
                    case "25":
                        ringTimes[4] += rings[j].substring(startIndex, rings[j].indexOf(";")) + ", ";
                        break;
                    case "30":
                        ringTimes[5] += rings[j].substring(startIndex, rings[j].indexOf(";")) + ", ";
                        break;
                    case "35":
                        ringTimes[6] += rings[j].substring(startIndex, rings[j].indexOf(";")) + ", ";
                        break;
                    case "40":
                        ringTimes[7] += rings[j].substring(startIndex, rings[j].indexOf(";")) + ", ";
                        break;
                    case "45":
                        ringTimes[8] += rings[j].substring(startIndex, rings[j].indexOf(";")) + ", ";
                        break;
                }

            }

            // Each filled bucket ends with ", ", which the length minus 2 below drops. For example
            // a 10-second bucket of "Bob, Ann, " becomes the line "After 10 seconds ring Bob,
            // Ann". Lines come out in rising delay order, each starting with a newline.
            String ringTimesString = "";

            if (ringTimes[0].length() > 0) {
                ringTimesString += ("\nAfter 5 seconds ring " + ringTimes[startIndex].substring(startIndex, ringTimes[startIndex].length() - 2));
            }
            if (ringTimes[1].length() > 0) {
                ringTimesString += ("\nAfter 10 seconds ring " + ringTimes[1].substring(startIndex, ringTimes[1].length() - 2));
            }
            if (ringTimes[2].length() > 0) {
                ringTimesString += ("\nAfter 15 seconds ring " + ringTimes[2].substring(startIndex, ringTimes[2].length() - 2));
            }
            if (ringTimes[3].length() > 0) {
                ringTimesString += ("\nAfter 20 seconds ring " + ringTimes[3].substring(startIndex, ringTimes[3].length() - 2));
            }
            if (ringTimes[4].length() > 0) {
                ringTimesString += ("\nAfter 25 seconds ring " + ringTimes[4].substring(startIndex, ringTimes[4].length() - 2));
            }
            if (ringTimes[5].length() > 0) {
                ringTimesString += ("\nAfter 30 seconds ring " + ringTimes[5].substring(startIndex, ringTimes[5].length() - 2));
            }
            if (ringTimes[6].length() > 0) {
                ringTimesString += ("\nAfter 35 seconds ring " + ringTimes[6].substring(startIndex, ringTimes[6].length() - 2));
            }
            if (ringTimes[7].length() > 0) {
                ringTimesString += ("\nAfter 40 seconds ring " + ringTimes[7].substring(startIndex, ringTimes[7].length() - 2));
            }
            if (ringTimes[8].length() > 0) {
                ringTimesString += ("\nAfter 45 seconds ring " + ringTimes[8].substring(startIndex, ringTimes[8].length() - 2));
            }

            // The case values are rule types and are also passed as the drawable resource for the
            // row icon below. Five types show the forward-to label plus ruleValues[i]. Two set
            // only a title and leave the value view as the layout has it. One shows ruleValues[i]
            // followed by the ring lines, and any other type gets an empty title.
            switch (answeringRule.ruleTypes[i]) {
                case 2131231209:
                    title.setText(2131951709);
                    value.setVisibility(View.VISIBLE);
                    value.setText(getString(R.string.txt_forward_to_space) + " " + answeringRule.ruleValues[i]);
                    break;
                case 2131231211:
                    title.setText(2131951706);
                    break;
                case 2131231212:
                    title.setText(2131951708);
                    value.setVisibility(View.VISIBLE);
                    value.setText(getString(R.string.txt_forward_to_space) + " " + answeringRule.ruleValues[i]);
                    break;
                case 2131231213:
                    title.setText(2131951711);
                    value.setVisibility(View.VISIBLE);
                    value.setText(getString(R.string.txt_forward_to_space) + " " + answeringRule.ruleValues[i]);
                    break;
                case 2131231214:
                    title.setText(2131951712);
                    value.setVisibility(View.VISIBLE);
                    value.setText(getString(R.string.txt_forward_to_space) + " " + answeringRule.ruleValues[i]);
                    break;
                case 2131231215:
                    title.setText(2131951715);
                    break;
                case 2131231216:
                    title.setText(2131951716);
                    value.setVisibility(View.VISIBLE);
                    value.setText(answeringRule.ruleValues[i] + ringTimesString);
                    break;
                case 2131231217:
                    title.setText(2131951713);
                    value.setVisibility(View.VISIBLE);
                    value.setText(getString(R.string.txt_forward_to_space) + " " + answeringRule.ruleValues[i]);
                    break;
                default:
                    title.setText("");
                    break;
            }

            // sets the image as the ruleIcon
            rule_icon.setImageResource(answeringRule.ruleTypes[i]);
            // adds the rule row
            l_rule.addView(view);
        }

        /*
            PHONE NUMBERS AND CONTACTS
         */

        boolean iconDoneVisible = false;

        // Rows keep their array index even when nulls are skipped, so each destination is labelled
        // with DAYS at its own position; for example a null at index 1 leaves DAYS[1] unused and
        // index 2 is still labelled DAYS[2].
        for (int i = 0; i < answeringRule.destinations.length; i++) {

            if (answeringRule.destinations[i] != null) {

                // inflate a number row
                View view = inflater.inflate(R.layout.item_answering_rule, container, false);
                // gets the TextViews
                TextView title = view.findViewById(R.id.rule_title);
                TextView value = view.findViewById(R.id.rule_time);
                ImageView rule_icon = view.findViewById(R.id.rule_icon);

                rule_icon.setImageResource(R.drawable.arl_call_small);

                // only the first row shows the icon
                if (!iconDoneVisible) {
                    rule_icon.setVisibility(View.VISIBLE);
                    iconDoneVisible = true;
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space, so the text of later rows
                    // lines up under the first row.
                    rule_icon.setVisibility(View.INVISIBLE);
                }

                // sets the visibility of the TextViews
                title.setVisibility(View.VISIBLE);
                title.setTextSize(14);
                title.setTextColor(getContext().getColor(R.color.grey_g1));
                value.setVisibility(View.VISIBLE);
                value.setTextSize(12);
                value.setTextColor(getContext().getColor(R.color.grey_g3));

                title.setText(DAYS[i]);
                value.setText(answeringRule.destinations[i]);

                // adds the number row
                ll_number.addView(view);
            }
        }

        for (int i = 0; i < answeringRule.dateRanges.size(); i++) {

            if (answeringRule.dateRanges.get(i) != null) {

                // inflate a contact row
                View view = inflater.inflate(R.layout.item_answering_rule, container, false);
                // gets the TextViews
                TextView title = view.findViewById(R.id.rule_title);
                TextView value = view.findViewById(2131361813);
                ImageView rule_icon = view.findViewById(R.id.rule_icon);

                rule_icon.setImageResource(R.drawable.arl_call_small);

                // A date-range row shows the icon only if it is entry 0 and no number row has
                // already shown one; if entry 0 is null, none of the later date-range rows shows
                // it.
                if (i == 0 && !iconDoneVisible) {
                    rule_icon.setVisibility(View.VISIBLE);
                    iconDoneVisible = true;
                } else {
                    rule_icon.setVisibility(View.INVISIBLE);
                }

                // sets the visibility of the TextViews
                title.setVisibility(View.VISIBLE);
                title.setTextSize(14);
                title.setTextColor(getContext().getColor(R.color.grey_g1));
                // Date-range rows are title-only, so the second text view is taken out of the
                // layout.
                value.setVisibility(View.GONE);

                title.setText(answeringRule.dateRanges.get(i));

                // adds the contact row
                ll_number.addView(view);
            }
        }

        // The cast needs ll_number's parent to be a LinearLayout; setMargins takes pixels, so the
        // top margin of 22 is not scaled for screen density.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_number.getLayoutParams();
        params.setMargins(0, 22, 0, 0);
        ll_number.setLayoutParams(params);

        /*
            TOOLBAR
        */

        Toolbar cab = rootView.findViewById(R.id.toolbar);

        // Added cab close icon
        cab.setNavigationIcon(R.drawable.ic_back);
        cab.setNavigationOnClickListener((view) -> {
            dismiss();
        });

        // Inflate the menu for the custom toolbar
        cab.inflateMenu(R.menu.menu_answering_rule_info);
        // When an option is selected in the custom toolbar
        cab.setOnMenuItemClickListener(new com.google.gson.internal.bind.h_2(7, this));

        // update the text and icon to display on the menu item
        Menu menu = cab.getMenu();

        if (answeringRule.enabled) {
            titleIcon = new ImageSpan(getContext(), R.drawable.ic_check_circle);
            // The leading spaces leave room for the icon: the span at 0..1 covers the first space
            // with titleIcon, and the other three form the gap before the label. The label offers
            // the opposite action, Disable when the rule is enabled.
            titleText = new SpannableString("    " + getString(R.string.txt_disable));
        } else {
            titleIcon = new ImageSpan(getContext(), R.drawable.ic_cancel);
            titleText = new SpannableString("    " + getString(R.string.txt_enable));
        }
        titleText.setSpan(titleIcon, 0, 1, 0);
        menu.findItem(R.id.item_enable_disable).setTitle(titleText);

        /*
            FOR LINPHONE UPDATE
         */

        rootView.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);

        return rootView;
    }
}
