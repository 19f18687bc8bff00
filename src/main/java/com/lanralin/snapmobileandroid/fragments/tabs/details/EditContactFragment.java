/*
 * Shows a bottom sheet for editing an existing contact's name, three phone numbers and email
 * addresses, then sends the result to the server and to the screens that list contacts. onCreate
 * reads the contact, its kind and an optional prefilled number from the arguments. onCreateView
 * fills the fields from that state and applies the prefilled number last, so it replaces the
 * stored one. saveContact builds a ServerContact from the edited fields, posts an update and swaps
 * the old object out of each ContactFragment list that holds it. It then publishes the result
 * through EventViewModel and a "contactUpdated" fragment result and closes the sheet.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import addparticipants.BottomSheetShowListener;
import addparticipants.WindowFocusLogger;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.callhistory.Contact;
import app.callhistory.ContactCard;
import app.callhistory.ServerContact;
import app.callhistory.UserSession;

import app.calllog.CallHistoryFragment;
import app.calllog.ContactFragment;

import app.chat.EditContactChangeWatcher;
import app.chat.EmailFieldWatcher;

import app.logging.AppUtils;

import app.viewmodel.EventViewModel;

import androidx.lifecycle.ViewModelProvider;


import com.google.android.material.transition.MaterialSharedAxis;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.microsoft.graph.models.a_2;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;


import java.util.ArrayList;
import java.util.List;
import java.util.Arrays;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;

public class EditContactFragment extends BottomSheetDialogFragment {

    /**
     * Static flag shared by all instances; saveContact sets it back to false at the start of each
     * save.
     */
    public static boolean sContactsChanged = false;
    /**
     * Contact being edited, taken from the "contact" argument. When it is null, onCreateView
     * leaves the fields empty, and saveContact skips the update and only hides the keyboard,
     * refreshes call history and closes.
     */
    public Contact contact;

    public EditText firstNameEdit;
    public EditText lastNameEdit;
    public EditText numberEdit;
    public EditText extensionEdit;
    public EditText mobileEdit;
    public LinearLayout emailContainer;
    public TextView errorText;
    public EventViewModel viewModel;
    /**
     * Read from the "Is valid contact" argument, default true. When false, saveContact still posts
     * the update but leaves the ContactFragment lists untouched.
     */
    public boolean isValidContact = true;
    /**
     * Picks the field that receives prefilledNumber: 1 the work number field, 2 the extension
     * field, any other value the mobile field.
     */
    public int prefilledNumberType;
    public String prefilledNumber;

    // Store the rootView for cleaning up any listeners
    public View rootView;
    /**
     * Registered on the view tree in onCreateView and removed in onPause, onDismiss and onDestroy;
     * removal needs this same instance to find it.
     */
    public final WindowFocusLogger focusListener = new WindowFocusLogger(11);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Limit the enter transition to the toolbar
        MaterialSharedAxis containerTransform = new MaterialSharedAxis(MaterialSharedAxis.X, true);
        // addTarget is skipped when the toolbar id is already in the target list, so the id is
        // never added twice.
        List<Integer> targetIds = containerTransform.getTargetIds();
        Integer toolbarId = R.id.toolbar2;
        if (targetIds == null) {
            targetIds = new ArrayList<>();
        }
        if (!targetIds.contains(toolbarId)) {
            containerTransform.addTarget(toolbarId);
        }

        setEnterTransition(containerTransform);

        // The return transition slides the other way along X and is given no targets, so it
        // applies to the whole view.
        containerTransform = new MaterialSharedAxis(MaterialSharedAxis.X, false);
        setReturnTransition(containerTransform);

        ((LinphoneActivity) requireActivity()).prepareEditContactLayout();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // "is_phone_contact" decides whether the serialized "contact" is cast to ContactCard
            // or ServerContact. A missing "number_type" reads as 0, which later sends the
            // prefilled number to the mobile field.
            isValidContact = getArguments().getBoolean("Is valid contact", true);

            if (getArguments().getBoolean("is_phone_contact"))
                contact = (ContactCard) getArguments().getSerializable("contact");
            else
                contact = (ServerContact) getArguments().getSerializable("contact");

            prefilledNumberType = bundle.getInt("number_type");
            prefilledNumber = bundle.getString("number");
        }


        // The view model is scoped to the activity, so the event published in saveContact reaches
        // other fragments of the same activity.
        viewModel = (EventViewModel) new ViewModelProvider(requireActivity()).get(EventViewModel.class);

        // TabFragment.menu is static and may be unset; the search action is collapsed only when
        // both the menu and its search item exist.
        if (TabFragment.menu != null && TabFragment.menu.findItem(R.id.menuSearch) != null) {
            TabFragment.menu.findItem(R.id.menuSearch).collapseActionView();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, final ViewGroup viewGroup, Bundle bundle) {
        View viewContactInfo = layoutInflater.inflate(R.layout.contact_info, viewGroup, false);

        rootView = viewContactInfo;
        // The root view is made focusable in touch mode and takes focus, so no text field holds
        // focus when the sheet opens.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        AppUtils.logDebugDetail("Phone number from ChatSMSDetails", getArguments() != null ? getArguments().getString("number") : "");

        firstNameEdit = viewContactInfo.findViewById(R.id.first_name_edit);
        lastNameEdit = viewContactInfo.findViewById(R.id.last_name_edit);
        numberEdit = viewContactInfo.findViewById(R.id.number_edit);
        extensionEdit = viewContactInfo.findViewById(R.id.extension_edit);
        mobileEdit = viewContactInfo.findViewById(R.id.mobile_edit);
        emailContainer = viewContactInfo.findViewById(R.id.email_container);

        errorText = viewContactInfo.findViewById(R.id.errorText);
        if (contact != null) {
            // Rows already in the inflated container are removed, so it holds only the rows built
            // below.
            if (emailContainer != null && emailContainer.getChildCount() > 0) {
                emailContainer.removeAllViews();
            }

            if (contact.emails.size() > 0) {
                boolean isFirst = true;
                for (String email : (ArrayList<String>) contact.emails) {
                    if (!email.trim().equals("")) {
                        emailContainer.addView(createEmailLayout(email, viewGroup, isFirst, false));
                        isFirst = false;
                    }
                }
                emailContainer.addView(createEmailLayout("", viewGroup, isFirst, true));

            } else {
                // With no stored emails, a single empty row marked as first is added, so the
                // container always has at least one row.
                if (emailContainer != null)
                    emailContainer.addView(createEmailLayout("", viewGroup, true, true));
            }

            View detailsView = viewContactInfo;
            // Only non-empty stored numbers are written into their fields.
            if (!contact.getWorkNumber().equals(""))
                numberEdit.setText(contact.getWorkNumber());
            if (!contact.getCellNumber().equals(""))
                extensionEdit.setText(contact.getCellNumber());
            if (!contact.getHomeNumber().equals(""))
                mobileEdit.setText(contact.getHomeNumber());

            firstNameEdit.setText(contact.getFirstName());
            lastNameEdit.setText(contact.getLastName());

            // A sortOrder other than -1 makes the names and the first email row read-only and
            // grey. The first row always exists at this point because the code above adds at least
            // one.
            if (contact.sortOrder != -1) {
                firstNameEdit.setEnabled(false);
                firstNameEdit.setTextColor(getContext().getColor(R.color.bluish_grey));

                lastNameEdit.setEnabled(false);
                lastNameEdit.setTextColor(getContext().getColor(R.color.bluish_grey));

                // Clearing the end icon removes the field's trailing icon in addition to disabling
                // the field.
                TextInputLayout et = (TextInputLayout) emailContainer.getChildAt(0).findViewById(R.id.layoutEmailAddresss);
                et.setEnabled(false);
                et.setEndIconDrawable(null);
                EditText editText = (EditText) et.findViewById(R.id.emailAddress);
                editText.setTextColor(getContext().getColor(R.color.bluish_grey));
            }

            // A non-empty extension changes the layout: vLine and scrollView become visible, and
            // viewHolderContactInfoEdit is hidden but keeps its space. The extension itself is
            // shown as disabled text in errorText.
            if (!contact.getExtension().equals("")) {
                detailsView.findViewById(R.id.vLine).setVisibility(View.VISIBLE);
                detailsView.findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
                detailsView.findViewById(R.id.viewHolderContactInfoEdit).setVisibility(View.INVISIBLE);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(contact.getExtension());
                errorText.setEnabled(false);
            }

        }

        // Each name and number field gets its own EditContactChangeWatcher, with codes 0 to 4 in
        // field order.
        firstNameEdit.addTextChangedListener(new EditContactChangeWatcher(0));
        lastNameEdit.addTextChangedListener(new EditContactChangeWatcher(1));
        numberEdit.addTextChangedListener(new EditContactChangeWatcher(2));
        extensionEdit.addTextChangedListener(new EditContactChangeWatcher(3));
        mobileEdit.addTextChangedListener(new EditContactChangeWatcher(4));


        // The back icon only dismisses the sheet, without saving. Menu item clicks go to a
        // listener built with code 11 and this fragment.
        Toolbar toolbar = viewContactInfo.findViewById(R.id.toolbar2);
        toolbar.setTitle(getString(R.string.edit_contact_heading));
        toolbar.setNavigationIcon(R.drawable.back4);
        toolbar.setNavigationOnClickListener(
                v -> dismiss());

        toolbar.inflateMenu(R.menu.options_account_info);
        toolbar.setOnMenuItemClickListener(
                new com.google.gson.internal.bind.h_2(11, this));

        // The listener goes on the inflated root's tree; the later removals go through rootView,
        // which is the same view.
        viewContactInfo.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);

        //show prefilled number if exists
        if (prefilledNumber != null && !prefilledNumber.equals("")) {
            // Runs after the contact's stored numbers are set, so a prefilled number replaces
            // whatever the matching field held. Example: type 2 with "1234" puts 1234 in the
            // extension field.
            switch (prefilledNumberType) {
                case 1:
                    numberEdit.setText(prefilledNumber);
                    break;
                case 2:
                    extensionEdit.setText(prefilledNumber);
                    break;
                default:
                    mobileEdit.setText(prefilledNumber);
                    break;
            }
        }

        return viewContactInfo;
    }

    /*Remove the window focus listener on destroy*/
    @Override
    public final void onDestroy() {
        try {
            // Exceptions are caught so teardown continues, for example when rootView is still null
            // because no view was created.
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Focus is reported as lost before the dialog's own dismissal runs.
        LinphoneService.onWindowFocusChanged(false);
        super.onDismiss(dialogInterface);

        FragmentActivity activity = getActivity();
        // If the host activity implements OnDismissListener, it is also told about the dismissal.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialogInterface);
        }
    }

    /*Handle listener on pause*/
    @Override
    public final void onPause() {
        // Pausing also restores the activity layout that onCreate prepared through
        // prepareEditContactLayout. A failure in either step is printed and does not stop
        // super.onPause.
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
            ((LinphoneActivity) getActivity()).restoreEditContactLayout();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onPause();
    }

    /**
     * Inflates one email row for emailContainer. The clear layout shows only on the first row and
     * is INVISIBLE on the others.
     */
    public final View createEmailLayout(String email, ViewGroup viewGroup, boolean isFirst, boolean addTextBox) {

        AppUtils.logDebugDetail("EditContactFragment", "createEmailLayout: Email: " + email);

        final View emailRow = getLayoutInflater().inflate(R.layout.chat_contact_email, viewGroup, false);

        RelativeLayout layoutClear = emailRow.findViewById(R.id.layoutClear);
        EditText emailIEdit = emailRow.findViewById(R.id.emailAddress);


        layoutClear.setVisibility(isFirst ? View.VISIBLE : View.INVISIBLE);

        // The EmailFieldWatcher gets addTextBox and the parent group. It is attached before the
        // text is set, so it also sees a prefilled address.
        emailIEdit.addTextChangedListener(new EmailFieldWatcher(this, addTextBox, viewGroup));

        if (!email.equals("")) {
            emailIEdit.setText(email);
        }

        return emailRow;
    }

    public final void saveContact() {

        // The order of steps is: copy and update the contact, post it, update the lists, notify
        // listeners, hide the keyboard, refresh call history, retitle the activity toolbar, then
        // navigate up and dismiss.
        sContactsChanged = false;
        firstNameEdit.getText().toString();
        lastNameEdit.getText().toString();

        if (contact != null) {
            ServerContact serverContact = new ServerContact(contact, getContext());
            // Logs the values as copied into the ServerContact, before the edited fields overwrite
            // them.
            a_2.v(new StringBuilder("First Name: ").append(serverContact.getFirstName() != null ? serverContact.getFirstName() : "")
                    .append(" Last Name: ").append(serverContact.getLastName() != null ? serverContact.getLastName() : "")
                    .append(" Extension: ").append(serverContact.getExtension() != null ? serverContact.getExtension() : "")
                    .append(" Work Number: ").append(serverContact.getWorkNumber() != null ? serverContact.getWorkNumber() : "")
                    .append(" Cell Number: ").append(serverContact.getCellNumber() != null ? serverContact.getCellNumber() : "")
                    .append(" Home Number: "), serverContact.getHomeNumber() != null ? serverContact.getHomeNumber() : "", "Update contact fields");
            // The mobile field is saved as the home number and the extension field as the cell
            // number, matching how onCreateView filled them from
            // getHomeNumber and getCellNumber.
            serverContact.setFirstName(firstNameEdit.getText().toString());
            serverContact.setLastName(lastNameEdit.getText().toString());
            serverContact.setHomeNumber(mobileEdit.getText().toString());
            serverContact.setCellNumber(extensionEdit.getText().toString());
            serverContact.setWorkNumber(numberEdit.getText().toString());

            if (emailContainer.getChildCount() > 0) {
                ArrayList<String> updatedEmails = new ArrayList<>();
                for (int index = 0; index < emailContainer.getChildCount(); index++) {

                    final View emailRow = emailContainer.getChildAt(index);
                    EditText emailIEdit = emailRow.findViewById(R.id.emailAddress);
                    if (!emailIEdit.getText().toString().trim().equals("") && Patterns.EMAIL_ADDRESS.matcher(emailIEdit.getText().toString().trim()).matches()) {
                        updatedEmails.add(emailIEdit.getText().toString());
                    }
                }

                serverContact.emails = updatedEmails;
            }

            // Makes sure "ext" is one of the comma-separated website entries. Entries are compared
            // trimmed because the list is written back with ", " between items. Example:
            // "site.com" becomes "site.com, ext", while "site.com, ext" is left as it was.
            ArrayList<String> updatedWebsites = new ArrayList<>();
            updatedWebsites.addAll(Arrays.asList(serverContact.websites.split(",")));

            if (updatedWebsites.size() == 0) {
                updatedWebsites.add("ext");
            } else {
                boolean found = false;
                for (int i = 0; i < updatedWebsites.size(); i++
                ) {
                    if (updatedWebsites.get(i).trim().equals("ext"))
                        found = true;
                }
                if (!found)
                    updatedWebsites.add("ext");
            }

            // List.toString gives "[a, b]"; cutting off the first and last characters leaves "a,
            // b".
            if (updatedWebsites.size() > 0)
                serverContact.setWebsites(updatedWebsites.toString().substring(1, updatedWebsites.toString().length() - 1));

            // The update is posted with the edited copy, not with the original contact object.
            ServerContact.postContactAction(getContext(), serverContact, "update", "");

            ContactFragment contactFragment = ContactFragment.instance;
            // In each ContactFragment list that holds the original contact, it is replaced at the
            // same index and the fragment is notified with a code for that list. The phone and
            // personal lists choose their code from restrictedMode. contains and indexOf find the
            // contact through its equals method.
            if (isValidContact && contactFragment != null) {
                if (contactFragment.serverContacts.contains(contact)) {
                    int index = contactFragment.serverContacts.indexOf(contact);
                    contactFragment.serverContacts.set(index, serverContact);
                    contactFragment.onContactsUpdatedExternally(2);
                }
                if (contactFragment.phoneContacts.contains(contact)) {
                    int index = contactFragment.phoneContacts.indexOf(contact);
                    contactFragment.phoneContacts.set(index, serverContact);
                    contactFragment.onContactsUpdatedExternally(UserSession.instance.restrictedMode ? 1 : 4);
                }

                if (contactFragment.sharedContacts.contains(contact)) {
                    int index = contactFragment.sharedContacts.indexOf(contact);
                    contactFragment.sharedContacts.set(index, serverContact);
                    contactFragment.onContactsUpdatedExternally(3);
                }

                if (contactFragment.personalContacts.contains(contact)) {
                    int index = contactFragment.personalContacts.indexOf(contact);
                    contactFragment.personalContacts.set(index, serverContact);
                    contactFragment.onContactsUpdatedExternally(UserSession.instance.restrictedMode ? 2 : 1);
                }

                if (contactFragment.allContactsCompact.contains(contact)) {
                    int index = contactFragment.allContactsCompact.indexOf(contact);
                    contactFragment.allContactsCompact.set(index, serverContact);
                    contactFragment.onContactsUpdatedExternally(0);
                }

                if (contactFragment.allContacts.contains(contact)) {
                    int index = contactFragment.allContacts.indexOf(contact);
                    contactFragment.allContacts.set(index, serverContact);
                    contactFragment.onContactsUpdatedExternally(0);
                }
            }

            // Both the activity-scoped view model and "contactUpdated" fragment-result listeners
            // receive the saved ServerContact; the bundle stores it under "contact".
            viewModel.publishEvent(serverContact);

            Bundle result = new Bundle();
            result.putSerializable("contact", serverContact);
            getParentFragmentManager().setFragmentResult("contactUpdated", result);

        }

        // The keyboard is hidden only when a view in the activity has focus, because the window
        // token comes from that view.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        // If a call history screen is visible, its data is reset and its visible items are redrawn
        // after the edit.
        CallHistoryFragment callHistory = CallHistoryFragment.visibleInstance;
        if (callHistory != null) {
            CallHistoryFragment.resetCallHistory();
            callHistory.updateVisibleItems();
        }

        LinphoneActivity activity = (LinphoneActivity) requireActivity();
        // The activity toolbar title becomes the first and last name joined by a space. Example:
        // "Ann" and "" give "Ann ".
        String headerName = firstNameEdit.getText().toString() + " " + lastNameEdit.getText().toString();
        Toolbar activityToolbar = activity.toolbar;
        if (activityToolbar != null) {
            activityToolbar.setTitle(headerName);
        }
        NavHostFragment.findNavController(this).navigateUp();
        dismiss();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog gets a BottomSheetShowListener with code 10, attached before the dialog is
        // shown.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new BottomSheetShowListener(this, 10));
        return dialog;
    }
}
