/*
 * Routes LiveData-style updates to one of two fragments, with the constructor's kind choosing the
 * handler. Kind 0 stores a non-null RingingStopListener on a ViewParticipantsFragment, which
 * ParticipantClickListener later reads from the same contact field. Kind 1 dismisses that fragment
 * when the value is true. Any other kind treats the value as a Contact and rebuilds
 * ContactDetailsFragment in a fixed order: swap the contact, refresh name labels, rebuild phone
 * rows, hide custom rows if the photo changed, set email-card visibility, then rebuild email rows.
 */
package addparticipants;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;

import app.callhistory.Contact;
import app.callhistory.ContactCard;
import app.callhistory.ServerContact;
import app.contacts.details.MessageRowBinding;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.ViewParticipantsFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ContactDetailsFragment;
import com.lanralin.snapmobileandroid.objects.ContactInfo;
import com.lanralin.snapmobileandroid.objects.RingingStopListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ContactDetailsObserver implements Observer {
    /**
     * Selects the branch in onChanged; it must match the real type of fragment, since each branch
     * casts it without checking.
     */
    public final int kind;

    public final Fragment fragment;

    public ContactDetailsObserver(Fragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        int kind = this.kind;
        Fragment fragment = this.fragment;
        switch (kind) {
            case 0:
                ViewParticipantsFragment viewParticipantsFragment = (ViewParticipantsFragment) fragment;
                RingingStopListener ringingStopListener = (RingingStopListener) obj;
                if (ringingStopListener != null) {
                    // A null value leaves the previous listener in place rather than clearing it.
                    viewParticipantsFragment.contact = ringingStopListener;
                }
                return;
            case 1:
                DialogFragment dialog = (ViewParticipantsFragment) fragment;
                Boolean bool = (Boolean) obj;
                // Only true dismisses; false is ignored.
                if (bool.booleanValue()) {
                    dialog.dismiss();
                }
                return;
            default:
                ContactDetailsFragment contactDetailsFragment = (ContactDetailsFragment) fragment;
                Contact contact = (Contact) obj;
                // The old contact is kept so that the photo comparison and email-card decision
                // below can compare old with new.
                Contact previousContact = contactDetailsFragment.contact;
                contactDetailsFragment.contact = contact;
                if (contact != null) {
                    if (contactDetailsFragment.isRemoteContact) {
                        // For a remote contact, the action row's label is refreshed only when
                        // sortOrder is -1 and the row exists.
                        if (contact.sortOrder == -1 && contactDetailsFragment.actionRow != null) {
                            contactDetailsFragment.actionRow.label = contactDetailsFragment.contact.getFormattedName(contactDetailsFragment.getContext());
                        }
                    }
                    ContactInfo contactInfo = contactDetailsFragment.selfRow;
                    if (contactInfo != null) {
                        contactInfo.label = contactDetailsFragment.contact.getFormattedName(contactDetailsFragment.getContext());
                    }
                }
                // Phone rows are rebuilt only once the container exists; hasRows is reset first so
                // that the addNumberRow calls start from an empty state.
                if (contactDetailsFragment.primaryContainer != null) {
                    contactDetailsFragment.hasRows = false;
                    contactDetailsFragment.primaryContainer.removeAllViews();
                    Contact updatedContact = contactDetailsFragment.contact;
                    // Rows are added in a fixed order (0 extension, 1 work, 2 cell, 3 home), and
                    // any number equal to "" is skipped; the extension row also requires a
                    // ServerContact.
                    if ((updatedContact instanceof ServerContact) && !updatedContact.getExtension().equals("")) {
                        contactDetailsFragment.addNumberRow(0);
                    }
                    if (!contactDetailsFragment.contact.getWorkNumber().equals("")) {
                        contactDetailsFragment.addNumberRow(1);
                    }
                    if (!contactDetailsFragment.contact.getCellNumber().equals("")) {
                        contactDetailsFragment.addNumberRow(2);
                    }
                    if (!contactDetailsFragment.contact.getHomeNumber().equals("")) {
                        contactDetailsFragment.addNumberRow(3);
                    }
                    Contact latestContact = contactDetailsFragment.contact;
                    // Custom rows stay as they are only when the old and new contacts are both
                    // ContactCards with equal photo values; for example, a ContactCard replaced by
                    // a plain Contact hides them all.
                    if (!(previousContact instanceof ContactCard) || !(latestContact instanceof ContactCard) || !((ContactCard) previousContact).photo.equals(((ContactCard) latestContact).photo)) {
                        Iterator<ContactInfo> it = contactDetailsFragment.customRows.iterator();
                        while (it.hasNext()) {
                            ContactInfo next = it.next();
                            if (next != null) {
                                next.visible = false;
                            }
                        }
                    }
                }
                // Null email lists are treated as empty so that the size checks below cannot fail
                // on them.
                List<String> emails = previousContact.getEmails() != null ? previousContact.getEmails() : new ArrayList<>();
                List<String> newEmails = contactDetailsFragment.contact.getEmails() != null ? contactDetailsFragment.contact.getEmails() : new ArrayList<>();
                // 0 is View.VISIBLE and 8 is View.GONE: the card is shown if the old contact had
                // no emails, and hidden if the old one had some but the new one has none.
                if (emails.size() == 0) {
                    contactDetailsFragment.rootView.findViewById(R.id.emailCard).setVisibility(0);
                } else if (newEmails.size() == 0) {
                    contactDetailsFragment.rootView.findViewById(R.id.emailCard).setVisibility(8);
                }
                // Resetting this flag makes only the first email row built below carry the
                // highlight, border and message icon.
                contactDetailsFragment.labelsShown = false;
                contactDetailsFragment.listContainer.removeAllViews();
                if (contactDetailsFragment.contact.emails.size() > 0) {
                    for (int index = 0; index < contactDetailsFragment.contact.emails.size(); index++) {
                        // Each email gets a freshly inflated row and a new tempRow; tempRow is
                        // overwritten on every pass.
                        MessageRowBinding messageRowBinding = (MessageRowBinding) DataBindingUtil.inflate(contactDetailsFragment.getLayoutInflater(), R.layout.item_contact_details, contactDetailsFragment.parentContainer, false);
                        contactDetailsFragment.tempRow = new ContactInfo();
                        messageRowBinding.bindRemoteMessage(contactDetailsFragment.clickListener);
                        contactDetailsFragment.tempRow.role = 1;
                        ContactInfo row = contactDetailsFragment.tempRow;
                        row.clickable = true;
                        messageRowBinding.bindRemoteMessage(contactDetailsFragment.clickListener);
                        if (!contactDetailsFragment.labelsShown) {
                            contactDetailsFragment.labelsShown = true;
                            contactDetailsFragment.tempRow.highlighted = true;
                            contactDetailsFragment.tempRow.bordered = true;
                            contactDetailsFragment.tempRow.iconRes = R.drawable.message;
                        }
                        // A blank or whitespace-only email still adds a row, but marks it
                        // invisible.
                        if (contactDetailsFragment.contact != null && !((String) contactDetailsFragment.contact.getEmails().get(index)).trim().equals("")) {
                            contactDetailsFragment.tempRow.value = (String) contactDetailsFragment.contact.getEmails().get(index);
                            contactDetailsFragment.tempRow.label = contactDetailsFragment.getResources().getString(R.string.emailSettingsTitle);
                            messageRowBinding.bindGroup(contactDetailsFragment.tempRow);
                            contactDetailsFragment.listContainer.addView(messageRowBinding.getRoot());
                        } else {
                            contactDetailsFragment.tempRow.visible = false;
                            messageRowBinding.bindGroup(contactDetailsFragment.tempRow);
                            contactDetailsFragment.listContainer.addView(messageRowBinding.getRoot());
                        }
                    }
                    return;
                }
                // With no emails, both the options card and the email card are set to GONE.
                contactDetailsFragment.rootView.findViewById(R.id.cardOptions).setVisibility(8);
                contactDetailsFragment.rootView.findViewById(R.id.emailCard).setVisibility(8);
                return;
        }
    }
}
