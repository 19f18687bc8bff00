/*
 * Receives a loaded Drawable for one Contact and passes both to NewChatFragment.addContactChip, so
 * the contact's chip is added once its image is ready. Every branch of the nested kind switches
 * makes that same call, so kind does not change the outcome. Clearing a load does nothing.
 */
package app.chat;

import android.graphics.drawable.Drawable;

import app.callhistory.Contact;
import app.domain.SizedTarget;

public final class DrawableTarget extends SizedTarget {
    public final int kind;
    public final NewChatFragment owner;
    public final Contact item;

    public DrawableTarget(NewChatFragment newChatFragment, Contact contact, int i6) {
        this.kind = i6;
        this.owner = newChatFragment;
        this.item = contact;
    }

    @Override
    public final void onLoadCleared(Drawable drawable) {
    }

    @Override
    public final void onResourceReady(Object obj) {
        NewChatFragment newChatFragment = this.owner;
        Contact contact = this.item;
        // The cast assumes the loader delivers a Drawable; any other resource type throws
        // ClassCastException here.
        Drawable drawable = (Drawable) obj;
        switch (this.kind) {
            case 0:
                switch (this.kind) {
                    case 0:
                        NewChatFragment.addContactChip(newChatFragment, drawable, contact);
                        return;
                    default:
                        NewChatFragment.addContactChip(newChatFragment, drawable, contact);
                        return;
                }
            default:
                switch (this.kind) {
                    case 0:
                        NewChatFragment.addContactChip(newChatFragment, drawable, contact);
                        return;
                    default:
                        NewChatFragment.addContactChip(newChatFragment, drawable, contact);
                        return;
                }
        }
    }
}
