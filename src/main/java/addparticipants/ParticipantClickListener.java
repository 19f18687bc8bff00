/*
 * Handles clicks for ViewParticipantsFragment, with kind 0 closing the dialog and any other kind
 * calling stopRinging on the listener that ContactDetailsObserver stored in the fragment's contact
 * field.
 */
package addparticipants;

import android.view.View;

import com.lanralin.snapmobileandroid.fragments.ViewParticipantsFragment;
import com.lanralin.snapmobileandroid.objects.RingingStopListener;

public final class ParticipantClickListener implements View.OnClickListener {
    /**
     * Fixed at construction, so one class can serve as several different buttons' click handlers.
     */
    public final int kind;

    public final ViewParticipantsFragment fragment;

    public ParticipantClickListener(ViewParticipantsFragment viewParticipantsFragment, int kind) {
        this.kind = kind;
        this.fragment = viewParticipantsFragment;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        ViewParticipantsFragment viewParticipantsFragment = this.fragment;
        // Kind 0 dismisses the dialog. Every other kind stops ringing through the fragment's
        // current listener.
        switch (kind) {
            case 0:
                viewParticipantsFragment.dismiss();
                return;
            default:
                RingingStopListener ringingStopListener = viewParticipantsFragment.contact;
                // If no listener has been stored yet, the click does nothing.
                if (ringingStopListener != null) {
                    ringingStopListener.stopRinging();
                    return;
                }
                return;
        }
    }
}
