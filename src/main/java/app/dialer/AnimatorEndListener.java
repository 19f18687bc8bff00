/*
 * Animation-end callback for a stacked message view. Mode 0 inserts the child at the front of the
 * stack when its animation ends. Any other mode removes the child from both the stack's item list
 * and its view children, then resizes the stack's height to fit the remaining items. The stack's
 * layout params must be RelativeLayout params.
 */
package app.dialer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanralin.snapmobileandroid.utilities.uicomponents.MessageAnimatedStackView;

public final class AnimatorEndListener
extends AnimatorListenerAdapter {
    public final View child;
    public final int mode;
    public final MessageAnimatedStackView stack;

    public AnimatorEndListener(MessageAnimatedStackView messageAnimatedStackView, View view, int n) {
        this.mode = n;
        this.stack = messageAnimatedStackView;
        this.child = view;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        switch (mode) {
            case 0: {
                super.onAnimationEnd(animator);
                this.stack.addView(this.child, 0);
                return;
            }
            default: {
                super.onAnimationEnd(animator);
                this.stack.items.remove(this.child);
                this.stack.removeView(this.child);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.stack.getLayoutParams();
                Context context = this.stack.getContext();
                // 44dp for each remaining item
                float heightDp = this.stack.items.size() * 44;
                // densityDpi / 160 converts dp to pixels. For example, three items at 320 dpi give
                // 132 dp × 2 = 264 px.
                layoutParams.height = (int)(context.getResources().getDisplayMetrics().densityDpi / 160.0f * heightDp);
                this.stack.setLayoutParams(layoutParams);
                this.stack.requestLayout();
                return;
            }
        }
    }
}
