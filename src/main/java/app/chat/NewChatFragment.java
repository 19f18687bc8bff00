/*
 * Runs the bottom-sheet screen for starting a chat. It merges directory, phone, card and SIP
 * contacts into a sorted, filterable list, then records the recipients picked through
 * onCallUpdated or typed into the filter field, both as Contact objects and as normalized numbers.
 * Depending on SMS support and the saved FROM number, each pick either opens the conversation in
 * LinphoneActivity at once or rebuilds the list without the chosen contacts so more can be added.
 * createSessionId turns the recipient numbers, the user and the domain into a hashed conversation
 * id. The FROM number is an index into DirectoryFilter.history, stored in shared preferences, and
 * falls back to the first entry when it is out of range.
 */
package app.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.lanralin.snapmobileandroid.objects.CallUpdateListener;
import com.lanralin.snapmobileandroid.objects.ContactComparator;
import com.lanralin.snapmobileandroid.objects.ServiceTag;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.ImageLoadRequest;
import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;

import java.util.ArrayList;
import java.util.Iterator;

import app.adapters.ContactAdapter;
import app.api.ApiClient;
import androidx.core.content.ContextCompat;
import android.view.inputmethod.InputMethodManager;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import app.chat.tasks.CancelDispatchListener;
import app.chat.tasks.ClickDispatchListener;
import addparticipants.DrawableLoadListener;
import addparticipants.WindowFocusLogger;
import app.callhistory.Contact;
import app.callhistory.ContactCard;
import app.callhistory.DirectoryFilter;
import app.callhistory.ServerContact;
import app.callhistory.UserSession;
import app.util.CallIdMapper;
import androidx.lifecycle.ViewModelProvider;
import com.google.android.material.snackbar.Snackbar;
import com.lanralin.snapmobileandroid.R;
import app.ui.SearchTextWatcher;
import app.logging.AppUtils;
import app.viewmodel.DialogStateViewModel;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;

public class NewChatFragment extends BottomSheetDialogFragment implements CallUpdateListener, ServiceTag {
    public static final int DEFAULT_INDEX = 0;
    private static final String TAG = "NewChatFrag";
    private static final String SAVED_SMS_NUMBER = "Saved SMS Number";
    /**
     * Named contacts from ServerContact.otherContacts, loaded in onCreate. The list is empty when
     * the user has no SMS numbers, and onCallUpdated may remove entries from this list itself.
     */
    public ArrayList sipContacts;
    /**
     * Named contacts from ServerContact.sharedContacts, also empty without SMS numbers, and merged
     * into the shown list only while the directory is visible.
     */
    public ArrayList phoneContacts;

    /**
     * Set by toggleProgressSnackbar(true) so the same snackbar can be dismissed later, and null
     * when none is pending.
     */
    public Snackbar pendingSnackbar;
    public ChipGroup chipGroup;
    public ContactAdapter adapter;
    public RecyclerView contactsList;
    public BottomSheetDialog bottomSheetDialog;
    /**
     * Contacts picked so far. continueToConversation may replace the list with the extended copy
     * returned by addTypedContact.
     */
    public ArrayList selectedContacts = new ArrayList<>();
    public RelativeLayout listContainer;
    // The contact list area, shown while no recipient is picked yet.
    public View contactsContainer;
    public EditText filterInput;

    /**
     * Set by the most recent onCallUpdated pick: true for an extension, false for a phone contact.
     * continueToConversation uses it to choose which selected number opens a group chat, and
     * passes it negated to openConversation.
     */
    public boolean isServerContact = false;


    /**
     * Recipient numbers in pick order, added in normalized form. The first entry decides which
     * path createSessionId takes, and its entries are the numbers passed to openConversation.
     */
    public final ArrayList selectedNumbers = new ArrayList();
    public TextView headerText;
    public TextView fromNumberLabel;

