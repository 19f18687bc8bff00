/*
 * Shows one contact's details as a bottom sheet. The sheet is built from a "contact" argument and
 * an "is_phone_contact" flag. onCreate runs loadContact to pick the contact and creates the row
 * presenter. onCreateView then inflates one data-bound row per number, nickname, email, address,
 * website and name field into several section layouts, keeping the number and name rows in fields.
 * onResume edits those kept rows, adds or hides number rows, rebuilds the email list, and
 * refreshes the activity's action bar and floating button. A window-focus listener is attached
 * when the view is created and detached on pause, dismiss and destroy.
 */
package app.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.CallTag;
import com.lanralin.snapmobileandroid.objects.ContactInfo;
import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;
import com.lanralin.snapmobileandroid.utilities.uicomponents.CustomSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import addparticipants.BottomSheetShowListener;
import addparticipants.WindowFocusLogger;
import app.callhistory.Contact;
import app.callhistory.ContactCard;
import app.callhistory.ServerContact;
import app.callhistory.UserSession;
import app.viewmodel.EventViewModel;
import androidx.databinding.DataBindingUtil;
import app.contacts.details.ContactActionsBinding;
import app.contacts.details.ContactDetailsHolderBase;
import androidx.lifecycle.ViewModelProvider;
import app.logging.AppUtils;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;

/**
 * A BottomSheetDialogFragment that also implements CallTag. Its row fields are public and are
 * reassigned whenever a row is rebuilt, so each field points at the most recently created row of
 * its kind.
 */
public class ContactDetailsFragment2 extends BottomSheetDialogFragment implements CallTag {
    public View defaultView;
    public Toolbar toolbar;
    public LinearLayout contentLayout;
    public Contact currentContact;
    public boolean isPhoneContact = false;
    public ContactInfo addressItem;
    public ContactInfo phoneItem;
    public ContactInfo emailItem;
    public ContactInfo mobileItem;
    public ContactInfo nameItem;
    public ContactInfo fallbackNameItem;
    public ContactInfo tagItem;
    public ContactInfo organizationItem;
    public ContactInfo departmentItem;
    public ContactInfo noteItem;
    public ContactInfo websiteItem;
    public FloatingActionButton fab;
    public LinearLayout listLayout;
    public ViewGroup parentView;
    /**
     * Bound to every row that calls setPresenter, so that row clicks reach this fragment through
     * the presenter's host and payload references.
     */
    public FfmpegResultCallback presenter;
    /**
     * Set on every onResume, so it refers to the most recently resumed sheet until another one
     * resumes.
     */
    public static ContactDetailsFragment2 instance;

