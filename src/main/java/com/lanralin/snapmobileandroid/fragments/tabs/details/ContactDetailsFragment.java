/*
 * Shows one contact's details as rows of bound views in several containers, for either a
 * device-phone contact or a server contact, as chosen by the "is_phone_contact" argument. onCreate
 * resolves the contact, preferring a same-named entry from the shared ContactCard.allContacts
 * list, then publishes it to an activity-scoped EventViewModel and registers observers.
 * onCreateView inflates the layout and adds number, email, address, link, company and extra rows
 * from the contact's fields. The add*Row methods share the hasRows and labelsShown flags, so only
 * the first row of a section gets the highlight, border and icon. When needsReload is set,
 * onResume re-reads numbers and emails from the device contacts provider, rebuilds the rows and
 * queues a save.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import androidx.lifecycle.ViewModelProvider;

import app.contacts.details.MessageRowBinding;

import addparticipants.ContactDetailsObserver;


import app.calllog.ContactFragment;

import app.callhistory.Contact;
import app.callhistory.ContactCard;
import app.callhistory.ServerContact;
import app.callhistory.UserSession;

import app.logging.AppUtils;


import app.contacts.ContactSaveTask;

import app.viewmodel.ContactListViewModel;
import app.viewmodel.DialogStateViewModel;
import app.viewmodel.EventViewModel;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.messaging.r_2;
import com.lanralin.snapmobileandroid.objects.ContactInfo;
import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;
import com.lanralin.snapmobileandroid.utilities.uicomponents.CustomSpinner;

import androidx.databinding.DataBindingUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.linphone.LinphoneActivity;

import com.google.android.material.transition.MaterialSharedAxis;

public class ContactDetailsFragment extends Fragment {
    public EventViewModel viewModel;
    public ViewGroup parentContainer;
    public View rootView;
    public LinearLayout primaryContainer;
    public ContactInfo homePhoneRow;
    public ContactInfo mobilePhoneRow;
    public ContactInfo workPhoneRow;
    public ContactInfo emailRow;
    public Contact contact;
    public ContactInfo tempRow;
    public ContactInfo selfRow;
    public ContactInfo notesRow;
    public ContactInfo addressRow;
    public ContactInfo linkRow;
    public ContactInfo extraRow;
    public ContactInfo actionRow;
    public LinearLayout listContainer;
    /**
     * Set by the first number row added to primaryContainer, so later number rows skip the
     * highlight, border and icon; it is reset before the rows are rebuilt.
     */
    public boolean hasRows = false;
    /**
     * Plays the same first-row role as hasRows, but for the email rows in listContainer.
     */
    public boolean labelsShown = false;
    /**
     * Set by the first address row, so the address section header is shown once and only that row
     * is highlighted.
     */
    public boolean headerShown = false;
    public LayoutInflater layoutInflater;
    public MessageRowBinding selfRowBinding;
    public r_2 clickListener;
    /**
     * When true, the next onResume re-reads this contact from the device contacts provider and
     * then clears the flag.
     */
    public boolean needsReload = false;
    public boolean isPhoneContact = false;
    public SharedPreferences prefs;
    /**
     * Gets every row built by addCustomRows; nothing shown here clears it, so rebuilding the rows
     * appends again.
     */
    public final ArrayList<ContactInfo> customRows = new ArrayList<>();
    /**
     * Device contact id used as the selection argument of both reload queries in onResume; it
     * starts at -1.
     */
    public long contactId = -1;
    public FloatingActionButton editFab;
    /**
     * Always the opposite of isPhoneContact, set in onCreate; it decides whether the star button
     * and the extra action row appear.
     */
    public boolean isRemoteContact;

    /**
     * Uses horizontal shared-axis motion, forward when entering and backward on return.
     */
    public void setupTransitions() {
        setEnterTransition(new MaterialSharedAxis(MaterialSharedAxis.X, true));
        setReturnTransition(new MaterialSharedAxis(MaterialSharedAxis.X, false));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Scoped to the activity, so other fragments of the same activity see the contact
        // published here.
        viewModel = new ViewModelProvider(requireActivity()).get(EventViewModel.class);
        prefs = getActivity().getSharedPreferences(getString(2131952905), Context.MODE_PRIVATE);

        // getBoolean returns false when the key is absent, so a missing flag treats the contact as
        // remote; the arguments bundle itself must be present.
        isPhoneContact = getArguments().getBoolean("is_phone_contact");
        isRemoteContact = !isPhoneContact;

        if (isPhoneContact) {
            Contact phoneContact = (Contact) getArguments().getSerializable("contact");
            try {
                // Prefer the contact with the same name from the global list
                for (Contact globalContact : (ArrayList<Contact>) ContactCard.allContacts) {
                    if (globalContact.getFormattedName(getContext()).equals(phoneContact.getFormattedName(getContext()))) {
                        contact = (ContactCard) globalContact;
                        break;
                    }
                }
                
                // If no match found, use the contact as is
                if (contact == null) {
                    contact = (ContactCard) phoneContact;
                }
            } catch (Exception e) {
                e.printStackTrace();
                contact = (ContactCard) phoneContact;
            }
        } else {
            // Remote contacts are used as passed, with no lookup in the shared list.
            contact = (ServerContact) getArguments().getSerializable("contact");
        }

        // When no contact can be resolved the screen asks to go back and skips the rest of the
        // setup below.
        if (contact == null) {
            if(getActivity()!=null)
                ((LinphoneActivity) getActivity()).showSnackbar(0, getString(2131952073));
            getActivity().onBackPressed();
            return;
        }

        // The published contact becomes the view model's eventData, which onResume compares
        // against and which the observer set in onViewCreated follows.
        viewModel.publishEvent(contact);
        getContext();
        // This listener is handed to most rows through bindRemoteMessage.
        clickListener = new r_2(this);
        setupTransitions();

        ((LinphoneActivity) requireActivity()).setToolbarTitle(contact.getFormattedName(getContext()));
        viewModel.publishEvent(contact);

        // These observers use the fragment as lifecycle owner, not the view, so they persist
        // across view recreation until the fragment is destroyed.
        DialogStateViewModel dialogStateViewModel = new ViewModelProvider(requireActivity()).get(DialogStateViewModel.class);
        dialogStateViewModel.dialogVisible.observe(this, new app.chat.ContactDetailsObserver(this, 0));
        dialogStateViewModel.dialogMessage.observe(this, new app.chat.ContactDetailsObserver(this, 1));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        parentContainer = viewGroup;
        this.layoutInflater = layoutInflater;
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        rootView = layoutInflater.inflate(2131558536, parentContainer, false);
        primaryContainer = rootView.findViewById(2131362226);
        listContainer = rootView.findViewById(2131362212);
        LinearLayout addressContainer = rootView.findViewById(2131362206);
        LinearLayout linkContainer = rootView.findViewById(2131362227);
        LinearLayout jobContainer = rootView.findViewById(2131362213);
        LinearLayout actionContainer = rootView.findViewById(2131362210);

        configureActionBar();

        // The button belongs to the activity layout, not this fragment, so its visibility is set
        // here and in onResume and cleared in onPause.
        editFab = requireActivity().findViewById(2131362215);
        if (isRemoteContact)
        {
            editFab.setVisibility(View.VISIBLE);
            editFab.bringToFront();
        }
        else
        {
            editFab.setVisibility(View.GONE);
        }

        // The icon mirrors the starred flag: one drawable for starred, another for not.
        if(contact!=null) {
            if(contact.starred){
                editFab.setImageResource(2131231254);
            }else{
                editFab.setImageResource(2131231252);
            }
        }else {
            editFab.setVisibility(View.GONE);
        }

        // The cast needs a ServerContact; the button is made visible only for remote contacts.
        editFab.setOnClickListener(v -> {
            // The star button stars or unstars the server contact shown.
            ServerContact.toggleFavorite(getContext(), (ServerContact) contact);
            // Re-reads starred after the toggle so the icon matches the new state.
            editFab.setImageResource(contact.starred ? 2131231254 : 2131231252);
        });

        // The order of these checks is the row order in primaryContainer, except that the
        // extension row is put at index 0. Each field has its own method: extension goes to
        // addHomePhoneRow, work to addMobileRow, cell to addEmailRow and home to addWorkPhoneRow.
        // Since "".equals(null) is false, a null field also adds a row.
        if (contact != null) {
            if (!"".equals(contact.getExtension()))
                addHomePhoneRow(layoutInflater);
            if (!"".equals(contact.getWorkNumber()))
                addMobileRow(layoutInflater);
            if (!"".equals(contact.getCellNumber()))
                addEmailRow(layoutInflater);
            if (!"".equals(contact.getHomeNumber()))
                addWorkPhoneRow(layoutInflater);
            // nickname holds "label:number" entries joined by ";" and must not be null, because
            // isEmpty is called on it.
            if(contact!=null && !contact.nickname.isEmpty())
                addCustomRows(layoutInflater);//nicknames saved as label:number pairs

            // The contact's email list feeds addPhoneRows, one row per entry.
            if (contact.emails != null && contact.emails.size() > 0)
                addPhoneRows(layoutInflater);

            // Phone contacts carry extra address, link and company fields
            if (!isRemoteContact) {
                // Work address row with role 2. headerShown makes the section header visible and
                // highlights only the first address row of the two.
                if (!"".equals(((ContactCard) contact).getWorkAddress()))
                {
                    notesRow = new ContactInfo();
                    MessageRowBinding rowBinding = (MessageRowBinding) DataBindingUtil.inflate(layoutInflater, 2131558589, parentContainer, false);
                    rowBinding.bindRemoteMessage(clickListener);
                    notesRow.isDetail = true;
                    notesRow.role = 2;
                    if (!headerShown) {
                        headerShown = true;
                        rootView.findViewById(2131362207).setVisibility(View.VISIBLE);
                        notesRow.highlighted = true;
                        notesRow.bordered = true;
                        notesRow.iconRes = 2131230883;
                    }

                    ContactInfo notesRemote = notesRow;
                    notesRemote.value = ((ContactCard) contact).getWorkAddress();
                    notesRemote.label = getResources().getString(2131952940);
                    rowBinding.bindGroup(notesRow);
                    addressContainer.addView(rowBinding.getRoot());
                }

                // Home address row, built the same way as the work address row above and sharing
                // its header flag.
                if (!"".equals(((ContactCard) contact).getHomeAddress()))
                {
                    addressRow = new ContactInfo();
                    MessageRowBinding rowBinding = (MessageRowBinding) DataBindingUtil.inflate(layoutInflater, 2131558589, parentContainer, false);
                    rowBinding.bindRemoteMessage(clickListener);
                    addressRow.role = 2;
                    if (!headerShown) {
                        headerShown = true;
                        rootView.findViewById(2131362207).setVisibility(View.VISIBLE);
                        addressRow.highlighted = true;
                        addressRow.bordered = true;
                        addressRow.iconRes = 2131230883;
                    }

                    ContactInfo addressRemote = addressRow;
                    addressRemote.value = ((ContactCard) contact).getHomeAddress();
                    addressRemote.label = getResources().getString(2131952158);
                    rowBinding.bindGroup(addressRow);
                    addressContainer.addView(rowBinding.getRoot());
                }

                // Adds one link row per website, in list order. linkRow ends up holding the last
                // one.
                ArrayList<String> linkArr = ((ContactCard) contact).websites2;
                if (linkArr != null && linkArr.size() > 0) {
                    for (int i=0; i< ((ContactCard) contact).websites2.size(); i++)
                    {
                        rootView.findViewById(2131362228).setVisibility(View.VISIBLE);
                        linkRow = new ContactInfo();
                        MessageRowBinding rowBinding = (MessageRowBinding) DataBindingUtil.inflate(layoutInflater, 2131558589, parentContainer, false);
                        rowBinding.bindRemoteMessage(clickListener);
                        linkRow.isDetail = true;
                        linkRow.role = 3;
                        linkRow.value = (String) ((ContactCard) contact).websites2.get(i);
                        linkRow.label = getResources().getString(2131951718);
                        rowBinding.bindGroup(linkRow);
                        linkContainer.addView(rowBinding.getRoot());
                    }

                }

                // Company row. Its label is the job title when one is set, otherwise a default
                // string. No click listener is bound to this row.
                if (!"".equals(((ContactCard) contact).getCompany()))
                {
                    rootView.findViewById(2131362214).setVisibility(View.VISIBLE);
                    extraRow = new ContactInfo();
                    MessageRowBinding rowBinding = (MessageRowBinding) DataBindingUtil.inflate(layoutInflater, 2131558589, parentContainer, false);
                    extraRow.value = ((ContactCard) contact).getCompany();
                    if (!"".equals(((ContactCard) contact).getCompanyTitle()))
                        extraRow.label = ((ContactCard) contact).getCompanyTitle();
                    else
                        extraRow.label = getResources().getString(2131951869);
                    rowBinding.bindGroup(extraRow);
                    jobContainer.addView(rowBinding.getRoot());
                }
            }

            // The name row with role 4 is added for every resolved contact. Its binding is kept in
            // selfRowBinding so onResume can rebind it after a reload.
            selfRow = new ContactInfo();
            MessageRowBinding rowBinding = (MessageRowBinding) DataBindingUtil.inflate(layoutInflater, 2131558589, parentContainer, false);
            selfRowBinding = rowBinding;
            selfRowBinding.bindRemoteMessage(clickListener);
            selfRow.isDetail = true;
            selfRow.role = 4;
            rootView.findViewById(2131362214).setVisibility(View.VISIBLE);
            selfRow.highlighted = true;
            selfRow.bordered = true;
            selfRow.iconRes = 2131230878;
            selfRow.value = getResources().getString(2131952046);

            selfRow.label = contact.getFormattedName(getContext());
            rowBinding.bindGroup(selfRow);
            jobContainer.addView(rowBinding.getRoot());

            // Remote contacts with sort order -1 get an extra action row
            if (isRemoteContact && contact.sortOrder == -1) {
                actionRow = new ContactInfo();
                rowBinding = (MessageRowBinding) DataBindingUtil.inflate(layoutInflater, 2131558589, parentContainer, false);
                rowBinding.bindRemoteMessage(clickListener);
                actionRow.isDetail = true;
                actionRow.role = 5;
                rootView.findViewById(2131362211).setVisibility(View.VISIBLE);
                actionRow.highlighted = true;
                actionRow.bordered = true;
                actionRow.iconRes = 2131230875;
                actionRow.value = getResources().getString(2131951970);

                actionRow.label = contact.getFormattedName(getContext());
                rowBinding.bindGroup(actionRow);
                actionContainer.addView(rowBinding.getRoot());
            }

        }
        return rootView;
    }

    /**
     * The activity calls sit in a try block, so a different activity type, a missing action bar or
     * a null contact only logs a stack trace. The spinner is hidden whatever happens.
     */
    public void configureActionBar() {
        try {
            ((LinphoneActivity) requireActivity()).getSupportActionBar().show();
            ((LinphoneActivity) getActivity()).getSupportActionBar().setTitle(PhoneFormatter.format(contact.getFormattedName(getContext())));
            ((LinphoneActivity) requireActivity()).refreshToolbar();
            ((LinphoneActivity) requireActivity()).refreshMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }

        CustomSpinner spinner = requireActivity().findViewById(2131362952);
        if (spinner != null) spinner.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the activity's shared button while this screen is paused; onResume shows it again
        // for remote contacts.
        if (editFab != null) editFab.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        AppUtils.logDebugDetail("ContactDetailsFragment", "onResume: ");

        // ContactFragment.instance must be non-null here. These contains and indexOf lookups rely
        // on the contact's equals and are only used for the log lines below.
        boolean isContainInPhoneContacts = ContactFragment.instance.phoneContacts.contains(contact);
        int index = -1;
        int indexForAll = -1;
        int indexForAllContacts = -1;
        if (isContainInPhoneContacts) {
            index = ContactFragment.instance.phoneContacts.indexOf(contact);
        }
        if (ContactFragment.instance.allContacts.contains(contact)) {
            indexForAll = ContactFragment.instance.allContacts.indexOf(contact);
        }

        if (ContactCard.allContacts.contains(contact)) {
            indexForAllContacts = ContactCard.allContacts.indexOf(contact);
        }
        AppUtils.logDebugDetail("ContactDetailsFragment", "[SMA-1011] Contact exists in phone contacts list" + index);
        AppUtils.logDebugDetail("ContactDetailsFragment", "[SMA-1011] Contact exists in all contacts list" + indexForAll);
        AppUtils.logDebugDetail("ContactDetailsFragment", "[SMA-1011] Contact exists in global phone contacts list" + indexForAllContacts);
        // The reload branch runs once per set of needsReload.
        if (needsReload) {
            needsReload = false;
            int globalIndex = -1;
            if (ContactCard.allContacts.contains(contact)) {
                globalIndex = ContactCard.allContacts.indexOf(contact);
            }
            AppUtils.logDebugDetail("ContactDetailsFragment", "Contact exists in global phone contacts list" + globalIndex);
            String contactID = Long.toString(contactId);
            ContentResolver cr = ((LinphoneActivity) requireActivity()).getContentResolver();
            Contact contact = this.contact;
            ArrayList<String> otherNumbers = null;
            String workNumber = "";
            String homeNumber = "";
            String mobileNumber = "";
            String otherNumber;
            otherNumbers = new ArrayList<>();
            // Each returned row is one phone number of the device contact with this id.
            Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactID}, null);
            // On a null or empty cursor the phone fields stay "", and these empty values are
            // written back to the contact below.
            if (phones != null && phones.moveToFirst()) {
                String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                // The display name is split at the first space: the first word is the first name
                // and the rest is the last name. For example, "Ana Maria Lopez" becomes first
                // "Ana" and last "Maria Lopez". A null display name would throw here.
                contact.setFirstName(name.split(" ")[0]);
                if (name.split(" ").length > 1) {
                    // Takes everything after the first space as the last name. With no space the
                    // last name is left as it was.
                    contact.setLastName(name.substring(name.indexOf(" ") + 1));
                }
                do {
                    otherNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String label = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
                    int type = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    AppUtils.logDebugDetail("ContactDetailsFragment", "retrievePhoneContactInfo: Phone Number: " + otherNumber + " Label: " + label + " Type: " + type);
                    // Rows with a null or empty number are skipped. A later row of the same type
                    // overwrites the earlier value.
                    if (otherNumber != null && !otherNumber.equals("") && otherNumber.length() > 0) {
                        // Home numbers go into workNumber, which addMobileRow reads, and work
                        // numbers go into homeNumber, which addWorkPhoneRow reads. Types not
                        // listed here are dropped.
                        switch (type) {
                            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                workNumber = otherNumber;
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                mobileNumber = otherNumber;
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                homeNumber = otherNumber;
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                                // The provider label may be null, giving an entry like "null:555";
                                // addCustomRows later swaps a "null" tag for a default label.
                                otherNumbers.add(label + ":" + otherNumber);
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                                otherNumbers.add(getString(2131952159) + ":" + otherNumber);
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                                otherNumbers.add(getString(2131952941) + ":" + otherNumber);
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                                otherNumbers.add(getString(2131952522) + ":" + otherNumber);
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                                // An OTHER number fills the mobile slot if it is still empty,
                                // otherwise it becomes a custom entry. For example, an OTHER row
                                // read before any MOBILE row becomes mobileNumber, and a later
                                // MOBILE row then overwrites it.
                                if (!mobileNumber.equals("")) {
                                    otherNumbers.add(getString(2131952511) + ":" + otherNumber);
                                } else {
                                    mobileNumber = otherNumber;
                                }
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
                                otherNumbers.add(getString(2131951805) + ":" + otherNumber);
                                break;
                        }
                    }
                } while (phones.moveToNext());
                phones.close();
            }
            // Get email and type
            ArrayList<String> emails = new ArrayList<>();
            Cursor emailCur = null;
            // Restricts the generic Data rows to this contact's email rows, using the email MIME
            // type.
            final String EMAIL_SELECTION = ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.CommonDataKinds.Email.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'";
            try {
                emailCur = cr.query(ContactsContract.Data.CONTENT_URI,
                        null, EMAIL_SELECTION, new String[]{String.valueOf(contactID)}, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
                // Reads the address column of each email row in query order. A query failure
                // leaves the list as read so far.
                while (emailCur != null && emailCur.moveToNext()) {
                    String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    emails.add(email);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (emailCur != null) {
                emailCur.close();
            }

            // Joins the entries with a trailing ";", e.g. ["Fax:1", "null:2"] becomes
            // "Fax:1;null:2;". The trailing empty piece is dropped by split in addCustomRows.
            String nicknames = "";
            if (!otherNumbers.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (int j = 0; j < otherNumbers.size(); j++) {
                    sb.append(otherNumbers.get(j)).append(";");
                }
                nicknames = sb.toString();
            }

            contact.setWorkNumber(workNumber);
            contact.setCellNumber(mobileNumber);
            contact.setHomeNumber(homeNumber);
            if (contact instanceof ContactCard) {
                // nickname is replaced only when new entries were found, so old custom entries
                // stay otherwise. The email list is always replaced.
                if (nicknames != null && !nicknames.isEmpty()) ((ContactCard) contact).nickname = nicknames;
                ((ContactCard) contact).emails = emails;
            }

            // This flag gates the republish, the row rebuild, the shared-list update and the save
            // that follow.
            boolean isContactEdited = !(viewModel.eventData.equals(contact));
            AppUtils.logDebugDetail("ContactDetailsFragment", "[SMA-1011] Has Phone contact been edited ::" + isContactEdited + ":::::" + viewModel.eventData.equals(contact));

            if (viewModel != null && isContactEdited) {
                viewModel.publishEvent(contact);
            }
            if (isContactEdited) {
                if (selfRowBinding != null) {
                    // Rebinds the name row with the same ContactInfo object.
                    selfRowBinding.bindGroup(selfRow);
                }

                if (listContainer != null) {
                    // Email rows are cleared and rebuilt. labelsShown is reset so the first new
                    // row is highlighted again.
                    listContainer.removeAllViews();
                    labelsShown = false;
                    if (contact.emails != null && contact.emails.size() > 0) addPhoneRows(getLayoutInflater());
                }

                if (primaryContainer != null) {
                    // hasRows is reset so the first rebuilt number row takes the highlight. The
                    // rebuild adds work, cell, home and custom rows, with no extension row.
                    hasRows = false;
                    // Clear the primary container before the rows are added again
                    primaryContainer.removeAllViews();

                    if (contact != null) {
                        if (!"".equals(contact.getWorkNumber()))
                            addMobileRow(getLayoutInflater());
                        if (!"".equals(contact.getCellNumber()))
                            addEmailRow(getLayoutInflater());
                        if (!"".equals(contact.getHomeNumber()))
                            addWorkPhoneRow(getLayoutInflater());
                        if(contact!=null && !contact.nickname.isEmpty())
                            addCustomRows(getLayoutInflater());//nicknames saved as label:number pairs

                    }
                }

                // Writes the updated object back at its old index in the shared list. For
                // ContactCard instances it then queues a save on the activity's executor, so the
                // save does not run on this thread.
                if (ContactFragment.instance != null && globalIndex >= 0) {
                    ContactCard.allContacts.set(globalIndex, contact);
                    ContactListViewModel listViewModel = ContactFragment.instance.viewModel;
                    if (listViewModel != null && contact instanceof ContactCard) {
                        LinphoneActivity.executor.execute(new ContactSaveTask(listViewModel.contactRepo, (ContactCard) contact, 0));
                    }
                }

                // A short toast confirms that the rows were refreshed.
                Toast.makeText(getContext(), 2131951891, Toast.LENGTH_SHORT).show();
            }
        }

        configureActionBar();
        // Both flags are reset so any rows added later are highlighted as section starts.
        labelsShown = false;
        hasRows = false;

        // Restores the button that onPause hid; only remote contacts show it.
        if (isRemoteContact)
        {
            editFab.setVisibility(View.VISIBLE);
            editFab.bringToFront();
        }
        else
        {
            editFab.setVisibility(View.GONE);
        }

        super.onResume();
    }

    /**
     * The extension row is always highlighted and sets hasRows, so number rows added after it are
     * not highlighted.
     */
    public void addHomePhoneRow(LayoutInflater layoutInflater) {
        if (!"".equals(contact.getExtension())) {
            MessageRowBinding rowBinding = (MessageRowBinding) DataBindingUtil.inflate(layoutInflater, 2131558589, parentContainer, false);
            homePhoneRow = new ContactInfo();
            rowBinding.bindRemoteMessage(clickListener);
            homePhoneRow.isNumber = true;
            if (UserSession.isChatEnabled(getContext())) homePhoneRow.clickable = true;
            hasRows = true;
            homePhoneRow.highlighted = true;
            homePhoneRow.bordered = true;
            homePhoneRow.iconRes = 2131231086;

            ContactInfo homePhoneTemp = homePhoneRow;
            homePhoneTemp.value = PhoneFormatter.format(contact.getExtension());
            homePhoneTemp.label = getResources().getString(2131952082);
            // Maps sortOrder to callType: 0 stays 0, 2 stays 2 and any other non-negative value
            // becomes 1, e.g. 5 gives 1. A negative sortOrder leaves the call icon off.
            int sort = contact.sortOrder;
            if (sort >= 0) {
                switch (sort) {
                    case 0:
                        homePhoneRow.callType = 0;
                        break;
                    case 2:
                        homePhoneRow.callType = 2;
                        break;
                    default:
                        homePhoneRow.callType = 1;
                        break;
                }
                homePhoneRow.showCallIcon = true;
                homePhoneRow.callEnabled = true;
            }
            // The action control is turned on only when the contact reports itself visible for
            // this context.
            if (contact.isVisible(getContext())) {
                homePhoneRow.actionVisible = true;
                homePhoneRow.actionEnabled = true;
            }

            rowBinding.bindGroup(homePhoneRow);
            // Any view already at index 0 is replaced rather than pushed down, so the extension
            // row stays at the top.
            if (primaryContainer.getChildCount() > 0)
                primaryContainer.removeViewAt(0);
            primaryContainer.addView(rowBinding.getRoot(), 0);
        }
    }

    /**
     * Despite the method name, this row shows the contact's home number. It is appended after any
     * existing number rows.
     */
    public void addWorkPhoneRow(LayoutInflater layoutInflater) {
        MessageRowBinding rowBinding = (MessageRowBinding) DataBindingUtil.inflate(layoutInflater, 2131558589, parentContainer, false);
        workPhoneRow = new ContactInfo();
        rowBinding.bindRemoteMessage(clickListener);
        workPhoneRow.isNumber = true;
        if (UserSession.isChatEnabled(getContext())) workPhoneRow.clickable = true;
        if (!hasRows) {
            hasRows = true;
            workPhoneRow.highlighted = true;
            workPhoneRow.bordered = true;
            workPhoneRow.iconRes = 2131231086;
        }

        ContactInfo tempRow = workPhoneRow;
        tempRow.value = PhoneFormatter.format(contact.getHomeNumber());
        tempRow.label = getResources().getString(2131952160);
        rowBinding.bindGroup(workPhoneRow);
        primaryContainer.addView(rowBinding.getRoot());
    }

    /**
     * This row shows the contact's work number. It takes the highlight only if it is the first
     * number row.
     */
    public void addMobileRow(LayoutInflater layoutInflater) {
        MessageRowBinding rowBinding = (MessageRowBinding) DataBindingUtil.inflate(layoutInflater, 2131558589, parentContainer, false);
        rowBinding.bindRemoteMessage(clickListener);
        mobilePhoneRow = new ContactInfo();
        mobilePhoneRow.isNumber = true;
        if(UserSession.isChatEnabled(getContext()))mobilePhoneRow.clickable=true;
        if (!hasRows) {
            hasRows = true;
            mobilePhoneRow.highlighted = true;
            mobilePhoneRow.bordered = true;
            mobilePhoneRow.iconRes = 2131231086;
        }

        ContactInfo mobileTemp = mobilePhoneRow;
        mobileTemp.value = PhoneFormatter.format(contact.getWorkNumber());
        mobileTemp.label = getResources().getString(2131952942);
        rowBinding.bindGroup(mobileTemp);
        primaryContainer.addView(rowBinding.getRoot());
    }

    /**
     * This row shows the contact's cell number as a number row, not an email.
     */
    public void addEmailRow(LayoutInflater layoutInflater) {
        MessageRowBinding rowBinding = (MessageRowBinding) DataBindingUtil.inflate(layoutInflater, 2131558589, parentContainer, false);
        emailRow = new ContactInfo();
        rowBinding.bindRemoteMessage(clickListener);
        emailRow.isNumber = true;
        if (UserSession.isChatEnabled(getContext())) emailRow.clickable = true;
        if (!hasRows) {
            hasRows = true;
            emailRow.highlighted = true;
            emailRow.bordered = true;
            emailRow.iconRes = 2131231086;
        }
        ContactInfo mobileTemp = emailRow;
        mobileTemp.value = PhoneFormatter.format(contact.getCellNumber());
        mobileTemp.label = getResources().getString(2131951816);
        rowBinding.bindGroup(emailRow);
        primaryContainer.addView(rowBinding.getRoot());
    }

    // Adds one number row: 0 extension, 1 work, 2 cell, 3 home
    public void addNumberRow(int rowType) {
        switch (rowType) {
            case 0:
                if (!"".equals(contact.getExtension())) {
                    MessageRowBinding rowBinding = (MessageRowBinding) DataBindingUtil.inflate(getLayoutInflater(), 2131558589, parentContainer, false);
                    homePhoneRow = new ContactInfo();
                    rowBinding.bindRemoteMessage(clickListener);
                    homePhoneRow.isNumber = true;
                    if (UserSession.isChatEnabled(getContext())) homePhoneRow.clickable = true;
                    if (!hasRows) {
                        hasRows = true;
                        homePhoneRow.highlighted = true;
                        homePhoneRow.bordered = true;
                        homePhoneRow.iconRes = 2131231086;
                    }
                    homePhoneRow.value = PhoneFormatter.format(contact.getExtension());
                    homePhoneRow.label = getResources().getString(2131952082);
                    rowBinding.bindGroup(homePhoneRow);
                    primaryContainer.addView(rowBinding.getRoot());
                }
                break;
            case 1:
                if (!"".equals(contact.getWorkNumber()))
                    addMobileRow(getLayoutInflater());
                break;
            case 2:
                if (!"".equals(contact.getCellNumber()))
                    addEmailRow(getLayoutInflater());
                break;
            case 3:
                if (!"".equals(contact.getHomeNumber()))
                    addWorkPhoneRow(getLayoutInflater());
                break;
        }
    }

    /**
     * One detail row with role 1 per entry of the contact's email list; only the first row added
     * while labelsShown is false is highlighted.
     */
    public void addPhoneRows(LayoutInflater layoutInflater) {
        for (int i = 0; i < contact.emails.size(); i++) {
            MessageRowBinding rowBinding = (MessageRowBinding) DataBindingUtil.inflate(layoutInflater, 2131558589, parentContainer, false);
            tempRow = new ContactInfo();
            rowBinding.bindRemoteMessage(clickListener);
            tempRow.role = 1;
            tempRow.isDetail = true;
            rowBinding.bindRemoteMessage(clickListener);

            if (!labelsShown) {
                labelsShown = true;
                tempRow.highlighted = true;
                tempRow.bordered = true;
                tempRow.iconRes = 2131230880;
            }

            // An empty entry gives a hidden row and hides the section view. A non-empty one shows
            // it, so the view follows the last entry. For example, ["a@b", ""] ends with the view
            // invisible.
            if (contact.emails.get(i).equals("")) {
                tempRow.visible = false;
                rootView.findViewById(2131362415).setVisibility(View.INVISIBLE);
            } else {
                rootView.findViewById(2131362415).setVisibility(View.VISIBLE);
                tempRow.value = (String) contact.emails.get(i);
                tempRow.label = getResources().getString(2131952048);
            }

            rowBinding.bindGroup(tempRow);
            listContainer.addView(rowBinding.getRoot());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This observer is tied to the view lifecycle, so it is removed when the view is destroyed
        // and added again with each new view.
        viewModel.eventData.observe(getViewLifecycleOwner(), new ContactDetailsObserver(this, 2));
    }

    public void addCustomRows(LayoutInflater layoutInflater) {
        // Splits "tag:value;tag:value;" into entries. Trailing empty strings are dropped by split.
        ArrayList<String> nicknameArr = new ArrayList<>(Arrays.asList(contact.nickname.split(";")));

        for (String nickname : nicknameArr) {
            MessageRowBinding rowBinding = null;
            ContactInfo customRow = null;
            if (!nickname.equals("")) {
                // Cuts at the first colon, so each non-empty entry must contain one. For example,
                // "Fax:1:2" gives tag "Fax" and value "1:2".
                String tag = nickname.substring(0, nickname.indexOf(":"));
                String value = nickname.substring(nickname.indexOf(":") + 1);
                // Entries with no number are skipped, and an empty or "null" tag is replaced by a
                // default label string.
                if (value.equals("")) continue;
                if (tag.equals("") || tag.equals("null")) tag = getString(2131951964);
                rowBinding = (MessageRowBinding) DataBindingUtil.inflate(layoutInflater, 2131558589, parentContainer, false);
                customRow = new ContactInfo();
                rowBinding.bindRemoteMessage(clickListener);
                customRow.isNumber = true;
                if(UserSession.isChatEnabled(getContext()))customRow.clickable=true;
                if (!hasRows) {
                    hasRows = true;
                    customRow.highlighted = true;
                    customRow.bordered = true;
                    customRow.iconRes = 2131231086;
                }
                customRow.value = PhoneFormatter.format(value);
                customRow.label = tag;

                rowBinding.bindGroup(customRow);
                // Each custom row is also kept in customRows as well as being added to
                // primaryContainer.
                customRows.add(customRow);
                primaryContainer.addView(rowBinding.getRoot());
            }
        }
    }
}
