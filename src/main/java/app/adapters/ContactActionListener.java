/*
 * Turns a tap on one of a voicemail row's action views into an action, chosen by the kind given at
 * construction. It reads the row's MessageListAdapter for the host activity and for shared search
 * state (searchCollapsed, query, contactAdapter, searchView). The dialog listeners it creates read
 * that state back through this listener's public fields. The save and delete paths reach the
 * voicemail list through the VoicemailFragment singleton, and they skip the local refresh when no
 * instance exists. DeleteDialogListener and SearchDialogListener handle the buttons of the two
 * dialogs, and each holds this listener as its owner.
 */
package app.adapters;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.calllog.ContactFragment;
import app.calllog.VoicemailFragment;
import app.callhistory.Contact;
import app.callhistory.ServerContact;
import app.callhistory.Voicemail;
import app.chat.tasks.ClickDispatchListener;
import app.viewmodel.SettingsViewModel;
import app.voicemail.VoicemailHelper;

import com.lanralin.snapmobileandroid.utilities.AppPrefsUtils;

import androidx.appcompat.app.AlertDialog;
import com.lanralin.snapmobileandroid.data.VoicemailDatabase;

import java.util.ArrayList;

import org.linphone.LinphoneActivity;

/**
 * Click handler for a voicemail row. Kind 0 calls the sender, 1 saves, 2 opens the contact search
 * dialog, and any other value asks to confirm deletion.
 */
public final class ContactActionListener implements View.OnClickListener {
    /**
     * Selects the onClick branch and never changes after construction.
     */
    public final int kind;
    /**
     * This is the row's adapter, not a fragment. Its activity must be a LinphoneActivity: the call
     * branch and the save snackbar cast it, and the cast throws ClassCastException otherwise.
     */
    public final MessageListAdapter fragment;
    /**
     * Public so that DeleteDialogListener can read it once deletion is confirmed. It may be null,
     * and the save and delete paths check it before changing it locally.
     */
    public final Voicemail voicemail;

    public ContactActionListener(MessageListAdapter messageListAdapter, Voicemail voicemail, int kind) {
        this.kind = kind;
        this.fragment = messageListAdapter;
        this.voicemail = voicemail;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Voicemail voicemail = this.voicemail;
        MessageListAdapter messageListAdapter = this.fragment;
        switch (kind) {
            case 0:
                ((LinphoneActivity) messageListAdapter.activity).makeCall(voicemail.fromNumber);
                return;
            case 1:
                // Null when the voicemail screen has no live instance. Then neither the update
                // request nor the local move happens, but the snackbar below still shows.
                VoicemailFragment voicemailFragment = VoicemailFragment.getInstance();
                if (voicemailFragment != null) {
                    // Requests the update for this item in the folder currently shown. The request
                    // is made before the null check on voicemail below.
                    VoicemailHelper.getInstance().updateOrDelete(messageListAdapter.activity, voicemail, "update", VoicemailFragment.getCurrentFolder());
                    if (voicemail != null) {
                        // The local copy is moved to the saved folder, then its folder is written
                        // to the voicemail table, which the folder lists observe.
                        voicemail.notes = "vmail/save";
                        SettingsViewModel settingsViewModel = voicemailFragment.viewModel;
                        if (settingsViewModel != null) {
                            com.google.gson.internal.e_2 repository = settingsViewModel.settingsRepo;
                            repository.getClass();
                            settingsViewModel.updateDeleteVoicemail(voicemail);
                        }
                        voicemailFragment.onUpdate(VoicemailFragment.voicemailType);
                    }
                    AppPrefsUtils.vibrateForEvent(3, voicemailFragment.getContext());
                }
                ((LinphoneActivity) messageListAdapter.activity).showSnackbar(-1, messageListAdapter.activity.getString(2131952711));
                return;
            case 2:
                // Resets the adapter's search state before the dialog is built, so each new dialog
                // starts with an empty query.
                messageListAdapter.searchCollapsed = false;
                messageListAdapter.query = "";
                Activity activity = messageListAdapter.activity;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(2131952120);
                View dialogView = messageListAdapter.inflater.inflate(2131558512, null);
                RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(2131362202);
                recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                recyclerView.setHasFixedSize(true);
                // Only server contacts with a non-empty extension are offered, and the list stays
                // empty if ContactFragment has no instance. For example, three server contacts
                // whose extensions are "101", "" and "102" give a list of two.
                ArrayList contacts = new ArrayList();
                ContactFragment contactFragment = ContactFragment.instance;
                if (contactFragment != null) {
                    for (int index = 0; index < contactFragment.serverContacts.size(); index++) {
                        if (!"".equals(((ServerContact) contactFragment.serverContacts.get(index)).getExtension())) {
                            contacts.add((Contact) contactFragment.serverContacts.get(index));
                        }
                    }
                }
                // Stored on the adapter so that SearchDialogListener can reset its filter when the
                // dialog's negative button is pressed.
                messageListAdapter.contactAdapter = new ContactAdapter(contacts, messageListAdapter, false, null);
                recyclerView.setAdapter(messageListAdapter.contactAdapter);
                // Links the search view to the activity's searchable configuration, taken from the
                // system search service.
                SearchableInfo searchableInfo = ((SearchManager) activity.getSystemService("search")).getSearchableInfo(activity.getComponentName());
                messageListAdapter.searchView = (SearchView) dialogView.findViewById(2131362498);
                messageListAdapter.searchView.setSearchableInfo(searchableInfo);
                try {
                    messageListAdapter.searchView.findViewById(2131362732);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                messageListAdapter.searchView.setOnQueryTextListener(new com.google.firebase.messaging.r_2(9, this));
                // Tapping the collapsed search view expands it for typing.
                messageListAdapter.searchView.setOnClickListener(v -> messageListAdapter.searchView.setIconified(false));
                recyclerView.setClickable(false);
                builder.setView(dialogView);
                builder.setPositiveButton(2131952117, new SearchDialogListener(this, 0));
                builder.setNegativeButton(2131951812, new SearchDialogListener(this, 1));
                AlertDialog dialog = builder.create();
                dialog.show();
                // Must run after show(), because getButton returns the button only once the dialog
                // is built. It replaces the positive button's default handler, so
                // SearchDialogListener kind 0 is not reached and the dialog is no longer dismissed
                // automatically. ClickDispatchListener handles the tap, using the dialog and its
                // view.
                dialog.getButton(-1).setOnClickListener(new ClickDispatchListener(this, dialog, dialogView, 6));
                return;
            default:
                AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(messageListAdapter.activity);
                deleteBuilder.setTitle(2131951981);
                deleteBuilder.setMessage(2131951980);
                // Confirmation goes to DeleteDialogListener kind 0. The negative button uses kind
                // 1, which does nothing, so the dialog's default dismissal is all that happens.
                deleteBuilder.setPositiveButton(2131952948, new DeleteDialogListener(this, 0));
                deleteBuilder.setNegativeButton(2131951812, new DeleteDialogListener(this, 1));
                deleteBuilder.create().show();
                return;
        }
    }
}
