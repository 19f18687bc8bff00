/*
 * Adjusts bottom padding when the soft keyboard opens or closes, for one of two fragments chosen
 * by index. On every global layout it measures how much of the root view lies outside the window's
 * visible frame. When that gap exceeds 50dp the keyboard counts as shown and the padding grows so
 * content can sit above it; otherwise the padding drops back to 20 pixels.
 */
package app.meeting.setup;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import com.lanralin.snapmobileandroid.utilities.uicomponents.SpeakerAnimatedStackView;

public final class KeyboardPaddingListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int index;
    public final Fragment fragment;
    public final View view;
    public KeyboardPaddingListener(Fragment fragment, View view, int index) {
        this.index = index;
        this.fragment = fragment;
        this.view = view;
    }
    @Override
    public void onGlobalLayout() {
        View view = this.view;
        Fragment fragment = this.fragment;
        // The sizes are worked out with the view's own context: the listener stays on the window's
        // tree after its screen has closed, when the fragment has no context left.
        switch (index) {
            // Index 0 serves SetupMeetingFragment and pads its rootLayout; passing any other
            // fragment type with this index makes the cast fail.
            case 0: {
                SetupMeetingFragment setupFrag = (SetupMeetingFragment) fragment;
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                int screenHeight = view.getRootView().getHeight();
                // Example: a 2400px root view with a 1500px visible frame leaves a 900px gap; if
                // that is larger than the rounded pixel value of 50dp, the keyboard counts as
                // open.
                int keyboardHeight = screenHeight - r.height();
                float dp = SpeakerAnimatedStackView.dpToPx(view.getContext(), 50);
                if (keyboardHeight > Math.round(dp)) {
                    setupFrag.rootLayout.setPaddingRelative(0, 0, 0, (int) SpeakerAnimatedStackView.dpToPx(view.getContext(), 350));
                } else {
                    setupFrag.rootLayout.setPaddingRelative(0, 0, 0, 20);
                }
                break;
            }
            // Every other index, such as the 1 passed by MeetingPeopleFragment, pads that
            // fragment's footerLayout instead, and uses 340dp rather than 350dp for the
            // open-keyboard padding.
            default: {
                MeetingPeopleFragment peopleFrag = (MeetingPeopleFragment) fragment;
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                int screenHeight = view.getRootView().getHeight();
                int keyboardHeight = screenHeight - r.height();
                float dp = SpeakerAnimatedStackView.dpToPx(view.getContext(), 50);
                if (keyboardHeight > Math.round(dp)) {
                    peopleFrag.footerLayout.setPaddingRelative(0, 0, 0, (int) SpeakerAnimatedStackView.dpToPx(view.getContext(), 340));
                } else {
                    peopleFrag.footerLayout.setPaddingRelative(0, 0, 0, 20);
                }
                break;
            }
        }
    }
}
