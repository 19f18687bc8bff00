/*
 * Click listener that opens the details screen for one contact through the chat adapter's
 * activity.
 */
package app.adapters;

import android.app.Activity;
import android.view.View;

import app.callhistory.Contact;

import org.linphone.LinphoneActivity;

public final class ContactClickListener implements View.OnClickListener {
    public final int type;
    public final ChatAdapter adapter;
    public final Contact contact;

    public ContactClickListener(ChatAdapter adapter, Contact contact, int type) {
        this.type = type;
        this.adapter = adapter;
        this.contact = contact;
    }

    @Override
    public final void onClick(View v) {
        Activity activity = adapter.activity;
        // Nothing happens when the adapter has no activity; otherwise that activity must be a
        // LinphoneActivity for the cast to succeed.
        if (activity != null) {
            ((LinphoneActivity) activity).openContactDetails(contact);
        }
    }
}
