/*
 * Receives a loaded avatar image for one contact and hands it to AddParticipantsFragment.addChip
 * together with that contact. DrawableLoadListener builds one with variant 1 as the fallback
 * target when a contact's image fails to load.
 */
package addparticipants;

import android.graphics.drawable.Drawable;

import app.callhistory.Contact;

import app.domain.SizedTarget;

import com.lanralin.snapmobileandroid.fragments.AddParticipantsFragment;

public final class AddParticipantsImageCallback extends SizedTarget {
    public final AddParticipantsFragment fragment;
    public final Contact participant;
    /**
     * Stored at construction, but every branch of onResourceReady makes the same addChip call
     * whatever its value is.
     */
    public final int variant;

    public AddParticipantsImageCallback(AddParticipantsFragment addParticipantsFragment, Contact contact, int variant) {
        this.variant = variant;
        this.fragment = addParticipantsFragment;
        this.participant = contact;
    }

    /**
     * Clearing the load needs no action here; any chip already added stays as it is.
     */
    @Override
    public final void onLoadCleared(Drawable drawable) {
    }

    @Override
    public final void onResourceReady(Object resource) {
        AddParticipantsFragment fragment = this.fragment;
        Contact participant = this.participant;
        int variant = this.variant;
        // The loader's resource is assumed to be a Drawable; any other type throws
        // ClassCastException at this cast.
        Drawable drawable = (Drawable) resource;
        switch (variant) {
            case 0:
                switch (variant) {
                    case 0:
                        AddParticipantsFragment.addChip(fragment, drawable, participant);
                        return;
                    default:
                        AddParticipantsFragment.addChip(fragment, drawable, participant);
                        return;
                }
            default:
                switch (variant) {
                    case 0:
                        AddParticipantsFragment.addChip(fragment, drawable, participant);
                        return;
                    default:
                        AddParticipantsFragment.addChip(fragment, drawable, participant);
                        return;
                }
        }
    }
}
