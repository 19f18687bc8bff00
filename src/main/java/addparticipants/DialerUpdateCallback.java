/*
 * Forwards each call update to the dialer sheet, which then shows the number options for that
 * contact. The stored mode is kept but does not change what happens.
 */
package addparticipants;

import app.callhistory.Contact;

import com.lanralin.snapmobileandroid.fragments.DialerBottomSheetFragment;
import com.lanralin.snapmobileandroid.objects.CallUpdateListener;

public final class DialerUpdateCallback implements CallUpdateListener
{
    public final int mode;

    public final DialerBottomSheetFragment dialer;

    public DialerUpdateCallback(DialerBottomSheetFragment dialer, int i) {
        super();
        mode = i;
        this.dialer = dialer;
    }

    @Override
    public void onCallUpdated(Contact contact)
    {
        dialer.showNumberOptions(contact);
    }
}