    public SharedPreferences preferences;
    public EventViewModel viewModel;
    public boolean showAdvanced;
    /**
     * Nickname rows built in onCreateView. onResume hides all of them whenever the photo
     * comparison at its end fails.
     */
    public final ArrayList<ContactInfo> customItems = new ArrayList<>();
    /**
     * Only the first row in each group gets the highlight, border and icon. These flags record
     * whether that first row has been created yet; onResume clears iconSet and tagIconSet, so the
     * next row added afterwards gets the icon again.
     */
    public boolean iconSet = false;
    public boolean tagIconSet = false;
    public boolean fieldIconSet = false;
    /**
     * Added to the view's tree observer in onCreateView and removed in onPause, onDismiss and
     * onDestroy; it is not re-added on onResume.
     */
    public final WindowFocusLogger focusListener = new WindowFocusLogger(10);

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        // The view model must exist before loadContact runs, because loadContact publishes the
        // chosen contact through it.
        viewModel = (EventViewModel) new ViewModelProvider(this).get(EventViewModel.class);
        preferences = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // getArguments() must be non-null here. A missing "is_phone_contact" key reads as false,
        // which selects the server-contact path in loadContact.
        isPhoneContact = getArguments().getBoolean("is_phone_contact");
        loadContact();
        getContext();
        // Created after loadContact, so the presenter exists before any row binds it in
        // onCreateView.
        FfmpegResultCallback contactPresenter = new FfmpegResultCallback();
        contactPresenter.host = this;
        contactPresenter.payload = this;
        this.presenter = contactPresenter;
        viewModel.publishEvent(currentContact);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup parentViewGroup, Bundle savedInstanceState) {
        // Kept as the parent for rows inflated later by addContactField and onResume. Those rows
        // are inflated with attachToRoot false and then added to a section by hand.
        parentView = parentViewGroup;
        defaultView = layoutInflater.inflate(R.layout.fragment_contact_details, parentViewGroup, false);
        contentLayout = defaultView.findViewById(R.id.contacts_items_layout);
        listLayout = defaultView.findViewById(R.id.contact_branch);
        ViewGroup view6 = defaultView.findViewById(R.id.contact_header);
        ViewGroup view7 = defaultView.findViewById(R.id.contact_groups);
        ViewGroup view8 = defaultView.findViewById(R.id.contact_organization);
        ViewGroup view9 = defaultView.findViewById(R.id.contact_email);
        // The star button is looked up in the hosting activity, not in this sheet's layout, so it
        // can be null when the activity has none. Every use below checks for that.
        fab = getActivity().findViewById(R.id.fab);
        toolbar = defaultView.findViewById(R.id.view_toolbar);
        // showAdvanced is true only for server contacts. The button is therefore shown only for
        // them, and it is hidden again if no contact was loaded.
        if (showAdvanced && fab != null) {
            fab.setVisibility(View.VISIBLE);
            fab.bringToFront();
        } else if (fab != null) {
            fab.setVisibility(View.GONE);
        }
        if (currentContact != null && fab != null) {
            if (currentContact.starred) {
                fab.setImageResource(R.drawable.ic_star_filled);
            } else {
                fab.setImageResource(R.drawable.ic_star_outlined);
            }
        } else if (fab != null) {
            fab.setVisibility(View.GONE);
        }
        if (fab != null) {
            // The click casts currentContact to ServerContact. This holds because the button is
            // visible only when showAdvanced is set, and loadContact then stores a ServerContact.
            // The icon is redrawn from the starred flag after the toggle.
            fab.setOnClickListener(v -> {
                ServerContact.toggleFavorite(getContext(), (ServerContact) currentContact);
                fab.setImageResource(currentContact.starred ? R.drawable.ic_star_filled : R.drawable.ic_star_outlined);
            });
        }
        if (currentContact != null) {
            ContactInfo contactInfo;
            // Each phone-number row is built only when its getter returns something other than the
            // empty string. A null return still passes this test and goes on to
            // PhoneFormatter.format.
            if (!"".equals(currentContact.getExtension())) {
                ContactActionsBinding multiView = (ContactActionsBinding) DataBindingUtil.inflate(layoutInflater, R.layout.item_contact_details_bottom_sheet, parentView, false);
                multiView.setPresenter(presenter);
                addressItem = new ContactInfo();
                contactInfo = addressItem;
                contactInfo.isNumber = true;
                // Number rows react to taps only while chat is enabled for the session.
                if (UserSession.isChatEnabled(getContext())) {
                    contactInfo.clickable = true;
                }
                // iconSet makes only the first number row created carry the group icon and
                // highlight. For example, with no extension but a work number, the work row gets
                // the icon.
                if (!iconSet) {
                    iconSet = true;
                    contactInfo.highlighted = true;
                    contactInfo.bordered = true;
                    contactInfo.iconRes = R.drawable.ic_group_image;
                }
                contactInfo.value = PhoneFormatter.format(currentContact.getExtension());
                contactInfo.label = getResources().getString(R.string.ext_number);
                // A negative sortOrder leaves callType at its default and shows no call icon.
                // Otherwise 0 maps to 0, 2 maps to 2, and any other value (1, 3, 7, ...) maps to
                // 1.
                if (currentContact.sortOrder >= 0) {
                    if (currentContact.sortOrder == 0) {
                        contactInfo.callType = 0;
                    } else if (currentContact.sortOrder == 2) {
                        contactInfo.callType = 2;
                    } else {
                        contactInfo.callType = 1;
                    }
                    contactInfo.showCallIcon = true;
                    contactInfo.callEnabled = true;
                }

                // Only the extension row can get the extra action, and only when the contact
                // reports itself visible for this context.
                if (currentContact.isVisible(getContext())) {
                    contactInfo.actionVisible = true;
                    contactInfo.actionEnabled = true;
                }

                multiView.setContact(contactInfo);
                contentLayout.addView(multiView.getRoot());
            }
            // The work-number row is kept in phoneItem so that onResume and addContactField(1) can
            // update or replace it.
            if (!"".equals(currentContact.getWorkNumber())) {
                ContactActionsBinding multiView = (ContactActionsBinding) DataBindingUtil.inflate(layoutInflater, R.layout.item_contact_details_bottom_sheet, parentView, false);
                multiView.setPresenter(presenter);
                phoneItem = new ContactInfo();
                contactInfo = phoneItem;
                contactInfo.isNumber = true;
                if (UserSession.isChatEnabled(getContext())) {
                    contactInfo.clickable = true;
                }
                if (!iconSet) {
                    iconSet = true;
                    contactInfo.highlighted = true;
                    contactInfo.bordered = true;
                    contactInfo.iconRes = R.drawable.ic_group_image;
                }
                contactInfo.value = PhoneFormatter.format(currentContact.getWorkNumber());
                contactInfo.label = getResources().getString(R.string.work_number);
                multiView.setContact(contactInfo);
                contentLayout.addView(multiView.getRoot());
            }
            if (!"".equals(currentContact.getCellNumber())) {
                ContactActionsBinding multiView = (ContactActionsBinding) DataBindingUtil.inflate(layoutInflater, R.layout.item_contact_details_bottom_sheet, parentView, false);
                // emailItem holds the cell-number row, not an email row. onResume and
                // addContactField(2) update this field.
                emailItem = new ContactInfo();
                multiView.setPresenter(presenter);
                contactInfo = emailItem;
                contactInfo.isNumber = true;
                if (UserSession.isChatEnabled(getContext())) {
                    contactInfo.clickable = true;
                }
                if (!iconSet) {
                    iconSet = true;
                    contactInfo.highlighted = true;
                    contactInfo.bordered = true;
                    contactInfo.iconRes = R.drawable.ic_group_image;
                }
                contactInfo.value = PhoneFormatter.format(currentContact.getCellNumber());
                contactInfo.label = getResources().getString(R.string.cell_number);
                multiView.setContact(contactInfo);
                contentLayout.addView(multiView.getRoot());
            }
            if (!"".equals(currentContact.getHomeNumber())) {
                ContactActionsBinding multiView = (ContactActionsBinding) DataBindingUtil.inflate(layoutInflater, R.layout.item_contact_details_bottom_sheet, parentView, false);
                // mobileItem holds the home-number row, which onResume and addContactField(3)
                // update.
                mobileItem = new ContactInfo();
                multiView.setPresenter(presenter);
                contactInfo = mobileItem;
                contactInfo.isNumber = true;
                if (UserSession.isChatEnabled(getContext())) {
                    contactInfo.clickable = true;
                }
                if (!iconSet) {
                    iconSet = true;
                    contactInfo.highlighted = true;
                    contactInfo.bordered = true;
                    contactInfo.iconRes = R.drawable.ic_group_image;
                }
                contactInfo.value = PhoneFormatter.format(currentContact.getHomeNumber());
                contactInfo.label = getResources().getString(R.string.home_number);
                multiView.setContact(contactInfo);
                contentLayout.addView(multiView.getRoot());
            }
            if (currentContact != null && !currentContact.nickname.isEmpty()) {
                // Entries are stored as "label:value" pairs separated by ';'
                ArrayList<String> nicknamesList = new ArrayList<>(Arrays.asList(currentContact.nickname.split(";")));
                for (String nickname : nicknamesList) {
                    // Each entry is cut at its first ':'. For example, "Home:555 1234" gives label
                    // "Home" and value "555 1234", and "Work:a:b" gives label "Work" and value
                    // "a:b".
                    String label = nickname.substring(0, nickname.indexOf(":"));
                    String value = nickname.substring(nickname.indexOf(":") + 1);
                    // Entries whose value part is empty, such as "Home:", produce no row.
                    if (!value.equals("")) {
                        // An empty label, or the literal text "null", is replaced with the generic
                        // nickname caption.
                        if (label.equals("") || label.equals("null")) {
                            label = getString(R.string.nick_name);
                        }
                        ContactActionsBinding multiView = (ContactActionsBinding) DataBindingUtil.inflate(layoutInflater, R.layout.item_contact_details_bottom_sheet, parentView, false);
                        contactInfo = new ContactInfo();
                        multiView.setPresenter(presenter);
                        contactInfo.isNumber = true;
                        if (UserSession.isChatEnabled(getContext())) {
                            contactInfo.clickable = true;
                        }
                        if (!iconSet) {
                            iconSet = true;
                            contactInfo.highlighted = true;
                            contactInfo.bordered = true;
                            contactInfo.iconRes = R.drawable.ic_group_image;
                        }
                        contactInfo.value = PhoneFormatter.format(value);
                        contactInfo.label = label;
                        multiView.setContact(contactInfo);
                        // Nickname rows are not kept in named fields. This list is the only handle
                        // onResume has to hide them.
                        customItems.add(contactInfo);
                        contentLayout.addView(multiView.getRoot());
                    }
                }
            }
            // One row is added to listLayout per entry in emails, and only the first one gets the
            // tag icon. Each pass sets the tag header's visibility, so the last entry decides it:
            // an empty last entry leaves the header invisible.
            if (currentContact.emails != null && currentContact.emails.size() > 0) {
                for (int i = 0; i < currentContact.emails.size(); i++) {
                    ContactActionsBinding multiView = (ContactActionsBinding) DataBindingUtil.inflate(layoutInflater, R.layout.item_contact_details_bottom_sheet, parentView, false);
                    tagItem = new ContactInfo();
                    multiView.setPresenter(presenter);
                    contactInfo = tagItem;
                    contactInfo.role = 1;
                    contactInfo.isDetail = true;
                    multiView.setPresenter(presenter);
                    if (!tagIconSet) {
                        tagIconSet = true;
                        contactInfo.highlighted = true;
                        contactInfo.bordered = true;
                        contactInfo.iconRes = R.drawable.ic_tag_image;
                    }
                    // An empty entry still adds a row, but that row's item is marked not visible
                    // and has no value or label.
                    if (((String) currentContact.emails.get(i)).equals("")) {
                        contactInfo.visible = false;
                        defaultView.findViewById(R.id.tag).setVisibility(View.INVISIBLE);
                    } else {
                        defaultView.findViewById(R.id.tag).setVisibility(View.VISIBLE);
                        contactInfo.value = (String) currentContact.emails.get(i);
                        contactInfo.label = getResources().getString(R.string.email);
                    }
                    multiView.setContact(contactInfo);
                    listLayout.addView(multiView.getRoot());
                }
            }
            // This branch covers phone contacts, where loadContact always stores a ContactCard, so
            // the casts below hold. The section header is revealed by the first address row.
            if (!showAdvanced) {
                if (!"".equals(((ContactCard) currentContact).getWorkAddress())) {
                    organizationItem = new ContactInfo();
                    ContactActionsBinding groupView = (ContactActionsBinding) DataBindingUtil.inflate(layoutInflater, R.layout.item_contact_details_bottom_sheet, parentView, false);
                    groupView.setPresenter(presenter);
                    contactInfo = organizationItem;
                    contactInfo.isDetail = true;
                    contactInfo.role = 2;
                    // fieldIconSet marks only the first address row with the field icon, and only
                    // that row makes the general section visible.
                    if (!fieldIconSet) {
                        fieldIconSet = true;
                        defaultView.findViewById(R.id.general_layout).setVisibility(View.VISIBLE);
                        contactInfo.highlighted = true;
                        contactInfo.bordered = true;
                        contactInfo.iconRes = R.drawable.ic_field_image;
                    }
                    contactInfo.value = ((ContactCard) currentContact).getWorkAddress();
                    contactInfo.label = getResources().getString(R.string.work_address);
                    groupView.setContact(organizationItem);
                    view6.addView(groupView.getRoot());
                }
                if (!"".equals(((ContactCard) currentContact).getHomeAddress())) {
                    departmentItem = new ContactInfo();
                    ContactActionsBinding groupView = (ContactActionsBinding) DataBindingUtil.inflate(layoutInflater, R.layout.item_contact_details_bottom_sheet, parentView, false);
                    groupView.setPresenter(presenter);
                    contactInfo = departmentItem;
                    contactInfo.role = 2;
                    if (!fieldIconSet) {
                        fieldIconSet = true;
                        defaultView.findViewById(R.id.general_layout).setVisibility(View.VISIBLE);
                        contactInfo.highlighted = true;
                        contactInfo.bordered = true;
                        contactInfo.iconRes = R.drawable.ic_field_image;
                    }
                    contactInfo.value = ((ContactCard) currentContact).getHomeAddress();
                    contactInfo.label = getResources().getString(R.string.home_address);
                    groupView.setContact(departmentItem);
                    view6.addView(groupView.getRoot());
                }
                if (((ContactCard) currentContact).websites2 != null && ((ContactCard) currentContact).websites2.size() > 0) {
                    // Each website adds a row to the groups section. noteItem ends up pointing at
                    // the last one.
                    for (int i2 = 0; i2 < ((ContactCard) currentContact).websites2.size(); i2++) {
                        defaultView.findViewById(R.id.conversation_block).setVisibility(View.VISIBLE);
                        noteItem = new ContactInfo();
                        ContactActionsBinding websiteViewMulti = (ContactActionsBinding) DataBindingUtil.inflate(layoutInflater, R.layout.item_contact_details_bottom_sheet, parentView, false);
                        websiteViewMulti.setPresenter(presenter);
                        ContactInfo websiteRow = noteItem;
                        websiteRow.isDetail = true;
                        websiteRow.role = 3;
                        websiteRow.value = (String) ((ContactCard) currentContact).websites2.get(i2);
                        noteItem.label = getResources().getString(R.string.website);
                        websiteViewMulti.setContact(noteItem);
                        view7.addView(websiteViewMulti.getRoot());
                    }
                }
                // The company row is inflated through a different binding type and gets no
                // presenter.
                if (!"".equals(((ContactCard) currentContact).getCompany())) {
                    defaultView.findViewById(R.id.occupation).setVisibility(View.VISIBLE);
                    websiteItem = new ContactInfo();
                    ContactDetailsHolderBase websiteViewMulti = (ContactDetailsHolderBase) DataBindingUtil.inflate(layoutInflater, R.layout.item_contact_details_bottom_sheet, parentView, false);
                    websiteItem.value = ((ContactCard) currentContact).getCompany();
                    // The label is the job title when one is set, otherwise the generic
                    // organization caption.
                    if (!"".equals(((ContactCard) currentContact).getCompanyTitle())) {
                        websiteItem.label = ((ContactCard) currentContact).getCompanyTitle();
                    } else {
                        websiteItem.label = getResources().getString(R.string.organization);
                    }
                    websiteViewMulti.setContact(websiteItem);
                    view8.addView(websiteViewMulti.getRoot());
                }
            }
            // Server contacts get a name row in the organization section.
            if (showAdvanced) {
                nameItem = new ContactInfo();
                ContactActionsBinding groupView = (ContactActionsBinding) DataBindingUtil.inflate(layoutInflater, R.layout.item_contact_details_bottom_sheet, parentView, false);
                groupView.setPresenter(presenter);
                contactInfo = nameItem;
                contactInfo.isDetail = true;
                contactInfo.role = 4;
                defaultView.findViewById(R.id.occupation).setVisibility(View.VISIBLE);
                contactInfo.highlighted = true;
                contactInfo.bordered = true;
                contactInfo.iconRes = R.drawable.ic_name_image;
                contactInfo.value = getResources().getString(R.string.action_name);
                // Unlike the other rows, here value holds the fixed caption and label holds the
                // contact's formatted name. onResume refreshes label, so it must stay the name.
                contactInfo.label = currentContact.getFormattedName(getContext());
                groupView.setContact(nameItem);
                view8.addView(groupView.getRoot());
            }
            if (showAdvanced) {
                // The fallback-name row exists only for server contacts whose sortOrder is exactly
                // -1. onResume refreshes its label under the same condition.
                if (currentContact.sortOrder == -1) {
                    fallbackNameItem = new ContactInfo();
                    ContactActionsBinding groupView = (ContactActionsBinding) DataBindingUtil.inflate(layoutInflater, R.layout.item_contact_details_bottom_sheet, parentView, false);
                    groupView.setPresenter(presenter);
                    contactInfo = fallbackNameItem;
                    contactInfo.isDetail = true;
                    contactInfo.role = 5;
                    defaultView.findViewById(R.id.new_profile).setVisibility(View.VISIBLE);
                    contactInfo.highlighted = true;
                    contactInfo.bordered = true;
                    contactInfo.iconRes = R.drawable.ic_fallback_name_image;
                    contactInfo.value = getResources().getString(R.string.fallback_name);
                    contactInfo.label = currentContact.getFormattedName(getContext());
                    groupView.setContact(fallbackNameItem);
                    view9.addView(groupView.getRoot());
                }
            }
        }
        if (currentContact != null) {
            // The title is the formatted name passed through the phone formatter, so a name that
            // is a bare number is shown formatted.
            toolbar.setTitle(PhoneFormatter.format(currentContact.getFormattedName(getContext())));
        }
        // Detached again in onPause, onDismiss and onDestroy.
        defaultView.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);
        return defaultView;
    }



    /**
     * Called from onCreate before any view exists. It sets showAdvanced and currentContact, which
     * decide every branch in onCreateView and onResume.
     */
    public final void loadContact() {
        showAdvanced = !isPhoneContact;
        if (isPhoneContact) {
            // For phone contacts the argument is a Contact. The search below may swap it for a
            // stored card with the same name.
            Contact contact = (Contact) getArguments().getSerializable("contact");
            try {
                // Prefer the stored contact card with the same display name
                Iterator iterator = ContactCard.allContacts.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        ContactDetailsFragment2.this.currentContact = (ContactCard) contact;
                        break;
                    } else {
                        Contact serverContact = (Contact) iterator.next();
                        // The first card in allContacts whose formatted name equals the argument's
                        // wins. With two cards both named "Ann", the earlier one is shown. If none
                        // matches, the argument itself is cast to ContactCard.
                        if (serverContact.getFormattedName(getContext()).equals(contact.getFormattedName(getContext()))) {
                            ContactDetailsFragment2.this.currentContact = (ContactCard) serverContact;
                            break;
                        }
                    }
                }

            } catch (ConcurrentModificationException e2) {
                e2.printStackTrace();
                ContactDetailsFragment2.this.currentContact = (ContactCard) contact;
            }
        } else {
            ContactDetailsFragment2.this.currentContact = (ServerContact) getArguments().getSerializable("contact");
        }
        // A null contact shows an error snackbar and requests back navigation. The method still
        // goes on to publish null, and onCreate continues after it returns.
        if (currentContact == null) {
            ((LinphoneActivity) getActivity()).showSnackbar(0, getString(R.string.internal_error));
            getActivity().onBackPressed();
        }
        viewModel.publishEvent(currentContact);
    }

    @Override
    public final void onDestroy() {
        try {
            defaultView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        super.onDestroy();
        // The star button belongs to the activity, so it is hidden here or it would stay on screen
        // after the sheet is gone.
        if (fab != null) {
            fab.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Dismissing detaches the focus listener, reports lost window focus to LinphoneService,
        // then passes the dismiss on to the activity if it listens for dismissals.
        try {
            defaultView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        LinphoneService.onWindowFocusChanged(false);
        super.onDismiss(dialogInterface);
        FragmentActivity receiver = getActivity();
        if (receiver instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) receiver).onDismiss(dialogInterface);
        }
    }

    @Override
    public final void onPause() {
        // The focus listener is detached here but not re-attached in onResume.
        try {
            defaultView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        // Published before any refresh work, so other code can reach this sheet as soon as it
        // resumes.
        instance = this;
        AppUtils.logDebugDetail("ContactDetailsFragment", "onResume: ");
        // contact is read from currentContact at this point, and the checks below compare it with
        // currentContact field by field.
        final Contact contact = currentContact;
        // Labeled so that the break at 505 can skip the whole refresh. The plain breaks inside the
        // while loop only leave the loop, and control then falls through to the refresh at 513.
        contactUpdate:
        if (contact != null && currentContact != null) {
            // A number pair counts as unchanged when either side is null or both are equal. The
            // email lists must also have the same size before the emails are compared entry by
            // entry.
            if ((contact.getExtension() == null || currentContact.getExtension() == null || currentContact.getExtension().equals(contact.getExtension())) && ((contact.getWorkNumber() == null || currentContact.getWorkNumber() == null || currentContact.getWorkNumber().equals(contact.getWorkNumber())) && ((contact.getCellNumber() == null || currentContact.getCellNumber() == null || currentContact.getCellNumber().equals(contact.getCellNumber())) && ((contact.getHomeNumber() == null || currentContact.getHomeNumber() == null || currentContact.getHomeNumber().equals(contact.getHomeNumber())) && currentContact.emails.size() == contact.emails.size())))) {
                int i = 0;
                while (true) {
                    // Reached once every email index has matched. For example, with two emails it
                    // is reached after i = 0 and i = 1 both pass.
                    if (i >= contact.getEmails().size()) {
                        if (contact.getFormattedName(getContext()) != null && currentContact.getFormattedName(getContext()) != null) {
                            if (!contact.getFormattedName(getContext()).equals(currentContact.getFormattedName(getContext()))) {
                                // Different names leave the loop, so the full refresh from 513
                                // onward runs.
                                break;
                            }
                            // Numbers that are empty in contact but filled in currentContact get a
                            // new row. Numbers filled in contact but empty in currentContact have
                            // their row hidden.
                            if (contact.getCellNumber().equals("") && !currentContact.getCellNumber().equals("")) {
                                addContactField(2);
                            }
                            if (contact.getHomeNumber().equals("") && !currentContact.getHomeNumber().equals("")) {
                                addContactField(3);
                            }
                            if (!contact.getWorkNumber().equals("") && currentContact.getWorkNumber().equals("")) {
                                hideItem(phoneItem);
                            }
                            if (!contact.getCellNumber().equals("") && currentContact.getCellNumber().equals("")) {
                                hideItem(emailItem);
                            }
                            if (!contact.getHomeNumber().equals("") && currentContact.getHomeNumber().equals("")) {
                                hideItem(mobileItem);
                            }
                            // Nickname rows are hidden unless both objects are ContactCards with
                            // equal photo values.
                            if (!(contact instanceof ContactCard) || !(currentContact instanceof ContactCard) || !((ContactCard) contact).photo.equals(((ContactCard) currentContact).photo)) {
                                Iterator<ContactInfo> it = this.customItems.iterator();
                                while (it.hasNext()) {
                                    hideItem(it.next());
                                }
                            }
                        }
                        // With names equal, or either name null, the refresh below is skipped
                        // entirely and onResume goes straight to the toolbar update.
                        break contactUpdate;
                    }
                    // Two non-null emails that differ at the same index end the loop and send
                    // control to the refresh.
                    if (contact.getEmails().get(i) != null && currentContact.getEmails().get(i) != null && !currentContact.getEmails().get(i).equals(contact.getEmails().get(i))) {
                        break;
                    }
                    i++;
                }
            }
            if (currentContact != null) {
                // Keeps the name rows' labels in step with the current formatted name. It only
                // touches rows that onCreateView created.
                if (showAdvanced && currentContact.sortOrder == -1 && fallbackNameItem != null) {
                    fallbackNameItem.label = currentContact.getFormattedName(getContext());
                }
                if (nameItem != null) {
                    nameItem.label = currentContact.getFormattedName(getContext());
                }
            }
            // This repeats the add/hide pass from above, but only when the two objects report
            // different counts of filled fields.
            if (contact.countFilledFields() != currentContact.countFilledFields()) {
                if (contact.getWorkNumber().equals("") && !currentContact.getWorkNumber().equals("")) {
                    addContactField(1);
                }
                if (contact.getCellNumber().equals("") && !currentContact.getCellNumber().equals("")) {
                    addContactField(2);
                }
                if (contact.getHomeNumber().equals("") && !currentContact.getHomeNumber().equals("")) {
                    addContactField(3);
                }
                if (!contact.getWorkNumber().equals("") && currentContact.getWorkNumber().equals("")) {
                    hideItem(phoneItem);
                }
                if (!contact.getCellNumber().equals("") && currentContact.getCellNumber().equals("")) {
                    hideItem(emailItem);
                }
                if (!contact.getHomeNumber().equals("") && currentContact.getHomeNumber().equals("")) {
                    hideItem(mobileItem);
                }
                if (!(contact instanceof ContactCard) || !(currentContact instanceof ContactCard) || !((ContactCard) contact).photo.equals(((ContactCard) currentContact).photo)) {
                    Iterator<ContactInfo> it2 = customItems.iterator();
                    while (it2.hasNext()) {
                        hideItem(it2.next());
                    }
                }
            }
            // These assume phoneItem, emailItem and mobileItem exist whenever their number is
            // non-empty. That holds when the row was built in onCreateView or by addContactField.
            if (!"".equals(currentContact.getWorkNumber())) {
                phoneItem.value = PhoneFormatter.format(currentContact.getWorkNumber());
                phoneItem.label = getResources().getString(R.string.work_number);
            }
            if (!"".equals(currentContact.getCellNumber())) {
                emailItem.value = PhoneFormatter.format(currentContact.getCellNumber());
                emailItem.label = getResources().getString(R.string.cell_number);
            }
            if (!"".equals(currentContact.getHomeNumber())) {
                mobileItem.value = PhoneFormatter.format(currentContact.getHomeNumber());
                mobileItem.label = getResources().getString(R.string.home_number);
            }
            // A null email list is treated as empty here, so the size checks below cannot fail on
            // null.
            List<String> cardEmails = contact.getEmails() != null ? contact.getEmails() : new ArrayList<>();
            List<String> contactEmails = currentContact.getEmails() != null ? currentContact.getEmails() : new ArrayList<>();
            if (cardEmails.size() == 0) {
                defaultView.findViewById(R.id.tag).setVisibility(View.VISIBLE);
            } else if (contactEmails.size() == 0) {
                defaultView.findViewById(R.id.tag).setVisibility(View.GONE);
            }
            // Cleared so that the first rebuilt email row gets the tag icon again.
            tagIconSet = false;

            // Email rows are rebuilt from scratch rather than edited: the old rows are removed and
            // one row is added per current entry.
            listLayout.removeAllViews();
            if (currentContact.emails.size() > 0) {
                for (int i2 = 0; i2 < currentContact.emails.size(); i2++) {
                    ContactActionsBinding binding = (ContactActionsBinding) DataBindingUtil.inflate(getLayoutInflater(), R.layout.item_contact_details_bottom_sheet, parentView, false);
                    tagItem = new ContactInfo();
                    binding.setPresenter(presenter);
                    ContactInfo emailView = tagItem;
                    emailView.role = 1;
                    emailView.isDetail = true;
                    binding.setPresenter(presenter);
                    if (!tagIconSet) {
                        tagIconSet = true;
                        emailView.highlighted = true;
                        emailView.bordered = true;
                        emailView.iconRes = R.drawable.ic_tag_image;
                    }
                    // Unlike onCreateView, a blank entry such as "  " is trimmed first and so also
                    // yields a hidden row.
                    if (currentContact == null || ((String) currentContact.getEmails().get(i2)).trim().equals("")) {
                        tagItem.visible = false;
                    } else {
                        tagItem.value = (String) currentContact.getEmails().get(i2);
                        tagItem.label = getResources().getString(R.string.email);
                    }
                    binding.setContact(tagItem);
                    listLayout.addView(binding.getRoot());
                }
            } else {
                // With no emails, both the email list and its header are hidden. Nothing in this
                // method shows them again.
                defaultView.findViewById(R.id.contact_branch).setVisibility(View.GONE);
                defaultView.findViewById(R.id.tag).setVisibility(View.GONE);
            }
        }
        // The action bar work is wrapped in a try because it needs a LinphoneActivity host with a
        // support action bar and a loaded contact. Any failure is printed and does not stop
        // onResume.
        try {
            ((LinphoneActivity) getActivity()).getSupportActionBar().show();
            ((LinphoneActivity) getActivity()).getSupportActionBar().setTitle(PhoneFormatter.format(currentContact.getFormattedName(getContext())));
            ((LinphoneActivity) getActivity()).refreshToolbar();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // If the activity's spinner with this id is present, it is hidden while the sheet is
        // resumed.
        CustomSpinner spinner = (CustomSpinner) getActivity().findViewById(2131362952);
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
        // Clearing the icon flags after the refresh means the next number or email row added gets
        // the highlight treatment.
        tagIconSet = false;
        iconSet = false;
        // Same visibility rule as in onCreateView, applied again because other screens may have
        // changed the shared star button.
        if (showAdvanced && fab != null) {
            fab.setVisibility(View.VISIBLE);
            fab.bringToFront();
        } else if (fab != null) {
            fab.setVisibility(View.GONE);
        }
        super.onResume();
    }


    /**
     * Called by a row's call button once the call is placed: the sheet closes for the call screen.
     */
    public final void onCallPlaced() {
        dismiss();
    }

    /**
     * Null-safe, so rows that were never created can be passed in. It only clears the item's
     * visible flag; the row's view stays in its layout.
     */
    public static void hideItem(ContactInfo contactInfo) {
        if (contactInfo != null) {
            contactInfo.visible = false;
        }
    }

    /**
     * Codes 1, 2 and 3 add the work, cell and home number rows. Any other code, or an empty
     * number, adds nothing. The new row goes to the end of the number section and replaces the
     * matching field, so phoneItem, emailItem or mobileItem then points at it.
     */
    public final void addContactField(int i) {
        if (i == 1) {
            if (!"".equals(currentContact.getWorkNumber())) {
                ContactActionsBinding binding = (ContactActionsBinding) DataBindingUtil.inflate(getLayoutInflater(), R.layout.item_contact_details_bottom_sheet, parentView, false);
                binding.setPresenter(presenter);
                phoneItem = new ContactInfo();
                phoneItem.isNumber = true;
                if (UserSession.isChatEnabled(getContext())) {
                    phoneItem.clickable = true;
                }
                // Gets the group icon only if no number row has claimed it since iconSet was last
                // cleared.
                if (!iconSet) {
                    iconSet = true;
                    this.phoneItem.highlighted = true;
                    this.phoneItem.bordered = true;
                    this.phoneItem.iconRes = R.drawable.ic_group_image;
                }
                this.phoneItem.value = PhoneFormatter.format(this.currentContact.getWorkNumber());
                this.phoneItem.label = getResources().getString(R.string.work_number);
                binding.setContact(this.phoneItem);
                this.contentLayout.addView(binding.getRoot());
            }
        } else if (i == 2) {
            if (!"".equals(currentContact.getCellNumber())) {
                ContactActionsBinding binding2 = (ContactActionsBinding) DataBindingUtil.inflate(getLayoutInflater(), R.layout.item_contact_details_bottom_sheet, this.parentView, false);
                this.emailItem = new ContactInfo();
                binding2.setPresenter(this.presenter);
                this.emailItem.isNumber = true;
                if (UserSession.isChatEnabled(getContext())) {
                    this.emailItem.clickable = true;
                }
                if (!iconSet) {
                    iconSet = true;
                    this.emailItem.highlighted = true;
                    this.emailItem.bordered = true;
                    this.emailItem.iconRes = R.drawable.ic_group_image;
                }
                this.emailItem.value = PhoneFormatter.format(this.currentContact.getCellNumber());
                this.emailItem.label = getResources().getString(R.string.cell_number);
                binding2.setContact(this.emailItem);
                this.contentLayout.addView(binding2.getRoot());
            }
        } else if (i == 3 && !"".equals(this.currentContact.getHomeNumber())) {
            ContactActionsBinding binding3 = (ContactActionsBinding) DataBindingUtil.inflate(getLayoutInflater(), R.layout.item_contact_details_bottom_sheet, this.parentView, false);
            this.mobileItem = new ContactInfo();
            binding3.setPresenter(this.presenter);
            this.mobileItem.isNumber = true;
            if (UserSession.isChatEnabled(getContext())) {
                this.mobileItem.clickable = true;
            }
            if (!iconSet) {
                iconSet = true;
                this.mobileItem.highlighted = true;
                this.mobileItem.bordered = true;
                this.mobileItem.iconRes = R.drawable.ic_group_image;
            }
            this.mobileItem.value = PhoneFormatter.format(this.currentContact.getHomeNumber());
            this.mobileItem.label = getResources().getString(R.string.home_number);
            binding3.setContact(this.mobileItem);
            this.contentLayout.addView(binding3.getRoot());
        }
    }


    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The show listener is attached before the dialog is returned, so it is in place before
        // the dialog is first shown.
        dialog.setOnShowListener(new BottomSheetShowListener(this, 9));
        return dialog;
    }

}
