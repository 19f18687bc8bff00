/*
 * Handles the actions on the voicemail details screen, with the action code fixed at construction.
 * 0 calls the caller, 1 opens a message composer with a session id, 2 saves the voicemail, 3 opens
 * a dialog for adding the caller to a contact, and 4 opens the matched contact. Any other code
 * asks to confirm deletion. The dialogs get DeleteVoicemailListener and ClearFilterDialogListener
 * objects that hold this listener and reach the same fragment through it. Actions 0 and 1 read
 * fragment.voicemail.fromNumber, so the voicemail must be set before they run.
 */
package app.chat;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ContactAdapter;
import app.calllog.ContactFragment;
import app.calllog.VoicemailFragment;
import app.callhistory.Contact;
import app.callhistory.ContactCard;
import app.callhistory.DirectoryFilter;
import app.callhistory.ServerContact;
import app.callhistory.UserSession;
import app.api.ApiClient;
import app.logging.AppUtils;
import app.ui.ActionClickListener;
import app.util.CallIdMapper;
import sorting.ContactComparator;
import validation.PhoneNumberValidator;
import app.voicemail.VoicemailHelper;

import com.google.android.material.snackbar.Snackbar;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.VoicemailDetailsFragment;
import com.lanralin.snapmobileandroid.utilities.AppPrefsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.linphone.LinphoneActivity;

public final class VoicemailDetailsClickListener implements View.OnClickListener {

    public final int action;
    /**
     * ClearFilterDialogListener and DeleteVoicemailListener reach the details screen through this
     * field.
     */
    public final VoicemailDetailsFragment fragment;

