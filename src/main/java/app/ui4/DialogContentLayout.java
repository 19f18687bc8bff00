/*
 * Content frame for an AppCompatDialog. The host dialog gets the first chance at every key event,
 * a touch-down outside the frame's bounds closes the dialog's options menu, and background
 * resources are loaded through AppCompatResources.
 */
package app.ui4;

import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.ContentFrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;

public final class DialogContentLayout extends ContentFrameLayout {
    public final AppCompatDialog host;

    public DialogContentLayout(AppCompatDialog dialogDelegate, ContextThemeWrapper themedContext) {
        super(themedContext, null);
        this.host = dialogDelegate;
    }

    @Override // android.view.ViewGroup, android.view.View
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // The frame's own dispatch runs only when the host returns false.
        return this.host.dispatchKeyEvent(keyEvent) || super.dispatchKeyEvent(keyEvent);
    }

    @Override // android.view.ViewGroup
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == 0) {
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            // Only action code 0 is tested, with 5 pixels of slop around the bounds. With width
            // 100, a down at x = 104 stays inside, while x = 106 closes the menu and consumes the
            // gesture.
            if (x < -5 || y < -5 || x > getWidth() + 5 || y > getHeight() + 5) {
                this.host.closeOptionsMenu();
                return true;
            }
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override // android.view.View
    public final void setBackgroundResource(int i) {
        setBackgroundDrawable(AppCompatResources.getDrawable(getContext(), i));
    }
}
