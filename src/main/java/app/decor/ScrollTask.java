/*
 * Runs one of three jobs on target, chosen by kind, which also fixes the class target must have.
 * Kind 1 is an auto-scroll step for an ItemTouchHelper drag: it measures how far the dragged view
 * overshoots the RecyclerView's padded edges, scrolls by an amount derived from that, and reposts
 * itself for the next animation frame until no scroll is needed. Kind 0 starts fading a
 * FastScroller out. Any other kind calls Q0 on a StaggeredGridLayoutManager.
 */
package app.decor;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.WeakHashMap;

public final class ScrollTask implements Runnable {

    public final int kind;

    public ScrollTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        Object obj = target;
        switch(kind) {
            case 1:
                ItemTouchHelper helper = (ItemTouchHelper)obj;
                // With nothing selected, the task ends and is not reposted.
                if(helper.mSelected == null) {
                    return;
                }
                long now = System.currentTimeMillis();
                long scrollDuration;
                // Long.MIN_VALUE marks that no drag scroll is running, giving a duration of 0;
                // otherwise the duration is the time since the first frame that scrolled.
                if(helper.mDragScrollStartTimeInMs == 0x8000000000000000L) {
                    scrollDuration = 0L;
                } else
                {
                    scrollDuration = now - helper.mDragScrollStartTimeInMs;
                }
                androidx.recyclerview.widget.a_2 layoutManager = helper.mRecyclerView.getLayoutManager();
                if(helper.mTmpRect == null) {
                    helper.mTmpRect = new Rect();
                }
                View selectedView = helper.mSelected.itemView;
                layoutManager.n(helper.mTmpRect, selectedView);
                int scrollX;
                if(layoutManager.o()) {
                    int curX = (int)(helper.mSelectedStartX + helper.mDx);
                    // Example: mSelectedStartX 20 and mDx -30 give curX -10. With mTmpRect.left 0
                    // and left padding 8, leftDiff is -18, so the list scrolls 18 px left.
                    int leftDiff = curX - helper.mTmpRect.left - helper.mRecyclerView.getPaddingLeft();
                    float dx = helper.mDx;
                    if(dx < 0.0F && leftDiff < 0) {
                        scrollX = leftDiff;
                    } else
                    if(dx > 0.0F) {
                        // Overshoot past the right padded edge. For example, item width 100 and
                        // curX 950 with mTmpRect.right 0, in a 1080-wide list with no padding,
                        // give -30, which is clamped to 0.
                        int rightDiff = helper.mSelected.itemView.getWidth() + curX + helper.mTmpRect.right - (helper.mRecyclerView.getWidth() - helper.mRecyclerView.getPaddingRight());
                        scrollX = rightDiff;
                        if(rightDiff <= 0) {
                            scrollX = 0;
                        }
                    } else
                    {
                        scrollX = 0;
                    }
                } else
                {
                    scrollX = 0;
                }
                int scrollY = 0;
                if(layoutManager.p())
                {
                    // Same rule on the y axis: scrollY stays 0 unless the view is moving and has
                    // passed the top or bottom padded edge.
                    int curY = (int)(helper.mSelectedStartY + helper.mDy);
                    int topDiff = curY - helper.mTmpRect.top - helper.mRecyclerView.getPaddingTop();
                    float dy = helper.mDy;
                    if(dy < 0.0F && topDiff < 0)
                        scrollY = topDiff;
                    else
                    if(dy > 0.0F)
                    {
                        int bottomDiff = helper.mSelected.itemView.getHeight() + curY + helper.mTmpRect.bottom - (helper.mRecyclerView.getHeight() - helper.mRecyclerView.getPaddingBottom());
                        if(bottomDiff > 0)
                        {
                            scrollY = bottomDiff;
                        }
                    }
                }
                if(scrollX != 0) {
                    RecyclerView recyclerView = helper.mRecyclerView;
                    int width = helper.mSelected.itemView.getWidth();
                    helper.mRecyclerView.getWidth();
                    // The raw overshoot is replaced by what mCallback.d returns for it, given the
                    // view size and the elapsed duration.
                    scrollX = helper.mCallback.d(recyclerView, width, scrollX, scrollDuration);
                }
                if(scrollY != 0)
                {
                    RecyclerView recyclerView = helper.mRecyclerView;
                    int height = helper.mSelected.itemView.getHeight();
                    helper.mRecyclerView.getHeight();
                    scrollY = helper.mCallback.d(recyclerView, height, scrollY, scrollDuration);
                }
                // Zero on both axes resets the start marker and ends the repost loop.
                if(scrollX == 0 && scrollY == 0)
                {
                    helper.mDragScrollStartTimeInMs = 0x8000000000000000L;
                    return;
                }
                if(helper.mDragScrollStartTimeInMs == 0x8000000000000000L)
                {
                    helper.mDragScrollStartTimeInMs = now;
                }
                helper.mRecyclerView.scrollBy(scrollX, scrollY);
                ViewHolder selected = helper.mSelected;
                if(selected != null)
                {
                    helper.moveIfNecessary(selected);
                }
                // Pending mScrollRunnable posts are dropped before this task is reposted for the
                // next animation frame.
                helper.mRecyclerView.removeCallbacks(helper.mScrollRunnable);
                View view = helper.mRecyclerView;
                // read only for its class-initialization side effect
                WeakHashMap viewMap = R.c0_2.a;
                view.postOnAnimation(this);

                break;
            case 0:
                FastScroller scroller = (FastScroller)obj;
                int state = scroller.mAnimationState;
                ValueAnimator valueanimator = scroller.mShowHideAnimator;
                // Only states 1 and 2 go on, and state 1 first cancels the running animator; any
                // other state returns with nothing changed.
                if(state != 1)
                {
                    if(state != 2)
                    {
                        return;
                    }
                } else
                {
                    valueanimator.cancel();
                }
                scroller.mAnimationState = 3;
                // The fade starts from the animator's current value, so an interrupted animation
                // carries on from where it stopped, reaching 0 over 500 ms.
                valueanimator.setFloatValues(new float[] {
                    ((Float)valueanimator.getAnimatedValue()).floatValue(), 0.0F
                });
                valueanimator.setDuration(500);
                valueanimator.start();
                break;
            default:
                ((StaggeredGridLayoutManager)obj).Q0();
                break;
        }
    }

    public final Object target;
}
