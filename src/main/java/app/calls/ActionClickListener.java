/*
 * Routes clicks from three kinds of control through one listener, and the kind field picks the
 * behaviour: an attendee row in the call history adapter, that row's resend button, or a number
 * picked in the call history details. The four Object-typed fields hold different things for each
 * kind, so each branch of onClick casts them back to the types its constructor stored.
 */
package app.calls;

import android.util.Log;
import android.view.View;

import com.lanralin.snapmobileandroid.fragments.tabs.details.CallHistoryDetailsFragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.callhistory.Contact;

import meeting.Attendee;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Holds the fragment for kind 2 or the adapter for kinds 0 and 1; onClick casts it by kind.
     */
    public final Object target;
    public final int position;
    public final Object item;
    public final Object extra;
    /**
     * The details constructor sets this to 2, and the attendee constructor stores whatever its
     * caller passes; any value other than 0 or 1 runs the details branch.
     */
    public final int kind;

    /**
     * Listener for a number picked in the call history details.
     */
    public ActionClickListener(CallHistoryDetailsFragment fragment, int action, Contact contact, String number) {
        this.kind = 2;
        this.target = fragment;
        this.position = action;
        this.item = contact;
        this.extra = number;
    }

    /**
     * Listener for an attendee row; kind 0 is the row action, kind 1 the resend button.
     */
    public ActionClickListener(CallHistoryAdapter adapter, Attendee attendee, int position, CallDetailViewHolder holder, int kind) {
        this.kind = kind;
        this.target = adapter;
        this.item = attendee;
        this.position = position;
        this.extra = holder;
    }

    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                CallHistoryAdapter ad = (CallHistoryAdapter) this.target;
                // Passes the bound attendee, its position and the holder's action layout to the
                // adapter's action listener; the adapter attaches this listener only when that
                // listener is non-null.
                ad.actionListener.onAttendeeAction((Attendee) this.item, this.position, ((CallDetailViewHolder) this.extra).actionLayout);
                return;
            case 1:
                Log.d("SMA-1860", "OnMeetingParticipantResendClicked: Resend invite to attendee");
                return;
            default:
                // Stores the picked number on the contact, then runs the chosen action
                Contact contact = (Contact) this.item;
                int action = this.position;
                // Action 2 stores the number as the cell number and action 3 as the home number;
                // every other action, such as 1 or 4, stores it as the work number.
                switch (action) {
                    case 2:
                        contact.setCellNumber((String) this.extra);
                        break;
                    case 3:
                        contact.setHomeNumber((String) this.extra);
                        break;
                    default:
                        contact.setWorkNumber((String) this.extra);
                        break;
                }
                CallHistoryDetailsFragment chdf = (CallHistoryDetailsFragment) this.target;
                BottomSheetDialog bs = chdf.bottomSheet;
                // The bottom sheet is dismissed only when it is set, while the confirm dialog is
                // dismissed after the action runs in every case.
                if (bs != null) {
                    bs.dismiss();
                }
                chdf.openCallAction(action, contact);
                chdf.confirmDialog.dismiss();
                return;
        }
    }
}
