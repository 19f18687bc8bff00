/*
 * Closes the dialog whichever button is clicked. The stored mode value is never read here.
 */
package addparticipants;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener
{

    public final int mode;

    public DismissClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
