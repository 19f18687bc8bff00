package app.calls;

// End of a row's shift in the speaker stack: once the rows below a removed speaker have moved up,
// the stack is resized to the rows that are left.

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lanralin.snapmobileandroid.utilities.uicomponents.SpeakerAnimatedStackView;

public final class CallActionListener extends AnimatorListenerAdapter {
    public final SpeakerAnimatedStackView stack;
    public final int kind;
    public final View row;

    public CallActionListener(SpeakerAnimatedStackView stack, int kind, View row) {
        this.stack = stack;
        this.kind = kind;
        this.row = row;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Runs only after the shift ends, so the stack does not shrink under rows that are still
        // moving.
        super.onAnimationEnd(animation);
        ViewGroup.LayoutParams params = stack.getLayoutParams();
        // 44dp per row, as pushToStack sizes the stack
        params.height = (int) SpeakerAnimatedStackView.dpToPx(stack.getContext(), stack.items.size() * 44);
        stack.setLayoutParams(params);
        // A layout pass is requested so the new height takes effect.
        stack.requestLayout();
    }
}
