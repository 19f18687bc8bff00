/*
 * Feeds LiveData values into a VoicemailDetailsFragment, and mode decides how each value is read.
 * In mode 0 the value is an extension-to-status map: the status is copied onto the fragment's
 * matched server contact and its large icon is redrawn. In any other mode the value is a map keyed
 * by extension, and the caller icon is shown only when the matched contact's extension is one of
 * its keys.
 */
package app.chat;

import androidx.lifecycle.Observer;

import app.callhistory.ServerContact;

import com.lanralin.snapmobileandroid.fragments.tabs.details.VoicemailDetailsFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ContactObserver implements Observer {
    public final int mode;
    public final VoicemailDetailsFragment fragment;
    public ContactObserver(VoicemailDetailsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (mode) {
            case 0:
                HashMap presenceMap = (HashMap) obj;
// Iterate through available statuses and apply them to the matching contact
                for (String extension : (Set<String>) presenceMap.keySet()) {
                    String status = (String) presenceMap.get(extension);
                    // Every entry is checked, and only a non-null status for the matched extension
                    // changes anything. Contacts that are not a ServerContact are left untouched.
                    if (fragment.matchedContact instanceof ServerContact && fragment.matchedContact.getExtension().equals(extension) && status != null) {
                        ((ServerContact) fragment.matchedContact).setStatus(status);
                        fragment.contactIconLarge.setImageResource(fragment.matchedContact.getPlaceholderResId());
                    }
                }
                break;
// Handle caller statuses
            default:
                Map<String, Boolean> map = (Map<String, Boolean>) obj;

                if (fragment.callerIconLarge != null && fragment.matchedContact != null) {
                    // Only the presence of the key matters, so an entry whose value is false still
                    // shows the icon. A non-server contact leaves the icon as it was.
                    if (fragment.matchedContact instanceof ServerContact)
                        fragment.setCallerIconVisible(map.containsKey(fragment.matchedContact.getExtension()));

                }
                break;
        }
    }
}
