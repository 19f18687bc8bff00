/*
 * Long-press listener that sets the longPressed flag on its target and always consumes the event.
 * The target is cast to AppLogger when mode is 0 and to LongPressView otherwise, so a target of
 * the wrong type throws.
 */
package app.contacts;

import android.view.View;

public final class LongClickListener implements View.OnLongClickListener {
    public final View target;
    public final int mode;

    public LongClickListener(View target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public boolean onLongClick(View view) {
        switch(mode) {
            case 0:
                ((AppLogger)this.target).longPressed = true;
                return true;
            default:
                ((LongPressView)this.target).longPressed = true;
                return true;
        }
    }
}
