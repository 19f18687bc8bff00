/*
 * Reacts to LiveData updates for the contact shown in a ContactDetailsFragment, with the mode
 * choosing how the emitted value is read. Mode 0 takes a map from extension to status text. When a
 * server contact's extension matches a key with a non-null status, it stores that status and
 * rebuilds the phone row. Any other mode sets showInApp by whether the contact's extension is a
 * key of the emitted map, then rebuilds the row.
 */
package app.chat;

import com.lanralin.snapmobileandroid.fragments.tabs.details.ContactDetailsFragment;

import app.callhistory.Contact;
import app.callhistory.ServerContact;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ContactDetailsObserver implements androidx.lifecycle.Observer {
    public final ContactDetailsFragment fragment;
    public final int mode;

    public ContactDetailsObserver(ContactDetailsFragment contactDetailsFragment, int i) {
        this.mode = i;
        this.fragment = contactDetailsFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.mode;
        ContactDetailsFragment contactDetailsFragment = this.fragment;
        switch (i) {
            case 0:
                HashMap hashMap = (HashMap) obj;
                for (String key : (Set<String>) hashMap.keySet()) {
                    String str = (String) hashMap.get(key);
                    // Contacts that are not ServerContact instances are never updated here.
                    if ((contactDetailsFragment.contact instanceof ServerContact) && key.equals(contactDetailsFragment.contact.getExtension()) && str != null) {
                        ((ServerContact) contactDetailsFragment.contact).setStatus(str);
                        contactDetailsFragment.addHomePhoneRow(contactDetailsFragment.layoutInflater);
                    }
                }
                return;
            default:
                Map map = (Map) obj;
                // A null map leaves showInApp unchanged and skips the rebuild.
                if (map != null) {
                    Contact contact = contactDetailsFragment.contact;
                    if (contact instanceof ServerContact) {
                        contact.showInApp = map.containsKey(contact.getExtension());
                        contactDetailsFragment.addHomePhoneRow(contactDetailsFragment.layoutInflater);
                    }
                }
        }
    }
}
