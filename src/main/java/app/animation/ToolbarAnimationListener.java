package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.lanralin.snapmobileandroid.fragments.MMSFullscreenView;

/**
 * Fade listener of the fullscreen media toolbar: shown before it fades in, gone once it has faded
 * out, so a hidden toolbar takes no touches.
 */
public final class ToolbarAnimationListener extends AnimatorListenerAdapter {
    public final MMSFullscreenView view;
    public final boolean visible;
    public final int kind;

    public ToolbarAnimationListener(MMSFullscreenView view, boolean visible, int kind) {
        this.view = view;
        this.visible = visible;
        this.kind = kind;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (visible) {
            view.toolbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A later toggle may have turned the toolbar back on; only the current state counts.
        if (!visible && !view.isToolbarVisible) {
            view.toolbar.setVisibility(View.GONE);
        }
    }
}