    public RelativeLayout fromNumberContainer;
    public RelativeLayout fromNumberRow;
    public TextView recipientsLabel;
    public CardView fromNumberCard;
    public SharedPreferences preferences;
    public boolean skipDirectory = false;
    /**
     * Saved FROM index, read once in onCreate. isSavedNumberEnabled uses this copy, while the
     * other methods read the preference again on each call.
     */
    public int savedNumberIndex = 0;
    public View rootView;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be loaded before onCreateView, which reads the saved FROM index and
        // builds the FROM label from them.
        preferences = getActivity().getSharedPreferences(getString(2131952905), Context.MODE_PRIVATE);
        savedNumberIndex = CallIdMapper.getInt(preferences, SAVED_SMS_NUMBER);
        sipContacts = getSipContacts();
        phoneContacts = getPhoneContacts();
        ViewModelProvider viewModelProvider = new ViewModelProvider(requireActivity());
        DialogStateViewModel viewModel = (DialogStateViewModel) viewModelProvider.get(DialogStateViewModel.class);
        // Both observers are registered on the activity-scoped view model and tied to this
        // fragment's lifecycle, so they stop receiving values once the fragment is destroyed.
        viewModel.dialogVisible.observe(this, new MapObserver(this, 0));
        viewModel.dialogMessage.observe(this, new MapObserver(this, 1));
    }

    /**
     * Static helper that adds a removable chip for a contact, using the avatar it is given. A
     * click on the close icon goes to ClickDispatchListener in mode 9. Nothing happens once the
     * fragment has lost its context.
     */
    public static void addContactChip(NewChatFragment fragment, Drawable avatar, Contact contact) {
        if (fragment.getContext() != null) {
            Chip chip = new Chip(fragment.getContext(), null);
            // The chip shows the contact's formatted name after PhoneFormatter has processed it.
            String phoneNumber = PhoneFormatter.format(contact.getFormattedName(fragment.getContext()));
            chip.setText(phoneNumber);
            chip.setChipBackgroundColorResource(2131099720);
            Context context = fragment.getContext();
            Drawable icon = ContextCompat.getDrawable(context, 2131231093);
            chip.setCloseIcon(icon);
            chip.setCloseIconVisible(true);
            chip.setOnCloseIconClickListener(new ClickDispatchListener(fragment, chip, contact, 9));
            chip.setChipIcon(avatar);
            fragment.chipGroup.addView(chip);
        }
    }

    /**
     * Returns a new list on every call, so callers may change it freely. Contacts with a null or
     * empty display name are left out.
     */
    public static ArrayList getSipContacts() {
        ArrayList contactList = new ArrayList<>();
        if (!hasSmsNumbers()) {
            return contactList;
        }

        for (int i = 0; i < ServerContact.otherContacts.size(); i++) {
            Contact contact = (Contact) ServerContact.otherContacts.get(i);
            if (contact.getDisplayName() != null && !contact.getDisplayName().equals("")) {
                contactList.add(contact);
            }
        }
        return contactList;
    }

    /**
     * Works like getSipContacts, but reads from ServerContact.sharedContacts.
     */
    public static ArrayList getPhoneContacts() {
        ArrayList contactList = new ArrayList<>();
        if (!hasSmsNumbers()) {
            return contactList;
        }

        for (int i = 0; i < ServerContact.sharedContacts.size(); i++) {
            Contact contact = (Contact) ServerContact.sharedContacts.get(i);
            if (contact.getDisplayName() != null && !contact.getDisplayName().equals("")) {
                contactList.add(contact);
            }
        }
        return contactList;
    }

    /**
     * Compares normalized digits, so a typed number counts as one of the user's own SMS numbers
     * only if it equals one of the prefixes.
     */
    public static boolean containsSmsNumber(String number) {
        if (DirectoryFilter.history != null && !DirectoryFilter.history.isEmpty()) {
            for (DirectoryFilter history : (ArrayList<DirectoryFilter>) DirectoryFilter.history) {
                // Both sides pass through normalizeNumber, so typed text such as '(555) 123-4567'
                // matches a stored prefix of '15551234567'.
                if (normalizeNumber(history.prefix).equals(normalizeNumber(number))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The display-name length rule, under 10 characters, is what separates extensions from phone
     * numbers throughout this class. For example, '1234' counts as an extension but '5551234567'
     * does not.
     */
    public static boolean isExtension(Contact contact) {
        return ((contact instanceof ServerContact) &&
                contact.getDisplayName() != null &&
                !contact.getDisplayName().equals("") &&
                contact.getDisplayName().length() < 10);
    }

    /**
     * This gate decides whether SIP and shared contacts are loaded, whether card contacts join the
     * list, and how strictly typed numbers are checked.
     */
    public static boolean hasSmsNumbers() {
        return DirectoryFilter.history != null && !DirectoryFilter.history.isEmpty();
    }

    /**
     * All non-digits are removed first. For example, '(555) 123-4567' becomes '5551234567', which
     * has exactly 10 digits and so gains a leading 1 to give '15551234567'. An 11-digit
     * '15551234567' and an extension such as '1234' keep their digits unchanged, and null or empty
     * input gives ''.
     */
    public static String normalizeNumber(String number) {
        if (number == null || number.equals("") || number.length() == 0)
            return "";
        number = number.replaceAll("\\D", ""); // remove non digital chars
        if (number.length() == 10)
        {
            number = "1" + number; // add a leading 1
        }
        return number;
    }


    // With no SMS numbers every index is accepted; otherwise the number must exist, be flagged and be supported
    public static boolean isNumberSelectable(int index) {
        if (DirectoryFilter.history != null && !DirectoryFilter.history.isEmpty()) {
            // The bounds check runs before get(), so an index such as 2 with two stored numbers,
            // or any negative index, returns false instead of throwing.
            if (index < 0 || index >= DirectoryFilter.history.size()) {
                return false;
            }

            DirectoryFilter filter = (DirectoryFilter) DirectoryFilter.history.get(index);
            return filter.negated && UserSession.instance.supportsMms(filter);
        } else {
            return true;
        }
    }

    /**
     * Works on a copy, so the shared source list is never changed. A display name matches when it
     * contains the subscriber user as a substring, and only the last match is removed, so at most
     * one entry goes.
     */
    public static ArrayList removeOwnNumber(ArrayList contacts) {
        ArrayList contactsAndPhoneNumbers = new ArrayList<>(contacts);
        int ownNumberIndex = -1;

        // Remove the contact with the current subscriber's number
        for (int i = 0; i < contactsAndPhoneNumbers.size(); i++) {
            if (((Contact)contactsAndPhoneNumbers.get(i)).getDisplayName().contains(UserSession.getSubscriberUser())) {
                ownNumberIndex = i;
            }
        }

        if (ownNumberIndex != -1) {
            contactsAndPhoneNumbers.remove(ownNumberIndex);
        }
        return contactsAndPhoneNumbers;
    }

    /**
     * Handles a contact tapped in the list. The contact is recorded, the list is rebuilt without
     * it and without earlier picks, and then either the conversation opens at once or the sheet
     * stays open for more recipients. showContactOptions runs in both cases.
     */
    @Override
    public final void onCallUpdated(Contact contact)
    {
        listContainer.setVisibility(View.VISIBLE);
        // Clearing the filter lets the rebuilt list show every remaining contact.
        filterInput.setText("");
        AppUtils.logDebugDetail("Contact clicked", contact.getDisplayName());

        if (!selectedContacts.contains(contact))
        selectedContacts.add(contact);
        if (!selectedNumbers.contains(contact.getDisplayName()))
        selectedNumbers.add(normalizeNumber(contact.getDisplayName()));

        if (isExtension(contact)) {
            // Regular server Contact
            ArrayList contacts = UserSession.instance.directoryHidden || !ServerContact.regularContacts.contains(contact) ? sipContacts : removeOwnNumber(ServerContact.regularContacts);
            contacts.remove(contact);
            contacts.removeAll(selectedContacts);
            contacts.sort(new ContactComparator(1, true));
            setupContactList(contacts);
            isServerContact = true;

            // Because isExtension limits extensions to fewer than 10 characters, only SMS being
            // off or supportsApi41() returning false opens the conversation at this point.
            // Otherwise the sheet waits for more picks.
            if (!UserSession.instance.smsEnabled || contact.getDisplayName().length() >= 10 && !isSavedNumberEnabled() || !UserSession.supportsApi41() || !canUseSavedNumber() && contact.getDisplayName().length() >= 10) {
                continueToConversation();
            }

        } else {
            // Phone contact
            ArrayList newContacts = new ArrayList<>(ContactCard.allContacts);
            newContacts.addAll(sipContacts);
            if (!UserSession.instance.directoryHidden)
                newContacts.addAll(phoneContacts);

            // Remove the clicked contact in the contact list but keep it in the selected contacts list
            newContacts.remove(contact);
            newContacts.removeAll(selectedContacts);
            newContacts.sort(new ContactComparator(1, true));

            setupContactList(newContacts);
            isServerContact = false;

            // The conversation opens at once if the saved FROM number is not enabled, SMS is off,
            // the API is unsupported, or the saved number cannot be selected. Otherwise the sheet
            // stays open for more recipients.
            if (!isSavedNumberEnabled() || !UserSession.instance.smsEnabled || !UserSession.supportsApi41() || !canUseSavedNumber()) {
                continueToConversation();
            }

        }

        showContactOptions(contact);
    }

    /**
     * The sheet has a peek height of zero, cannot be hidden by dragging and does not fit to its
     * contents. Cancelling it goes to CancelDispatchListener in mode 4.
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setSoftInputMode(16);
        dialog.getBehavior().setState(3);
        dialog.getBehavior().setPeekHeight(0);
        dialog.setCancelable(true);

        dialog.getBehavior().setHideable(false);
        dialog.setOnCancelListener(new CancelDispatchListener(4, this));

        dialog.getBehavior().setFitToContents(false);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(2131558554, container, false);
        filterInput = rootView.findViewById(R.id.filterInput);
        headerText = rootView.findViewById(R.id.header_text);
        fromNumberLabel = rootView.findViewById(R.id.from_number_view);
        fromNumberRow = rootView.findViewById(R.id.from_number_row);
        recipientsLabel = rootView.findViewById(R.id.recipients_text);
        chipGroup = rootView.findViewById(R.id.tag_group);
        View backButton = rootView.findViewById(R.id.chat_back_button);
        View closeButton = rootView.findViewById(R.id.close_button);
        fromNumberCard = rootView.findViewById(R.id.from_number_card);
        ImageView fromArrow = rootView.findViewById(R.id.left_arrow);
        // The Enter key is handled by EnterKeyListener in mode 0. The close button, the back
        // button and the FROM row use ChatClickListener in modes 0 to 2, and a FROM container with
        // several numbers uses mode 3.
        filterInput.setOnKeyListener(new EnterKeyListener(this, 0));

        closeButton.setOnClickListener(new ChatClickListener(this, 0));
        backButton.setOnClickListener(new ChatClickListener(this, 1));
        fromNumberRow.setOnClickListener(new ChatClickListener(this, 2));


        contactsList = rootView.findViewById(R.id.contactsList);
        listContainer = rootView.findViewById(R.id.filterRelativeLayout);
        contactsContainer = rootView.findViewById(R.id.contacts_container);
        fromNumberContainer = rootView.findViewById(R.id.from_number_container);
        chipGroup = rootView.findViewById(R.id.tag_group);

        // Set FROM number, or hide the FROM panel if the user has no SMS numbers
        if (DirectoryFilter.history != null && !DirectoryFilter.history.isEmpty()) {
            // With a single SMS number there is nothing to choose, so the FROM container does not
            // respond to clicks and its arrow is hidden. Both branches call getSavedSmsNumber,
            // which needs a non-empty history, as checked just above.
            if (DirectoryFilter.history.size() == 1 ){
                fromNumberLabel.setText(getString(2131952737) + " " + getSavedSmsNumber());
                fromNumberContainer.setClickable(false);
                fromArrow.setVisibility(View.INVISIBLE);
            } else {
                fromNumberLabel.setText(getString(2131952737) + " " + getSavedSmsNumber());
                fromNumberContainer.setClickable(true);
                fromNumberContainer.setOnClickListener(new ChatClickListener(this, 3));
                fromArrow.setVisibility(View.VISIBLE);
            }
        } else {
            fromNumberContainer.setVisibility(View.GONE);
        }

        // Add server contacts unless the directory is hidden
        ArrayList list =  !UserSession.instance.directoryHidden ? new ArrayList<>(removeOwnNumber(ServerContact.regularContacts)) : new ArrayList<>();
        // Add phone contacts unless the directory is hidden
        if (!UserSession.instance.directoryHidden)
        list.addAll(phoneContacts);

        // Add card contacts if the user has SMS numbers
        if (hasSmsNumbers())
        list.addAll(ContactCard.allContacts);

        // Add Sip contacts
        list.addAll(sipContacts);

        // The list is sorted after merging, so the order of the addAll calls above does not change
        // what is shown. The own number is removed only from the regular directory contacts.
        list.sort(new ContactComparator(1, true));
        setupContactList(list);

        // The listener is registered here and removed again in onPause, onDismiss and onDestroy.
        rootView.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);

        // The preference is read again rather than using savedNumberIndex. When that FROM number
        // cannot be selected, the snackbar is kept in pendingSnackbar so
        // toggleProgressSnackbar(false) can dismiss it.
        if (!isNumberSelectable(CallIdMapper.getInt(preferences, SAVED_SMS_NUMBER))) {
            toggleProgressSnackbar(true);
        }

        return rootView;
    }

    public final WindowFocusLogger focusListener = new WindowFocusLogger(12);


    /**
     * With no avatar URL, or when isGravitarEnabled is false, this goes straight to
     * showContactDialog. Otherwise the avatar is loaded, with DrawableLoadListener in mode 1 set
     * as errorImage and DrawableTarget in mode 0 set as fallbackIndicator.
     */
    public final void showContactOptions(final Contact contact) {
        if (getContext() == null) return;

        if (contact.getAvatarUrl() == null || contact.getAvatarUrl().equals("")
                || !AppUtils.isGravitarEnabled(getContext()))
        {
            showContactDialog(contact);
            return;
        }

        ImageLoadRequest request = new ImageLoadRequest(getContext());
        request.path = contact.getAvatarUrl();
        request.height = 2131231029;
        request.crossFade = true;
        request.errorImage = new DrawableLoadListener(this, 1, contact);
        request.fallbackIndicator = new DrawableTarget(this, contact, 0);
        AppUtils.loadImage(request);



    }

    /**
     * Assumes the host is a LinphoneActivity. The cast throws for any other activity, as it does
     * in onPause, onResume and continueToConversation.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        ((LinphoneActivity) getActivity()).refreshToolbar();
    }

    /**
     * Chooses what to open from the current state. With nothing picked and no text, the sheet is
     * dismissed. Typed text is checked first, one pick opens a 1:1 conversation and several picks
     * open a group conversation. Every path that opens a conversation dismisses the sheet before
     * calling openConversation.
     */
    public final void continueToConversation()
    {
        if (selectedContacts.size() == 0 && filterInput.getText().toString().trim().equals(""))
        {
            dismiss();

        }
        else
        {
            AppUtils.logDebugDetail(TAG, "Is server contact" + isServerContact);

            if (!filterInput.getText().toString().trim().equals(""))
            {
                // if there is text in the input field, and an invalid number is entered, send a message back to the user saying it is invalid.
                String number = filterInput.getText().toString().trim();
                AppUtils.logDebugDetail(TAG, "continueToConversation: Number from filterText: " + number);

                // Text that is not a valid number, or that matches one of the user's own SMS
                // numbers, is cleared and explained in a snackbar. Each case has its own message.
                if (!isValidNumber(number) || containsSmsNumber(number))
                {
                    // reset view back to normalcy
                    filterInput.setText("");

                    String toast = containsSmsNumber(number)? getString(2131951813) : getString(2131952208);
                    showSnackbar(toast);
                    return;
                }

                String normalizedNumber = number;
                // With no earlier picks, the typed number alone starts a 1:1 chat.
                // openConversation gets the text as typed, with only surrounding spaces trimmed,
                // while selectedNumbers and so the session id get the normalized form.
                if (selectedContacts != null && selectedContacts.size()==0)
                {
                    selectedContacts = addTypedContact(number, false);
                    if (!selectedNumbers.contains(normalizeNumber(number)))
                    selectedNumbers.add(normalizeNumber(number));
                    dismiss();
                    ((LinphoneActivity)getActivity()).openConversation(normalizedNumber, null,createSessionId(true),!isServerContact);

                }

                else
                {
                    // With earlier picks, the typed number joins them and the picker is shown
                    // again instead of opening a chat.
                    selectedContacts = addTypedContact(number, true);
                    if (!selectedNumbers.contains(normalizeNumber(number)))
                    selectedNumbers.add(normalizeNumber(number));
                    showRecipientPicker();
                }


            }
            // One selected contact: 1:1 conversation
            else if (selectedContacts.size() == 1)
            {

                AppUtils.logDebugDetail("Continue to convo", ((Contact) selectedContacts.get(0)).getFormattedName(getContext()));
                dismiss();
                ((LinphoneActivity)getActivity()).openConversation((String) selectedNumbers.get(0), null,createSessionId(true),!isServerContact);
            }
            else
            {
                // Sorting selectedContacts does not reorder selectedNumbers, which stays in pick
                // order.
                selectedContacts.sort(new ContactComparator(5, true));
                // A server group opens on the first selected number, and a phone group opens on
                // the second.
                if (isServerContact) {
                    dismiss();
                    ((LinphoneActivity)getActivity()).openConversation((String) selectedNumbers.get(0), selectedNumbers,createSessionId(false),!isServerContact);
                } else {
                    dismiss();
                    ((LinphoneActivity)getActivity()).openConversation((String) selectedNumbers.get(1), selectedNumbers,createSessionId(false),!isServerContact);
                }

            }
        }
    }

    /**
     * Returns a copy of selectedContacts extended with the typed number and leaves the field
     * itself unchanged, so callers must assign the result. A contact found by
     * ContactUtility.findContact is added as it is, unless it is already selected. In that case,
     * or when no contact is found, a bare ContactCard built from the number is added, unless a
     * selected contact already has exactly that display name.
     */
    public final ArrayList addTypedContact(String number, boolean showContactOptions ) {

        ArrayList list = new ArrayList<>(selectedContacts);
        if (number != null && number.length() != 0) {
            if (ContactUtility.findContact(number) == null || selectedContacts.contains(ContactUtility.findContact(number))) {

                Contact contact = new ContactCard(number, null, null, number, null, null, null, null, null, null, null, null, "", null);
                boolean add = true;

                // Only add the typed number if no selected contact already has it
                for (Iterator iterator = selectedContacts.iterator(); iterator.hasNext(); ) {
                    if (((Contact) iterator.next()).getDisplayName().equals(number)) {
                        add = false;
                        break;
                    }
                }

                if (add) {
                    list.add(contact);
                }
            } else {
                list.add(ContactUtility.findContact(number));
            }

            // If nothing new was added, the last element is an earlier pick, so that pick's
            // options are shown again. The list cannot be empty in this branch.
            if (showContactOptions)
                showContactOptions(((Contact)list.get(list.size() - 1)));
        }
        return list;
    }

    /**
     * Needs DirectoryFilter.history to be non-null and non-empty, as onCreateView checks before
     * calling. A saved index that is out of range, such as 3 with two numbers, falls back to entry
     * 0.
     */
    public final String getSavedSmsNumber() {
        DirectoryFilter filter;
        int savedIndex = CallIdMapper.getInt(preferences, SAVED_SMS_NUMBER);

        if (savedIndex >= 0 && savedIndex < DirectoryFilter.history.size()) {
            filter = (DirectoryFilter) DirectoryFilter.history.get(savedIndex);
        } else {
            filter = (DirectoryFilter) DirectoryFilter.history.get(0);
        }

        return PhoneFormatter.format(filter.prefix);
    }

    /**
     * Only digits are allowed, so '555-1234' fails. With SMS numbers, any digit string passes.
     * Without them, only numbers under 10 digits pass, and only while the adapter holds at least
     * one item, so '1234' can pass but '5551234567' cannot. The adapter must already exist.
     */
    public final boolean isValidNumber(String number) {
        if (!number.matches("[0-9]+"))
            return false;

        if (hasSmsNumbers()) {
            return true;
        }

        return number.length() < 10 && this.adapter.items.size() > 0;
    }

    /**
     * Builds a new adapter over the given list and attaches it, and the empty filter query makes
     * it show every entry. When the fragment has no activity, nothing changes, and if the adapter
     * is still null, onResume builds one.
     */
    public final void setupContactList(ArrayList contacts) {
        if (this.getActivity() != null) {

            this.adapter = new ContactAdapter(contacts, this, true, null);
            this.adapter.getFilter().filter("");
            filterInput.addTextChangedListener(new SearchTextWatcher(2, this));
            contactsList.setHasFixedSize(true);
            this.contactsList.setLayoutManager(new LinearLayoutManager(this.getContext()));
            this.contactsList.setAdapter(this.adapter);
        }

    }

    /**
     * rootView is null if the view was never created, and the ViewTreeObserver may no longer be
     * alive, which makes it throw. The catch lets dismissal still reach super and the activity in
     * both cases.
     */
    @Override
    public final void onDismiss(DialogInterface di) {
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        } catch(Exception e) {
            e.printStackTrace();
        }
        LinphoneService.onWindowFocusChanged(false);
        super.onDismiss(di);
        FragmentActivity activity = this.getActivity();
        // The host activity is told about the dismissal only if it implements OnDismissListener.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener)activity).onDismiss(di);
        }
    }

    @Override
    public final void onDestroy() {
        // Uses the same guarded removal as onDismiss, since the fragment can be destroyed without
        // its view ever being created.
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        } catch(Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }



    @Override
    public final void onPause() {
        // Uses the same guarded removal. Removing a listener that was already removed has no
        // effect.
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        } catch(Exception e) {
            e.printStackTrace();
        }
        super.onPause();
        ((LinphoneActivity)getActivity()).refreshToolbar();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // An adapter is missing only if setupContactList never ran with an activity attached. The
        // list is then rebuilt here from the same sources, and any contact list that is still null
        // is reloaded first.
        if (this.adapter == null) {
            if (phoneContacts == null)
                phoneContacts = getPhoneContacts();

            if (sipContacts == null)
                sipContacts = getSipContacts();

            ArrayList contacts =  !UserSession.instance.directoryHidden ? new ArrayList<>(ServerContact.regularContacts) : new ArrayList<>();
            if (!UserSession.instance.directoryHidden)
                contacts.addAll(phoneContacts);

            if (hasSmsNumbers())
                contacts.addAll(ContactCard.allContacts);


            contacts.addAll(sipContacts);
            contacts.sort(new ContactComparator(1, true));

            this.adapter = new ContactAdapter(contacts, this, true, null);
            this.contactsList.setHasFixedSize(true);
            this.contactsList.setLayoutManager(new LinearLayoutManager(this.getContext()));
            this.contactsList.setAdapter(this.adapter);
        }

        AppUtils.logDebugDetail("NewChatFragment", "onResume");
        ((LinphoneActivity)this.getActivity()).newChatVisible = true;

        ((LinphoneActivity)this.getActivity()).invalidateOptionsMenu();
        getDialog().getWindow().setSoftInputMode(16);
    }

    /**
     * Skipped while the fragment is detached. The request hands its result to DrawableTarget in
     * mode 1 as fallbackIndicator.
     */
    public final void showContactDialog(final Contact contact) {
        if (this.getActivity() != null) {
            ImageLoadRequest request = new ImageLoadRequest(this.getActivity());
            request.width = 2131231029;
            request.crossFade = true;
            request.fallbackIndicator = new DrawableTarget(this, contact, 1);
            AppUtils.loadImage(request);
        }
    }

    // Builds the conversation's session id from its sorted, concatenated participants
    public final String createSessionId(boolean is1v1) {
        String sessionId;
        // is1v1 chooses the branch, but server versus phone is decided inside each branch by the
        // first selected number: anything shorter than 10 characters is treated as an extension.
        if (is1v1)
        {
            sessionId = "";
            ArrayList callIdElements = new ArrayList();

            // For example, extension '1234' gives the elements: the domain, user@domain and
            // 1234@domain.
            if (selectedNumbers.get(0) != null && !((String) selectedNumbers.get(0)).equals("") && ((String) selectedNumbers.get(0)).length() < 10) {
                AppUtils.logDebugDetail("NewChatFragment", "1v1 convo, server contact");
                // 1v1 with server contact :
                callIdElements.add(UserSession.getDomain());
                String subscriberUser = UserSession.getSubscriberUser();
                callIdElements.add(subscriberUser + "@" + UserSession.getDomain());
                callIdElements.add(selectedNumbers.get(0) + "@" + UserSession.getDomain());
            } else {
                String selectedNumber = (String) selectedNumbers.get(0);
                AppUtils.logDebugDetail("NewChatFragment", "1v1 convo, phone number");
                DirectoryFilter filter = null;
                int savedIndex = CallIdMapper.getInt(preferences, SAVED_SMS_NUMBER);

                if (DirectoryFilter.history != null && !DirectoryFilter.history.isEmpty()) {
                    if (savedIndex >= 0 && savedIndex < DirectoryFilter.history.size()) {
                        filter = (DirectoryFilter) DirectoryFilter.history.get(savedIndex);
                    } else {
                        filter = (DirectoryFilter) DirectoryFilter.history.get(0);
                    }
                }

                // A 10-digit number gains a leading 1, as in normalizeNumber. The saved FROM
                // prefix, picked the same way as in getSavedSmsNumber, is added only when the user
                // has SMS numbers.
                callIdElements.add(selectedNumber.length() == 10 ? "1" + selectedNumber : selectedNumber);
                if (filter != null)
                callIdElements.add(filter.prefix);

                String subscriberUser = UserSession.getSubscriberUser();
                callIdElements.add(subscriberUser + "@" + UserSession.getDomain());
                callIdElements.add(UserSession.getDomain());
            }

            callIdElements.sort(new StringComparator(1));

            sessionId = "";

            String str;
            // Each element is appended in its sorted order with no separator, and commas are
            // stripped afterwards, so the elements 'a' and 'b,c' give 'abc'.
            for(Iterator iterator = callIdElements.iterator(); iterator.hasNext(); sessionId = sessionId + str) {
                str = (String)iterator.next();
            }

            sessionId = sessionId.replaceAll(",", "");
            AppUtils.logDebug("Session id created, 1v1 convo");
        }
        else
        {
            sessionId = "";
            ArrayList callIdElements = new ArrayList<>();

            if (selectedNumbers.get(0) != null && !((String) selectedNumbers.get(0)).equals("") && ((String) selectedNumbers.get(0)).length() < 10) {
                AppUtils.logDebugDetail("NewChatFragment", "group convo, server contact");
                callIdElements.add(UserSession.getDomain());
                String members = UserSession.getSubscriberUser();
                callIdElements.add(members + "@" + UserSession.getDomain());
                members = "";

                int i;
                for(i = 0; i < selectedNumbers.size(); ++i) {
                    // Every member is normalized before joining. The commas placed between members
                    // here are stripped after joining, so in the hashed string the members run
                    // together.
                    members = members + normalizeNumber((String) selectedNumbers.get(i));
                    if (i <= selectedContacts.size() - 2) {
                        members = members + ",";
                    }
                }

                callIdElements.add(members);

            } else {
                AppUtils.logDebugDetail("NewChatFragment", "group convo, phone contact");
                // Without SMS numbers, nothing is added in this branch, so the element list stays
                // empty.
                if (DirectoryFilter.history != null && !DirectoryFilter.history.isEmpty()) {
                    int savedIndex = CallIdMapper.getInt(preferences, SAVED_SMS_NUMBER);
                    // As in the 1:1 path, an out-of-range saved index falls back to the first number.
                    DirectoryFilter filter = (DirectoryFilter) DirectoryFilter.history.get(savedIndex >= 0 && savedIndex < DirectoryFilter.history.size() ? savedIndex : 0);
                    callIdElements.add(filter.prefix);

                    for (String number :
                            (ArrayList<String>) selectedNumbers) {
                        String normalizedNumber = normalizeNumber(number);
                        // Numbers already present are skipped, including one equal to the FROM
                        // prefix, so no element appears twice in the id.
                        if (!callIdElements.contains(normalizedNumber))
                        callIdElements.add(normalizedNumber);

                    }
                }
            }

            callIdElements.sort(new StringComparator(0));

            String str;
            for(Iterator iterator = callIdElements.iterator(); iterator.hasNext(); sessionId = sessionId + str) {
                str = (String)iterator.next();
            }

            sessionId = sessionId.replaceAll(",", "");
            AppUtils.logDebug("Session id created");
        }

        // The joined string is hashed with ApiClient.md5Hex, so the same elements in the same
        // order always give the same id.
        return ApiClient.md5Hex(sessionId);
    }


    // Hides the soft keyboard opened for the recipient filter.
    public final void hideKeyboard() {
        if (getContext() != null && filterInput != null) {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(filterInput.getWindowToken(), 0);
        }
    }

    public final void showSnackbar(String message) {
        // Shown only while the dialog has a window. Anchoring to fromNumberContainer places the
        // snackbar above the FROM row.
        if (getDialog() != null && getDialog().getWindow() != null) {
            AppUtils.logDebugDetail(TAG, "Showing snackbar with message: " + message);
            Snackbar snackbar = Snackbar.make(getDialog().getWindow().getDecorView(), message, 0);
            snackbar.setAnchorView(fromNumberContainer);
            snackbar.show();
        }
    }

    /**
     * true creates a new snackbar and stores it in pendingSnackbar, and false dismisses that
     * snackbar and clears the field. Both do nothing while the dialog has no window.
     */
    public final void toggleProgressSnackbar(boolean show) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            if (show) {
                Snackbar snackbar = Snackbar.make(getDialog().getWindow().getDecorView(), getString(2131952495), -2);
                snackbar.setAnchorView(fromNumberContainer);
                this.pendingSnackbar = snackbar;
                this.pendingSnackbar.show();
            } else {
                if (this.pendingSnackbar != null) {
                    this.pendingSnackbar.dismiss();
                    this.pendingSnackbar = null;
                }
            }
        }
    }

    /**
     * Requires at least one selected contact, because the first one is read after the list is
     * rebuilt. continueToConversation calls it only after adding the typed number to earlier
     * picks.
     */
    public final void showRecipientPicker() {
        filterInput.setText("");
        listContainer.setVisibility(View.VISIBLE);
        if (selectedContacts.size() > 0)
            recipientsLabel.setText(2131951682);
        else
            recipientsLabel.setText(2131952733);


        ArrayList list = !UserSession.instance.directoryHidden ? new ArrayList<>(removeOwnNumber(ServerContact.regularContacts)) : new ArrayList<>();

        if (!UserSession.instance.directoryHidden)
            list.addAll(phoneContacts);

        if (hasSmsNumbers())
            list.addAll(ContactCard.allContacts);


        list.addAll(sipContacts);
        // Contacts already picked are left out, so they cannot be picked twice.
        list.removeAll(selectedContacts);
        list.sort(new ContactComparator(1, true));

        setupContactList(list);

        Contact firstContact = (Contact) selectedContacts.get(0);
        // Applies the same rule for opening the conversation at once as onCallUpdated, using the
        // first selected contact's display name.
        if (!UserSession.instance.smsEnabled || firstContact != null && firstContact.getDisplayName().length() >= 10 && !isSavedNumberEnabled() || !UserSession.supportsApi41() || !canUseSavedNumber() && firstContact != null && firstContact.getDisplayName().length() >= 10) {
            continueToConversation();
        }
    }

    /**
     * Reads savedNumberIndex, which was taken from the preference in onCreate, not the current
     * preference. An index past the end of history gives false.
     */
    public final boolean isSavedNumberEnabled() {
        if (DirectoryFilter.history != null && !DirectoryFilter.history.isEmpty()) {
            if (savedNumberIndex >= DirectoryFilter.history.size())
                return false;
            DirectoryFilter savedFilter = (DirectoryFilter) DirectoryFilter.history.get(savedNumberIndex);
            return savedFilter.negated;

        } else {
            return false;
        }
    }

    /**
     * Unlike isNumberSelectable, this returns false when the user has no SMS numbers. Otherwise it
     * checks the index currently saved in preferences.
     */
    public final boolean canUseSavedNumber() {
        if (DirectoryFilter.history != null && !DirectoryFilter.history.isEmpty()) {
            int savedIndex = CallIdMapper.getInt(preferences, SAVED_SMS_NUMBER);
            return isNumberSelectable(savedIndex);
        }
            return false;

    }

}
