/*
 * Handles clicks on the MMS fullscreen view. Mode 0 acts like the back button, and any other mode
 * shows or hides the toolbar.
 */
package addparticipants;

import android.view.View;

import com.lanralin.snapmobileandroid.fragments.MMSFullscreenView;

public final class MMSFullscreenClickListener implements View.OnClickListener
{
    public final int mode;

    public final MMSFullscreenView view;

    public MMSFullscreenClickListener(MMSFullscreenView view, int i) {
        super();
        mode = i;
        this.view = view;
    }

    @Override
    public void onClick(View clicked) {
        switch(this.mode) {
            case 0:
                this.view.onBackPressed();
                return;
            default:
                this.view.toggleToolbar();
        }
    }
}
