/*
 * Shows an add-contact form and saves what is typed as a new server contact. onCreate stores an
 * optional number from the fragment arguments, and onCreateView uses it to pre-fill the address
 * field. onCreateView also inflates the form, adds one extra email row and attaches a watcher to
 * each field. It wires the toolbar so that back navigates away and any menu item calls
 * saveContact. saveContact builds a ServerContact, adds it to the shared static list and posts a
 * create action. A window-focus listener is added in onCreateView and removed again in onPause and
 * in onDestroy.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import addparticipants.WindowFocusLogger;

import app.chat.AddContactArgs;
import app.chat.EmailTextWatcher;
import app.chat.RequiredFieldTextWatcher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;

import app.callhistory.ServerContact;

import org.linphone.LinphoneActivity;

public class AddContactFragment extends Fragment {

    public View rootView;
    public EditText nameField;
    public EditText emailField;
    public EditText phoneField;
    public EditText addressField;
    public EditText notesField;
    public LinearLayout fieldsContainer;
    public TextInputLayout labelLayout;
    public TextInputLayout helperLayout;

    /**
     * Static, so it is shared by every instance; saveContact resets it to false after a save.
     */
    public static boolean pendingFlag = false;

    public int hintColor;
    /**
     * Replaced in onCreate by the argument number, or by null when there are no arguments.
     */
    public String contactAddress = "";

    public final WindowFocusLogger focusListener = new WindowFocusLogger(9);

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (this.getArguments() != null) {
            AddContactArgs args = AddContactArgs.fromBundle(this.getArguments());
            contactAddress = args.getNumber();
        }else{
            // Null rather than empty, so the null check in onCreateView leaves the address field
            // blank.
            contactAddress = null;
        }

        ((LinphoneActivity) requireActivity()).refreshToolbar();

        // Both checks guard against the shared menu not existing yet or lacking a search item
        // before it is collapsed.
        if(TabFragment.menu != null && TabFragment.menu.findItem(R.id.search) != null){
            TabFragment.menu.findItem(R.id.search).collapseActionView();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_add_contact_edit, container, false);

        // Focusing the root view keeps the first text field from taking focus when the form opens.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        nameField = (EditText) rootView.findViewById(R.id.contact_name_field);
        emailField = (EditText) rootView.findViewById(R.id.contact_email_field);
        phoneField = (EditText) rootView.findViewById(R.id.contact_phone_field);
        addressField = (EditText) rootView.findViewById(R.id.contact_address_field);
        notesField = (EditText) rootView.findViewById(R.id.contact_notes_field);
        fieldsContainer = (LinearLayout) rootView.findViewById(R.id.contact_custom_layout);

        labelLayout = (TextInputLayout) rootView.findViewById(R.id.textInputLayout1);
        helperLayout = (TextInputLayout) rootView.findViewById(R.id.textInputLayout5);

        // Both input layouts show the same name-required helper text.
        labelLayout.setHelperText(getString(R.string.contact_name_required));
        helperLayout.setHelperText(getString(R.string.contact_name_required));

        // Captures the default hint colour of the name layout before any error styling from
        // saveContact is applied.
        hintColor = labelLayout.getHintTextColor().getDefaultColor();

        if(contactAddress != null) addressField.setText(contactAddress);

        // Starts the form with one extra email row whose trash icon is visible.
        fieldsContainer.addView(createExtraField(container, true));


        // The index passed to each watcher tells it which field it watches: 0 name, 1 email, 2
        // phone, 3 address, 4 notes.
        nameField.addTextChangedListener(new RequiredFieldTextWatcher(this, 0));
        emailField.addTextChangedListener(new RequiredFieldTextWatcher(this, 1));
        phoneField.addTextChangedListener(new RequiredFieldTextWatcher(this, 2));
        addressField.addTextChangedListener(new RequiredFieldTextWatcher(this, 3));
        notesField.addTextChangedListener(new RequiredFieldTextWatcher(this, 4));

        Toolbar toolbar = rootView.findViewById(R.id.toolbar_main);
        toolbar.setTitle(getString(R.string.add_contact));
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());

        toolbar.inflateMenu(R.menu.add_contact);

        // Every menu item on this toolbar saves, and saveContact always returns true, so the click
        // counts as handled.
        toolbar.setOnMenuItemClickListener(item -> saveContact());

        // Added each time the view is created; the matching removals are in onPause and onDestroy.
        rootView.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Any failure, such as a null rootView when no view was ever created, is logged so that
        // super.onDestroy still runs.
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
            // Same removal as in onDestroy, so the listener is gone once the fragment is paused.
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }



    /**
     * The toolbar's save action: a contact with a name is added to the personal (other) server
     * contacts and sent as a "create" action, then the form closes. The name is split at its first
     * space into first and last name; extra rows hold further email addresses.
     */
    public boolean saveContact() {
        String name = nameField.getText().toString().trim();
        // A blank name shows an error on the name layout and saves nothing; returning true still
        // consumes the click.
        if (name.equals("")) {
            labelLayout.setError(getString(R.string.empty_add_contact_string));
            return true;
        }
        // The name was trimmed above, so any space is inside it. "Ana Maria Lopez" gives first
        // "Ana" and last "Maria Lopez"; "Ana" gives last "".
        int space = name.indexOf(' ');
        String firstName = space < 0 ? name : name.substring(0, space);
        String lastName = space < 0 ? "" : name.substring(space + 1).trim();
        // Extra rows are joined onto the main email with ';'. For example, "a@x" plus a row "b@y"
        // gives "a@x;b@y".
        StringBuilder emails = new StringBuilder(emailField.getText().toString().trim());
        for (int index = 0; index < fieldsContainer.getChildCount(); index++) {
            // Rows without the custom field, and rows left blank, add nothing to the email list.
            EditText extra = fieldsContainer.getChildAt(index).findViewById(R.id.contact_custom_field);
            if (extra != null && !extra.getText().toString().trim().equals("")) {
                emails.append(';').append(extra.getText().toString().trim());
            }
        }
        // The constructor gets empty strings and a null for details the form does not collect;
        // notes are set afterwards.
        ServerContact contact = new ServerContact(firstName, lastName, addressField.getText().toString().trim(),
                phoneField.getText().toString().trim(), "", "", "", emails.toString(), "", "", null, "");
        contact.notes = notesField.getText().toString().trim();
        // The contact goes into the local static list before the create request is posted.
        ServerContact.otherContacts.add(contact);
        ServerContact.postContactAction(getContext(), contact, "create", "");
        pendingFlag = false;
        // Leaves the form once the save has been sent.
        requireActivity().onBackPressed();
        return true;
    }

    /**
     * Builds one extra email row. visible decides whether its trash icon shows; INVISIBLE keeps
     * the icon's space in the layout.
     */
    public View createExtraField(@androidx.annotation.Nullable ViewGroup container, boolean visible) {
        View view = getLayoutInflater().inflate(R.layout.add_contact_extra_row, container, false);

        RelativeLayout trash = (RelativeLayout) view.findViewById(R.id.contact_custom_trash);
        EditText field = (EditText) view.findViewById(R.id.contact_custom_field);

        // getContext() is called here and must be non-null, so this only works while the fragment
        // is attached.
        field.setTextColor(getContext().getColor(R.color.colorD));
        field.setHintTextColor(getContext().getColor(R.color.colorC_alpha));
        field.setLinkTextColor(getContext().getColor(R.color.colorC_alpha));

        trash.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        // Each row gets its own EmailTextWatcher, which receives this fragment and the parent
        // container.
        field.addTextChangedListener(new EmailTextWatcher(this, container));

        return view;
    }

}