    public VoicemailDetailsClickListener(VoicemailDetailsFragment detailsFragment, int action) {
        this.action = action;
        this.fragment = detailsFragment;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                ((LinphoneActivity) fragment.requireActivity()).makeCall(fragment.voicemail.fromNumber);
                break;
            case 1: {
                Bundle bundle = new Bundle();
                bundle.putString("number", fragment.voicemail.fromNumber);
                bundle.putStringArrayList("participants", null);
                String phoneNumber = fragment.voicemail.fromNumber;
                int smsNumberIndex = CallIdMapper.getInt(fragment.preferences, "Saved SMS Number");
                ArrayList<String> sessionSet = new ArrayList<>();
                // Validity comes from PhoneNumberValidator.isValid rather than a length test. A
                // number it rejects yields domain, user@domain and number@domain.
                if (!PhoneNumberValidator.isValid(phoneNumber)) {
                    sessionSet.add(UserSession.getDomain());
                    sessionSet.add(UserSession.getSubscriberUser() + "@" + UserSession.getDomain());
                    sessionSet.add(phoneNumber + "@" + UserSession.getDomain());
                } else {
                    DirectoryFilter smsNumber = null;
                    ArrayList<DirectoryFilter> history = DirectoryFilter.history;
                    if (history != null && !history.isEmpty()) {
                        // The "Saved SMS Number" preference indexes DirectoryFilter.history, so
                        // when the list is non-empty it must lie within the list's size.
                        smsNumber = history.get(smsNumberIndex);
                    }
                    // A 10-character number gets a leading "1", so "5551234567" becomes
                    // "15551234567".
                    sessionSet.add(phoneNumber.length() == 10 ? "1" + phoneNumber : phoneNumber);
                    if (smsNumber != null) {
                        sessionSet.add(smsNumber.prefix);
                    }
                    sessionSet.add(UserSession.getSubscriberUser() + "@" + UserSession.getDomain());
                    sessionSet.add(UserSession.getDomain());
                }
                // ContactComparator is built with code 11 and no fragment, unlike the 8 used for
                // call history. The join order, and so the id, follows that setting.
                Collections.sort(sessionSet, new ContactComparator(11));
                String id = "";
                for ( int i = 0; i < sessionSet.size(); i++ ) {
                    id += sessionSet.get(i);
                }
                // Commas are stripped and the joined text is logged before ApiClient.md5Hex turns
                // it into the "id" value.
                id = id.replaceAll(",", "");
                AppUtils.logDebugDetail("Session id before hash", id);
                id = ApiClient.md5Hex(id);
                bundle.putString("id",id);
                ((LinphoneActivity) fragment.requireActivity()).chatNumber = phoneNumber;
                ((LinphoneActivity) fragment.requireActivity()).getNavController().navigate(R.id.composeFragement, bundle);
                break;
            }
            case 2:
                // The helper update runs first, whether or not the list screen exists.
                VoicemailHelper.getInstance().updateOrDelete(fragment.getContext(), fragment.voicemail,
                        "update", VoicemailFragment.getCurrentFolder());
                VoicemailFragment voicemailFragInstance = VoicemailFragment.getInstance();
                if (voicemailFragInstance != null) {
                    if (fragment.voicemail != null) {
                        // move the voicemail into the saved folder
                        fragment.voicemail.notes = "vmail/save";
                        if (voicemailFragInstance.viewModel != null) {
                            voicemailFragInstance.viewModel.updateDeleteVoicemail(fragment.voicemail);
                        }
                        voicemailFragInstance.onUpdate(VoicemailFragment.voicemailType);
                    }
                    // Vibration event 3 matches the one used after a delete.
                    AppPrefsUtils.vibrateForEvent(3,voicemailFragInstance.getContext());
                }
                ((LinphoneActivity) fragment.getActivity()).showSnackbar(Snackbar.LENGTH_LONG,fragment.getString(R.string.voicemail_saved_info));
                // Going back leaves the details screen after the save is reported.
                fragment.getActivity().onBackPressed();
                break;
            case 3: {
                // contactLoaded and contactName start cleared each time this dialog opens.
                fragment.contactLoaded = false;
                fragment.contactName = "";
                AlertDialog.Builder contactBuilder = new AlertDialog.Builder(fragment.hostActivity);
                contactBuilder.setTitle(R.string.add_call_to_contact);
                // Create and configure layout for dialog
                View dialogLayout = fragment.layoutInflater.inflate(R.layout.add_to_contacts_list, null);
                RecyclerView rv = dialogLayout.findViewById(R.id.add_to_contacts_list_recycler);
                rv.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
                rv.setHasFixedSize(true);
                ArrayList<Contact> addToContactsList = new ArrayList<>();
                ContactFragment contactFragment = ContactFragment.instance;
                if (contactFragment != null) {
                    // Only server contacts from the live ContactFragment are offered, so with no
                    // instance the list is empty. Each entry is cast to ServerContact.
                    for (int x = 0; x < contactFragment.serverContacts.size(); x++) {
                        // A null extension is not equal to "" and so is kept.
                        if (!"".equals(((ServerContact) contactFragment.serverContacts.get(x)).getExtension())) { // omit contacts without an extension
                            addToContactsList.add((Contact) contactFragment.serverContacts.get(x));
                        }
                    }
                }
                // binding is stored on the fragment, so ClearFilterDialogListener and the search
                // box below filter the same adapter.
                fragment.binding = new ContactAdapter(addToContactsList,fragment,false,null);
                rv.setAdapter(fragment.binding);
                SearchManager manager =  (SearchManager) fragment.hostActivity.getSystemService(Context.SEARCH_SERVICE);
                fragment.searchView= dialogLayout.findViewById(R.id.searchView);
                SearchableInfo info = manager.getSearchableInfo(fragment.hostActivity.getComponentName());
                fragment.searchView.setSearchableInfo(info);
                try {
                    fragment.searchView.findViewById(androidx.appcompat.R.id.search_src_text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fragment.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        fragment.binding.getFilter().filter(newText);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }
                });
                // Tapping the collapsed search view expands it.
                fragment.searchView.setOnClickListener(v -> fragment.searchView.setIconified(false));
                rv.setClickable(false);
                contactBuilder.setView(dialogLayout);
                // Both buttons get a ClearFilterDialogListener: index 0 does nothing and index 1
                // clears the filter.
                contactBuilder.setPositiveButton(R.string.done, new ClearFilterDialogListener(this,0));
                contactBuilder.setNegativeButton(R.string.cancel, new ClearFilterDialogListener(this,1));
                // Create and show the AlertDialog
                AlertDialog dialog = contactBuilder.create();
                dialog.show();
                // getButton returns the button only after show(). Replacing its listener hands
                // Done to ActionClickListener with code 9 and the dialog, instead of
                // ClearFilterDialogListener. The dialog then no longer closes by itself on that
                // button.
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new ActionClickListener(this,9,dialog));
                break;
            }
            case 4: {
                Bundle bundle = new Bundle();
                bundle.putBoolean("FromCallHistory", false);
                // The flag is true only for a device ContactCard; a null matchedContact gives
                // false and is stored as null.
                bundle.putBoolean("is_phone_contact", fragment.matchedContact instanceof ContactCard);
                bundle.putSerializable("contact", (Serializable) fragment.matchedContact);
                ((LinphoneActivity) fragment.requireActivity()).getNavController().navigate(R.id.action_voicemail_to_contactDetail, bundle);
                break;
            }
            default: {
                AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(fragment.getActivity());
                deleteBuilder.setTitle(R.string.delete_voicemail);
                deleteBuilder.setMessage(R.string.delete_voicemail_warning);
                // Deletion happens only in DeleteVoicemailListener code 0; Cancel's code 1 does
                // nothing beyond the dialog closing.
                deleteBuilder.setPositiveButton(R.string.delete_confirmation, new DeleteVoicemailListener(this,0));
                deleteBuilder.setNegativeButton(R.string.cancel, new DeleteVoicemailListener(this,1));
                // Create and show the AlertDialog.
                AlertDialog dialog = deleteBuilder.create();
                dialog.show();
                break;
            }
        }
    }

}
