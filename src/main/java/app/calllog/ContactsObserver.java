/*
 * Observes data pushed to the contacts screen and writes it into the fragment's two lists, the
 * server list and the combined list. It redraws a changed row only when the list that row belongs
 * to is the one on screen. Kind 0 expects a map from extension to status string; every other kind
 * expects a map whose keys are the extensions to mark as shown in the app. Both branches do
 * nothing while the static visibleToUser flag is false, so updates that arrive while the screen is
 * hidden are dropped by this observer. Rows that are not ServerContact objects are skipped in both
 * lists.
 */
package app.calllog;

import androidx.lifecycle.Observer;

import app.callhistory.ServerContact;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ContactsObserver implements Observer {
    /**
     * 0 selects the status-update branch; any other value selects the in-app marking branch.
     */
    public final int kind;
    public final ContactFragment fragment;

    public ContactsObserver(ContactFragment contactFragment, int i) {
        this.kind = i;
        this.fragment = contactFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        ServerContact serverContact;
        ServerContact serverContact2;
        switch (this.kind) {
            case 0:
                // Apply status updates to the matching contacts in both lists
                HashMap hashMap = (HashMap) obj;
                if (ContactFragment.visibleToUser) {
                    // Each map entry costs a full pass over both lists. An extension that appears
                    // in several rows updates all of them.
                    for (String str : (Set<String>) hashMap.keySet()) {
                        String str2 = (String) hashMap.get(str);
                        for (int i = 0; i < this.fragment.serverContacts.size(); i++) {
                            // Rows of another type become null and are passed over by the
                            // extension check below.
                            if (this.fragment.serverContacts.get(i) instanceof ServerContact) {
                                serverContact2 = (ServerContact) this.fragment.serverContacts.get(i);
                            } else {
                                serverContact2 = null;
                            }
                            // Matching uses exact string equality on the extension.
                            if (serverContact2 != null && serverContact2.getExtension().equals(str)) {
                                serverContact2.setStatus(str2);
                                try {
                                    // The contact is already changed in place. Writing it back and
                                    // redrawing share one guard, so a failure in either is only
                                    // logged and the loop moves on to the next row.
                                    this.fragment.serverContacts.set(i, serverContact2);
                                    // contactType 2 pairs with serverContacts and 0 pairs with
                                    // allContacts below, so index i always refers to the list
                                    // being redrawn.
                                    if (ContactFragment.contactType == 2) {
                                        ContactFragment.updateRowContact(this.fragment, i, serverContact2);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        for (int i2 = 0; i2 < this.fragment.allContacts.size(); i2++) {
                            if (this.fragment.allContacts.get(i2) instanceof ServerContact) {
                                serverContact = (ServerContact) this.fragment.allContacts.get(i2);
                            } else {
                                serverContact = null;
                            }
                            if (serverContact != null && serverContact.getExtension().equals(str)) {
                                serverContact.setStatus(str2);
                                try {
                                    this.fragment.allContacts.set(i2, serverContact);
                                    if (ContactFragment.contactType == 0) {
                                        ContactFragment.updateRowContact(this.fragment, i2, serverContact);
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }
                    }
                    return;
                }
                return;
            default:
                // Contacts whose key is in the map are marked as selected
                Map map = (Map) obj;
                if (ContactFragment.visibleToUser) {
                    // Each row is handled on its own, so walking the combined list first has no
                    // effect on the result.
                    for (int i3 = 0; i3 < this.fragment.allContacts.size(); i3++) {
                        if (this.fragment.allContacts.get(i3) instanceof ServerContact) {
                            ServerContact serverContact3 = (ServerContact) this.fragment.allContacts.get(i3);
                            if (serverContact3 != null) {
                                // Every ServerContact row is rewritten, not only those that match:
                                // a row whose extension is absent from the map gets showInApp
                                // false. With keys {101, 205}, rows 101 and 205 become true and a
                                // row for 300 becomes false.
                                serverContact3.showInApp = map.containsKey(serverContact3.getExtension());
                                try {
                                    this.fragment.allContacts.set(i3, serverContact3);
                                    if (ContactFragment.contactType == 0) {
                                        ContactFragment.updateRowContact(this.fragment, i3, serverContact3);
                                    }
                                } catch (Exception e3) {
                                    e3.printStackTrace();
                                }
                            }
                        }
                    }
                    for (int i4 = 0; i4 < this.fragment.serverContacts.size(); i4++) {
                        if (this.fragment.serverContacts.get(i4) instanceof ServerContact) {
                            ServerContact serverContact4 = (ServerContact) this.fragment.serverContacts.get(i4);
                            if (serverContact4 != null) {
                                serverContact4.showInApp = map.containsKey(serverContact4.getExtension());
                                try {
                                    this.fragment.serverContacts.set(i4, serverContact4);
                                    // The server list is redrawn only when contactType 2 says it
                                    // is the list on screen.
                                    if (ContactFragment.contactType == 2) {
                                        ContactFragment.updateRowContact(this.fragment, i4, serverContact4);
                                    }
                                } catch (Exception e4) {
                                    e4.printStackTrace();
                                }
                            }
                        }
                    }
                    return;
                }
                return;
        }
    }
}
