/*
 * Shows one call-history entry in detail and offers actions on its number. The entry arrives in
 * the fragment arguments under "call_history" and is kept in a static field, so the static helpers
 * refreshContact, isSipContactSelected and handleActionClick read the same record that the
 * instance methods bind. onCreateView reloads that entry, links it to a contact through
 * refreshContact, and then calls bindDetails, which fills the header, duration, local date, call
 * type and a column of option rows whose clicks go to listener objects tagged with numeric codes.
 * showContactPicker opens a bottom sheet of contacts. A picked contact goes through
 * handleActionClick, either to showConfirmDialog or straight to openCallAction, which navigates to
 * the contact editor carrying the number and its type.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import app.chat.tasks.CancelDispatchListener;
import app.chat.tasks.DismissDispatchListener;

import app.adapters.ContactListAdapter;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.messaging.r_2;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.ContactComparator;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;
import com.lanralin.snapmobileandroid.utilities.ImageLoadRequest;

import app.callhistory.CallHistoryItem;
import app.callhistory.Contact;
import app.callhistory.ContactCard;
import app.callhistory.DirectoryFilter;
import app.callhistory.ServerContact;
import app.callhistory.UserSession;

import app.chat.CallHistoryClickListener;
import app.chat.CallHistoryObserver;
import app.chat.CallHistorySearchListener;
import app.chat.CallHistoryTabSelectedListener;

import app.calls.ActionClickListener;

import app.ui2.CompatDelegate;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.google.android.material.transition.MaterialSharedAxis;

import app.viewmodel.DialogStateViewModel;
import app.viewmodel.ListStateViewModel;

import app.logging.AppUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.linphone.LinphoneActivity;

public class CallHistoryDetailsFragment extends Fragment {
    /**
     * Static, so every instance and the static helpers share the entry that was last loaded in
     * onCreate or onCreateView; opening a second details screen replaces it until the first
     * screen's view is created again.
     */
    public static CallHistoryItem callHistory;

    /**
     * The parent passed to onCreateView. bindDetails inflates option rows against it and builds no
     * rows while it is null.
     */
    public ViewGroup container;

    /**
     * If set, handleActionClick dismisses it before acting on a picked contact, on every action
     * type.
     */
    public BottomSheetDialog contactDialog;

    /**
     * Holds the contact picker built by showContactPicker. handleActionClick closes it only on the
     * path that goes straight to openCallAction, so it stays open behind the confirm dialog.
     */
    public BottomSheetDialog bottomSheet;
    /**
     * Rebuilt on every showContactPicker call. They list, in order: server regularContacts, server
     * otherContacts, phone contacts (empty without permission) and the sorted union of all of
     * them.
     */
    public ContactListAdapter sipContactsAdapter;
    public ContactListAdapter sipPeersAdapter;
    public ContactListAdapter phoneContactsAdapter;
    public ContactListAdapter allContactsAdapter;


    /**
     * Reads the static entry. Returns true only when the linked contact is a ServerContact whose
     * extension equals the call's number exactly. For example, extension "204" with number "204"
     * gives true, while a server contact linked through some other number gives false.
     */
    public static boolean isSipContactSelected() {
        return callHistory.contact instanceof ServerContact && callHistory.contact.getExtension() != null && callHistory.contact.getExtension().equals(callHistory.number);
    }

    /**
     * Replaced on each showConfirmDialog call. Earlier dialogs are not tracked here.
     */
    public Dialog confirmDialog;

    /**
     * Set in onCreateView. bindDetails, updateIconVisibility and setSipIcon look up their views in
     * it, so they can only run after the view exists.
     */
    public View rootView;

    /**
     * contactRow is the add-contact row, which bindDetails relabels with the contact's name when
     * one is linked. optionRow is the chat row and is only assigned when chat is enabled.
     */
    public View contactRow;
    public View optionRow;

    /**
     * The delete-recent row. bindDetails hides it when no contact is linked.
     */
    public View actionRow;


    /**
     * The call and message rows. bindDetails hides both when a contact is linked.
     */
    public View secondRow;
    public View thirdRow;
    /**
     * The contact-count view inside the picker sheet. It is reassigned each time the picker opens.
     */
    public TextView countLabel;

    /**
     * Captured by loadAvatar so the image-load failure callback can reset the same view.
     */
    public CircleImageView contactImage;

    public boolean updatePending = false;

    /**
     * Loaded in onCreate from a private shared-preferences file named by a string resource.
     */
    public SharedPreferences preferences;

    /**
     * Links the static entry to a contact. Given null, it looks the number up through
     * ContactUtility. A contact that matches the number becomes the link, and one that does not
     * match clears it. If no contact is found at all, the existing link is left as it was. So an
     * unlinked entry with no match in the address book stays unlinked.
     */
    public static void refreshContact(Contact contact){
        if(contact == null){
            contact = ContactUtility.findContact(callHistory.number);
        }
        if(contact != null){
            // A stale contact, one that no longer carries this number, is dropped, so bindDetails
            // falls back to the name-and-number header.
            if(!contact.matchesNumber(callHistory.number)){
                callHistory.contact = null;
            } else {
                callHistory.contact = contact;
            }
        }
    }

    /**
     * Action type 2 means cell, 3 means home, and any other value means work. If the contact
     * already has a number of that type, the user is asked to confirm the change through
     * showConfirmDialog. Otherwise the picker closes and the editor opens directly. Example: type
     * 3 with home number "5551234" shows the home confirm dialog, while type 3 with an empty home
     * number opens the editor at once.
     */
    public static void handleActionClick(int actionType, CallHistoryDetailsFragment fragment, Contact contact){
        if(fragment.contactDialog != null){
            fragment.contactDialog.dismiss();
        }

        switch (actionType){
            case 2:
                // A null number and an empty string are treated alike, so both skip the
                // confirmation.
                if(contact.getCellNumber() != null && !contact.getCellNumber().equals("")){
                    fragment.showConfirmDialog(contact.getCellNumber(), fragment.getString(R.string.mobile_number), callHistory.number, contact, actionType);
                } else {
                    if(fragment.bottomSheet != null) {
                        fragment.bottomSheet.dismiss();
                    }
                    fragment.openCallAction(actionType, contact);
                }
                break;
            case 3:
                if(contact.getHomeNumber() != null && !contact.getHomeNumber().equals("")){
                    fragment.showConfirmDialog(contact.getHomeNumber(), fragment.getString(R.string.home), callHistory.number, contact, actionType);
                } else {
                    if(fragment.bottomSheet != null) {
                        fragment.bottomSheet.dismiss();
                    }
                    fragment.openCallAction(actionType, contact);
                }
                break;
            default:
                if(contact.getWorkNumber() != null && !contact.getWorkNumber().equals("")){
                    fragment.showConfirmDialog(contact.getWorkNumber(), fragment.getString(R.string.office), callHistory.number, contact, actionType);
                } else {
                    if(fragment.bottomSheet != null) {
                        fragment.bottomSheet.dismiss();
                    }
                    fragment.openCallAction(actionType, contact);
                }
                break;
        }
    }

    /**
     * 0 is PackageManager.PERMISSION_GRANTED. Without a context this returns false, and the picker
     * then lists no phone contacts.
     */
    public final boolean hasContactsPermission(){
        return getContext() != null && ContextCompat.checkSelfPermission(getContext(), "android.permission.READ_CONTACTS") == 0;
    }

    /**
     * Rebuilds the screen from the static entry in this order: header, queue label, duration,
     * local date, call-type text and icon, then option rows. rootView must already be set. The
     * option container is cleared first, so calling this again after a contact update does not
     * stack duplicate rows.
     */
    public final void bindDetails(){
        // With no linked contact the picture is hidden. The stored name is shown above the
        // formatted number only when it differs from the raw number. Otherwise the number is shown
        // above the unknown-number label.
        if (callHistory.contact == null) {
            rootView.findViewById(R.id.pictureContainer).setVisibility(View.GONE);
            // A name equal to the number counts as no name. For example, name "5551234" with
            // number "5551234" takes the else branch.
            if (callHistory.name != null && !callHistory.number.equals(callHistory.name)) {
                ((TextView) rootView.findViewById(R.id.primaryname)).setText(callHistory.name);
                ((TextView) rootView.findViewById(R.id.secondaryname)).setText(PhoneFormatter.format(callHistory.number));
            } else {
                ((TextView) rootView.findViewById(R.id.primaryname)).setText(PhoneFormatter.format(callHistory.number));
                ((TextView) rootView.findViewById(R.id.secondaryname)).setText(getString(R.string.unknown_number));
            }
        } else {
            rootView.findViewById(R.id.pictureContainer).setVisibility(View.VISIBLE);
            // Failures in the avatar or status icon are logged and swallowed, so the name and the
            // rest of the screen still bind.
            try {
                loadAvatar(rootView, callHistory.contact);
                updateIconVisibility(callHistory.contact);
            } catch (Exception e){
                e.printStackTrace();
            }

            // Server contacts get a type badge from setSipIcon. For any other contact both badge
            // views are hidden.
            if (callHistory.contact instanceof ServerContact) {
                setSipIcon();
            } else {
                rootView.findViewById(R.id.typeIconBackground).setVisibility(View.GONE);
                rootView.findViewById(R.id.typeIcon).setVisibility(View.GONE);
            }

            // A blank formatted name falls back to the formatted number, so the primary line shows
            // the number instead of nothing.
            String formattedName = callHistory.contact.getFormattedName(getContext());
            if(formattedName == null || formattedName.equals("")){
                formattedName = PhoneFormatter.format(callHistory.number);
            }

            ((TextView) rootView.findViewById(R.id.primaryname)).setText(formattedName);
            ((TextView) rootView.findViewById(R.id.secondaryname)).setText(PhoneFormatter.format(callHistory.number));
        }

        // The queue label is only made visible here and is never hidden in this method. For
        // non-queue calls it keeps its layout visibility.
        if(callHistory.isQueueCall()){
            //its a queue call
            TextView queueLabel = rootView.findViewById(R.id.queueLabel);
            queueLabel.setVisibility(View.VISIBLE);
            String queueName = callHistory.queue;

            //add queue icon to queue label
            ImageSpan imageSpan = new ImageSpan(getContext(), R.drawable.ic_queues);
            // The span covers index 0 to 1, so the first space is drawn as the queue icon and the
            // second space separates it from the text. "  Queue Sales" renders as the icon
            // followed by " Queue Sales".
            SpannableString spannableString = new SpannableString("  " + getString(R.string.queue) + " " + queueName);
            spannableString.setSpan(imageSpan, 0, 1, 0);

            queueLabel.setText(spannableString);
        }

        // Splits the stored seconds into hours, minutes and seconds, leaving out zero parts.
        // Example: 3725 gives 5 seconds and 62 total minutes, which is 2 minutes and 1 hour, so "1
        // hour, 2 minutes, 5 seconds". A zero duration gives an empty string.
        String duration = "";
        if(getContext() != null){
            Context context = getContext();
            int totalSeconds = callHistory.durationSeconds;
            int seconds = totalSeconds % 60;
            int totalMinutes = totalSeconds / 60;
            int minutes = totalMinutes % 60;
            int hours = totalMinutes / 60;
            if (hours > 0) {
                duration = hours + " " + context.getString(hours == 1 ? R.string.hour : R.string.hours) + ", ";
            }
            if (minutes > 0) {
                duration = duration + minutes + " " + context.getString(minutes == 1 ? R.string.minute : R.string.minutes) + ", ";
            }
            if (seconds > 0) {
                duration = duration + seconds + " " + context.getString(seconds == 1 ? R.string.second : R.string.seconds);
            }
        } else {
            // Detached from a context, the item's own formatter is used, because the resource
            // strings can't be read.
            duration = callHistory.formatDuration();
        }
        ((TextView) rootView.findViewById(R.id.callduration)).setText(duration);


        TextView callDateTime = (TextView) rootView.findViewById(R.id.calldatetime);
        String dateString = "";
        Date newDate;
        // startTime is parsed with this pattern, a 24-hour clock and no zone field.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        // the start time is stored in GMT; shift it to the device time zone
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        TimeZone tz = Calendar.getInstance().getTimeZone();
        String tzId = TimeZone.getDefault().getID();

        // If parsing fails, the error is logged and cal keeps the current time from getInstance,
        // so the screen shows the present moment instead of failing.
        try {
            cal.setTime(format.parse(callHistory.startTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Adds the zone's raw offset, which excludes daylight saving, to the parsed instant. A
        // zone at raw offset +2 hours adds 7,200,000 ms.
        long milliseconds = cal.getTime().getTime();
        long milsecs = (TimeZone.getTimeZone(tzId).getRawOffset());
        milliseconds = milliseconds + milsecs;

        Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone(tzId));
        mCalendar.setTimeInMillis(milliseconds);


        long finalMilliseconds = milliseconds;
        // If the shifted instant falls in daylight time in the device zone, the calendar's
        // DST_OFFSET is added too, for example another 3,600,000 ms for a one-hour shift.
        if (TimeZone.getTimeZone(tzId).inDaylightTime(mCalendar.getTime())) {

            finalMilliseconds = (milliseconds + mCalendar.get(Calendar.DST_OFFSET));

        }

        // java.sql.Date is formatted through its java.util.Date superclass, which uses the
        // millisecond value, so the time of day is kept.
        newDate = new java.sql.Date(finalMilliseconds);

        try {
            // Produces weekday, month name, day, year, the literal "at", then 12-hour time with an
            // AM/PM marker. It uses the default locale and default zone, because no zone is set on
            // this formatter.
            format = new SimpleDateFormat("EEEE, MMMM d, yyyy 'at' hh:mm aaa");
            String formats = format.format(newDate);

            dateString = formats;
        } catch (Exception e) {
            e.printStackTrace();
        }

        callDateTime.setText(dateString);

        // Call type codes: 0 is inbound, 1 is outbound, 2 is missed, and 3 also uses the outbound
        // text. Any other value leaves the label empty. English literals stand in when no context
        // is available.
        String calltype = "";
        TextView callTypeLabel = (TextView) rootView.findViewById(R.id.calltypelabel);
        switch (callHistory.callType) {
            case 0:
                if (getContext() == null) {
                    calltype = "Inbound Call";
                } else {
                    calltype = getContext().getString(R.string.inbound_call);
                }
                break;
            case 1:
                if (getContext() != null) {
                    calltype = getContext().getString(R.string.outbound_call);
                } else {
                    calltype = "Outbound Call";
                }
                break;
            case 2:
                if (getContext() == null) {
                    calltype = "Missed Call";
                } else {
                    calltype = getContext().getString(R.string.missed_call);
                }
                break;
            case 3:
                if (getContext() != null) {
                    calltype = getContext().getString(R.string.outbound_call);
                } else {
                    calltype = "Outbound Call";
                }
                break;
        }
        callTypeLabel.setText(calltype);

        // Code 0 gets the incoming icon, 2 the missed icon, 1 the outgoing icon, and 3 the
        // redirected icon tinted in the missed colour. Without an activity, or for any other code,
        // the layout's own icon stays.
        ImageView icon = (ImageView) rootView.findViewById(R.id.calltype);
        if(getActivity() != null){
            switch(callHistory.callType){
                case 0:
                    icon.setImageResource(R.drawable.ic_recent_incoming);
                    icon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorHandledRecentCall), PorterDuff.Mode.SRC_ATOP);
                    break;
                case 2:
                    icon.setImageResource(R.drawable.ic_recent_missed);
                    icon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorMissedRecentCall), PorterDuff.Mode.SRC_ATOP);
                    break;
                case 1:
                    icon.setImageResource(R.drawable.ic_recent_outgoing);
                    icon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorHighlightLightBlack), PorterDuff.Mode.SRC_ATOP);
                    break;
                case 3:
                    icon.setImageResource(R.drawable.ic_recent_redirected);
                    icon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorMissedRecentCall), PorterDuff.Mode.SRC_ATOP);
                    break;
            }
        }


        // Without a parent container the header is still filled, but no option rows are built.
        if (container == null) {
            return;
        }

        // Clears the rows left by a previous bind, so a rebind starts from an empty list.
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.optionscontainer);
        layout.removeAllViews();

        LayoutInflater inflater = getLayoutInflater();
        View newRow;
        TextView rowLabel;
        ImageView rowImage;

        // Rows are inflated with attachToRoot false and added to the options layout explicitly.
        // The container only supplies layout parameters.
        newRow= inflater.inflate(R.layout.layout_chs_details_row, container, false);

        rowLabel = (TextView) newRow.findViewById(R.id.label);
        rowLabel.setTextAppearance(R.style.Text_Primary_Body1);
        rowImage = (ImageView) newRow.findViewById(R.id.img);
        RelativeLayout clickLayout = newRow.findViewById(R.id.clickLayout);

        rowLabel.setText(getString(R.string.add_contact) + " " + PhoneFormatter.format(callHistory.number));
        rowImage.setImageResource(R.drawable.ic_add_user_v2);
        // CallHistoryClickListener gets a code per row: 2 for add contact, 3 for call, 4 for
        // message, 5 for chat and 0 for delete. Code 1 is used for the confirm dialog's negative
        // button.
        clickLayout.setOnClickListener(new CallHistoryClickListener(this, 2));

        contactRow = newRow;

        layout.addView(newRow);

        // A full-width divider one pixel high, using the selected-state colour.
        View view = new View(getContext());
        view.setBackground(getContext().getDrawable(R.color.primary_dark_generic_selected));
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        layout.addView(view, lp);


        newRow= inflater.inflate(R.layout.layout_chs_details_row, container, false);

        rowLabel = (TextView) newRow.findViewById(R.id.label);

        rowLabel.setTextAppearance(R.style.Text_Primary_Body1);


        rowImage = (ImageView) newRow.findViewById(R.id.img);
        clickLayout = newRow.findViewById(R.id.clickLayout);
        rowLabel.setText(getString(R.string.call));
        rowImage.setImageResource(R.drawable.ic_phone_v2);

        clickLayout.setOnClickListener(new CallHistoryClickListener(this, 3));

        secondRow = newRow;
        layout.addView(newRow);


        // Dividers after the call and message rows are added only without a contact, because those
        // rows are hidden when a contact is linked. The chat and delete dividers follow the
        // opposite rule.
        if(callHistory.contact == null){
            view = new View(getContext());
            view.setBackground(getContext().getDrawable(R.color.primary_dark_generic_selected));
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            layout.addView(view, lp);
        }

        newRow= inflater.inflate(R.layout.layout_chs_details_row, container, false);
        rowLabel = (TextView) newRow.findViewById(R.id.label);
        rowLabel.setTextAppearance(R.style.Text_Primary_Body1);
        rowImage = (ImageView) newRow.findViewById(R.id.img);
        clickLayout = newRow.findViewById(R.id.clickLayout);
        rowLabel.setText(getString(R.string.menu_sms));
        rowImage.setImageResource(R.drawable.ic_messages_v2);

        clickLayout.setOnClickListener(new CallHistoryClickListener(this, 4));

        thirdRow = newRow;
        layout.addView(newRow);

        if(callHistory.contact == null){
            view = new View(getContext());
            view.setBackground(getContext().getDrawable(R.color.primary_dark_generic_selected));
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            layout.addView(view, lp);
        }

        // With a linked contact, the add-contact row names the contact, passed through
        // PhoneFormatter, instead of the call's number.
        if(callHistory.contact != null){
            if(callHistory.contact.getFormattedName(getContext()) != null && !callHistory.contact.getFormattedName(getContext()).equals("")){
                TextView label = (TextView) contactRow.findViewById(R.id.label);
                label.setText(getString(R.string.add_contact) + " " + PhoneFormatter.format(callHistory.contact.getFormattedName(getContext())));
            }
        }

        // The chat row exists only when chat is enabled. It reads start_chat for a matched SIP
        // extension and start_new_chat otherwise.
        if(UserSession.isChatEnabled(getContext())){
            String label = "";
            if(isSipContactSelected()){
                label = getString(R.string.start_chat);
            } else {
                label = getString(R.string.start_new_chat);
            }

            newRow= inflater.inflate(R.layout.layout_chs_details_row, container, false);

            rowLabel = (TextView) newRow.findViewById(R.id.label);

            rowLabel.setTextAppearance(R.style.Text_Primary_Body1);


            rowImage = (ImageView) newRow.findViewById(R.id.img);
            clickLayout = newRow.findViewById(R.id.clickLayout);
            rowLabel.setText(label);
            rowImage.setImageResource(R.drawable.ic_chat_v2);

            clickLayout.setOnClickListener(new CallHistoryClickListener(this, 5));

            optionRow = newRow;
            // The row is hidden only when both are true: the contact is not a matched SIP
            // extension, and DirectoryFilter.history is null or empty.
            if(!isSipContactSelected() && (DirectoryFilter.history == null || DirectoryFilter.history.isEmpty())){
                newRow.setVisibility(View.GONE);
            } else {
                newRow.setVisibility(View.VISIBLE);
            }
            layout.addView(newRow);


            if(callHistory.contact != null){
                view = new View(getContext());
                view.setBackground(getContext().getDrawable(R.color.primary_dark_generic_selected));
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                layout.addView(view, lp);
            }
        }

        newRow= inflater.inflate(R.layout.layout_chs_details_row, container, false);

        rowLabel = (TextView) newRow.findViewById(R.id.label);

        rowLabel.setTextAppearance(R.style.Text_Primary_Body1);


        rowImage = (ImageView) newRow.findViewById(R.id.img);
        clickLayout = newRow.findViewById(R.id.clickLayout);
        rowLabel.setText(getString(R.string.delete_recent));
        rowImage.setImageResource(R.drawable.ic_messages_v2);

        LinphoneActivity activity = (LinphoneActivity) getActivity();

        clickLayout.setOnClickListener(new CallHistoryClickListener(this, 0));

        actionRow = newRow;

        layout.addView(newRow);

        if(callHistory.contact != null){
            view = new View(getContext());
            view.setBackground(getContext().getDrawable(R.color.primary_dark_generic_selected));
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            layout.addView(view, lp);
        }

        // Final layout: without a contact, the visible rows are add contact, call, message and
        // possibly chat. With a contact, they are add contact, possibly chat, and delete.
        if(callHistory.contact == null){
            if(actionRow != null){
                actionRow.setVisibility(View.GONE);
            }
        } else {
            thirdRow.setVisibility(View.GONE);
            secondRow.setVisibility(View.GONE);
        }
    }

    /**
     * Shows initials over the default colour when the avatar URL is empty or the gravatar setting
     * is off. Otherwise it starts an image load into contactImage and clears the initials right
     * away. The failure callback puts the colour and initials back.
     */
    public final void loadAvatar(View view, Contact contact){
        contactImage = view.findViewById(R.id.avatar);

        if(contact.getAvatarUrl().equals("") || !AppUtils.isGravitarEnabled(getContext())){
            contactImage.setImageResource(R.color.default_avatar);
            ((TextView)view.findViewById(R.id.initials)).setText(contact.getInitials(getContext()));

        } else {
            ImageLoadRequest clogo = new ImageLoadRequest(getContext());
            clogo.path = contact.getAvatarUrl();
            clogo.height = R.color.default_avatar;
            clogo.errorImage = new RequestListener(){
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource){
                    contactImage.setImageResource(R.color.default_avatar);
                    ((TextView)view.findViewById(R.id.initials)).setText(contact.getInitials(getContext()));
                    // Returning false tells Glide the listener did not consume the event, so
                    // Glide's normal error and success handling still runs.
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource){
                    return false;
                }
            };
            clogo.target = contactImage;
            AppUtils.loadImage(clogo);
            ((TextView)view.findViewById(R.id.initials)).setText("");

        }
    }

    /**
     * The status icon and its ring are shown or hidden together, following the contact's isVisible
     * result.
     */
    public final void updateIconVisibility(Contact contact){
        ImageView imageTypeView = (ImageView) rootView.findViewById(R.id.statusIcon);
        CircleImageView imageView = (CircleImageView) rootView.findViewById(R.id.statusRing);

        if(contact.isVisible(getContext())){
            imageTypeView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageTypeView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the badge from the server contact's sortOrder: 0 uses the queue drawable, 1 the
     * voicemail drawable and 2 the group drawable. Any other value, or a failed cast, hides the
     * whole picture container. For example, sortOrder 5 shows no avatar at all.
     */
    public final void setSipIcon(){
        try {
            ServerContact contact = (ServerContact) callHistory.contact;
            CircleImageView cl = (CircleImageView) rootView.findViewById(R.id.typeIcon);
            switch (contact.sortOrder){
                case 0:
                    cl.setImageResource(R.drawable.queue_default_v2);
                    break;
                case 1:
                    cl.setImageResource(R.drawable.ic_voicemail_v2);
                    break;
                case 2:
                    cl.setImageResource(R.drawable.group_default_v2);
                    break;
                default:
                    rootView.findViewById(R.id.pictureContainer).setVisibility(View.GONE);
                    break;


            }
        } catch (Exception e){
            e.printStackTrace();
            rootView.findViewById(R.id.pictureContainer).setVisibility(View.GONE);
        }
    }

    /**
     * Builds a confirm dialog from the lowercased type label. For type "Home" the title reads
     * chat_action, then "home", then the number string and "?". The positive button carries the
     * action type, contact and call number in an ActionClickListener. The whole build is wrapped,
     * so a detached fragment, where getString throws, only logs.
     */
    public final void showConfirmDialog(String contactNumber, String type, String number, Contact contact, int actionType){
        try {


            String title = getString(R.string.chat_action) + " " + type.toLowerCase() + " " + getString(R.string.number) + "?";
            String message = getString(R.string.chs_confirm_prefix) + " " + type.toLowerCase() + " " + getString(R.string.number) + ", " + PhoneFormatter.format(contactNumber) + getString(R.string.will_be_associated_with) + " " + PhoneFormatter.format(number) + "?";
            confirmDialog = new Dialog(getContext());
            confirmDialog.setContentView(R.layout.layout_call_history_confirm_dialog);
            // The window background is made transparent so the layout's own shape shows instead of
            // the default dialog frame.
            confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView titleText = ((TextView)confirmDialog.findViewById(R.id.confirmationTitle));
            titleText.setText(title);
            TextView text = ((TextView)confirmDialog.findViewById(R.id.confirmationMessage));
            text.setText(message);

            ((TextView)confirmDialog.findViewById(R.id.confirmationNegative)).setOnClickListener(new CallHistoryClickListener(this, 1));
            TextView positiveButton = confirmDialog.findViewById(R.id.confirmationPositive);
            positiveButton.setText(getString(R.string.chat_action));
            positiveButton.setOnClickListener(new ActionClickListener(this, actionType, contact, number));
            confirmDialog.show();

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads preferences and the entry from the arguments, which must contain "call_history", and
     * refreshes the activity toolbar. It also enables the options menu and sets shared-axis X
     * transitions: forward when entering, backward when returning.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        preferences = requireActivity().getSharedPreferences(getString(R.string.key_user_obj_shared_pref), Context.MODE_PRIVATE);
        callHistory = (CallHistoryItem) getArguments().getSerializable("call_history");
        ((LinphoneActivity)requireActivity()).refreshToolbar();

        setHasOptionsMenu(true);
        setEnterTransition(new MaterialSharedAxis(MaterialSharedAxis.X, true));
        setReturnTransition(new MaterialSharedAxis(MaterialSharedAxis.X, false));
    }

    /**
     * Fragment result listeners are bound to the view lifecycle, so they are removed when the view
     * is destroyed. "contactUpdated" goes to CallHistorySearchListener, and "contactDeleted" goes
     * to r_2 with 14. rootView and container must be set before bindDetails runs.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.layout_call_history_details, container, false);

        this.container = container;

        getParentFragmentManager().setFragmentResultListener("contactUpdated", getViewLifecycleOwner(), new CallHistorySearchListener(this));
        getParentFragmentManager().setFragmentResultListener("contactDeleted", getViewLifecycleOwner(), new r_2(14, this));

        // The shared entry is reloaded from this screen's arguments, since another details screen
        // may have replaced it while this view was gone.
        callHistory = (CallHistoryItem) getArguments().getSerializable("call_history");
        refreshContact(callHistory.contact);
        bindDetails();

        try {
            ((LinphoneActivity) requireActivity()).refreshToolbar();
            ((LinphoneActivity) requireActivity()).refreshMenu();
        } catch (Exception e){
            e.printStackTrace();
        }

        // Both view models are scoped to the activity, so their state is shared with other
        // fragments of that activity. Observer codes are 0 for dialog visibility, 1 for dialog
        // message and 2 for list state.
        DialogStateViewModel dM = new ViewModelProvider(this.requireActivity()).get(DialogStateViewModel.class);
        dM.dialogVisible.observe(getViewLifecycleOwner(), new CallHistoryObserver(this, 0));
        dM.dialogMessage.observe(getViewLifecycleOwner(), new CallHistoryObserver(this, 1));

        ListStateViewModel lM = new ViewModelProvider(this.requireActivity()).get(ListStateViewModel.class);
        lM.listState.observe(getViewLifecycleOwner(), new CallHistoryObserver(this, 2));

        startPostponedEnterTransition();

        return rootView;
    }

    /**
     * Each time the screen resumes, the action-bar title is cleared and the toolbar refreshed.
     * Failures, including a missing activity, are logged.
     */
    @Override
    public final void onResume(){
        super.onResume();
        try {
            ((LinphoneActivity) getActivity()).getSupportActionBar().setTitle("");
            ((LinphoneActivity)requireActivity()).refreshToolbar();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds and shows the contact picker sheet. The union list holds server regular and other
     * contacts, plus phone contacts when permission is granted. Four adapters are created that
     * share one CompatDelegate. Spinner entries depend on the restricted flag, and the list starts
     * on SIP contacts.
     */
    public final void showContactPicker(){
        if(getContext() == null){
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        View inflaterView = inflater.inflate(R.layout.contact_search_picker, null);

        RecyclerView rv = inflaterView.findViewById(R.id.contactList);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setHasFixedSize(true);

        // The static server lists are copied, so sorting here does not reorder them for other
        // screens.
        ArrayList<Contact> allServerContacts = new ArrayList<>(ServerContact.regularContacts);
        allServerContacts.addAll(ServerContact.otherContacts);

        ArrayList<? extends Contact> allPairedContacts;
        ArrayList<? extends Contact> sipContacts = new ArrayList<>(ServerContact.regularContacts);
        ArrayList<? extends Contact> sipPeers = new ArrayList<>(ServerContact.otherContacts);
        ArrayList<? extends Contact> phoneContacts;

        // Without contacts permission, the phone list is empty and the union holds only server
        // contacts.
        if(hasContactsPermission()){
            allServerContacts.addAll(ContactCard.allContacts);
            phoneContacts = new ArrayList<>(ContactCard.allContacts);
        } else {
            phoneContacts = new ArrayList<>();
        }

        allPairedContacts = allServerContacts;

        // A sort failure is logged, and the lists are then shown in their source order.
        try {
            allPairedContacts.sort(new ContactComparator(1, true));
            sipContacts.sort(new ContactComparator(1, true));
            sipPeers.sort(new ContactComparator(1, true));
            AppUtils.logDebugDetail("CHDetailsFragment", "Sorting completed");
        } catch (Exception e){
            e.printStackTrace();
            AppUtils.logErrorDetail("CHDetailsFragment", "Sorting failed");
        }

        CompatDelegate contactsChangedListener = new CompatDelegate(this);

        allContactsAdapter = new ContactListAdapter((ArrayList) allPairedContacts, contactsChangedListener, null);
        sipContactsAdapter = new ContactListAdapter((ArrayList) sipContacts, contactsChangedListener, null);
        sipPeersAdapter = new ContactListAdapter((ArrayList) sipPeers, contactsChangedListener, null);
        phoneContactsAdapter = new ContactListAdapter((ArrayList) phoneContacts, contactsChangedListener, null);

        BottomSheetDialog contactPickerDialog = new BottomSheetDialog(getContext());
        // 3 is BottomSheetBehavior.STATE_EXPANDED. It is set again after the content view is
        // attached, together with turning off dragging.
        contactPickerDialog.getBehavior().setState(3);
        contactPickerDialog.getBehavior().setPeekHeight(0);
        contactPickerDialog.getBehavior().setHideable(false);

        Toolbar toolbar = inflaterView.findViewById(R.id.dialog_toolbar);
        toolbar.inflateMenu(R.menu.menu_search);

        SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = toolbar.getMenu().findItem(R.id.menu_search);
        SearchView searchView = null;
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        }

        CallHistorySearchListener searchListener = new CallHistorySearchListener(this);
        if (searchView != null) {
            searchView.setOnQueryTextListener(searchListener);
        }

        ImageButton backButton = inflaterView.findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> contactPickerDialog.dismiss());

        Spinner spinner = inflaterView.findViewById(R.id.contactSpinner);
        View empty = inflaterView.findViewById(R.id.emptyLayout);
        countLabel = inflaterView.findViewById(R.id.contactCount);

        String[] arrays = null;

        // In restricted mode the spinner has a single sip_contacts entry. Otherwise the resource
        // array is used without its last entry: a four-entry array yields its first three.
        if (UserSession.instance.restricted) {
            arrays = new String[1];
        } else {
            arrays = getResources().getStringArray(R.array.contact_picker_arrays);
        }

        if (UserSession.instance.restricted) {
            arrays[0] = getResources().getString(R.string.sip_contacts);
        }

        String[] lessArrays = null;

        if (UserSession.instance.restricted) {
            lessArrays = new String[1];
        } else {
            lessArrays = new String[arrays.length - 1];
        }

        for (int i = 0; i < lessArrays.length; i++) {
            lessArrays[i] = arrays[i];
        }


        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(),
                R.layout.dark_spinner_text, lessArrays);

        // Specify the layout to use when the list of choices appears
        dataAdapter.setDropDownViewResource(R.layout.dark_spinner_item);

        // Apply the adapter to the spinner
        spinner.setAdapter(dataAdapter);
        // Selection handling lives in CallHistoryTabSelectedListener, which receives this
        // fragment, the list and the empty-state view. The list starts on SIP contacts, which
        // matches the sole entry in restricted mode.
        spinner.setOnItemSelectedListener(new CallHistoryTabSelectedListener(this, rv, empty));

        rv.setAdapter(sipContactsAdapter);

        // Cancel and dismiss go to dispatch listeners with codes 2 and 1. bottomSheet is stored
        // before showing, so handleActionClick can close the sheet later.
        contactPickerDialog.setOnCancelListener(new CancelDispatchListener(2, this));
        contactPickerDialog.setOnDismissListener(new DismissDispatchListener(1, this));
        bottomSheet = contactPickerDialog;

        contactPickerDialog.setContentView(inflaterView);
        contactPickerDialog.getBehavior().setDraggable(false);
        contactPickerDialog.getBehavior().setState(3);
        contactPickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        contactPickerDialog.show();
    }

    /**
     * Passes four arguments to the contact editor destination: is_phone_contact, true for a
     * ContactCard; the contact itself, which must implement Serializable or the cast throws;
     * number_type, the action type from handleActionClick; and the number from the static entry.
     */
    public final void openCallAction(int typeReceived, Contact contact){
        Bundle args = new Bundle();

        args.putBoolean("is_phone_contact", contact instanceof ContactCard);
        args.putSerializable("contact", (Serializable) contact);
        args.putInt("number_type", typeReceived);
        args.putString("number", CallHistoryDetailsFragment.callHistory.number);
        ((LinphoneActivity)requireActivity()).getNavController().navigate(R.id.contactseditoractivity, args);
    }
}
