/*
 * Each instance wraps one fixed step so the activity can post or schedule it to run later. Mode 0
 * and mode 1 run their steps inline. Every other value calls the activity's own hideControls.
 */
package addparticipants;

import android.view.View;

import com.lanralin.snapmobileandroid.fragments.FullscreenActivity;

// Runs one of the fullscreen activity's UI steps: hiding the system bars, showing the controls or hiding them.
public final class FullscreenUiRunnable implements Runnable
{
    public final int mode;

    public final FullscreenActivity activity;

    public FullscreenUiRunnable(FullscreenActivity fullscreenActivity, int i) {
        this.activity = fullscreenActivity;
        this.mode = i;
    }

    @Override // java.lang.Runnable
    public void run() {
        switch (this.mode) {
            case 0:
                // The sticky immersive flag hides both system bars and lets a swipe show them
                // briefly before they hide again. The layout flags size the content as if the bars
                // were already hidden, so the content does not jump when they appear.
                this.activity.toggleButton.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                return;
            case 1:
                androidx.appcompat.app.ActionBar supportActionBar = this.activity.getSupportActionBar();
                // The activity may have no action bar, in which case this is null. Only the
                // controls view is shown then.
                if (supportActionBar != null) {
                    supportActionBar.show();
                }
                this.activity.controlsView.setVisibility(View.VISIBLE);
                return;
            default:
                this.activity.hideControls();
                return;
        }
    }
}
