/*
 * Animation that moves a circle view's angle linearly with interpolated time from startAngle to
 * endAngle, requesting a layout each frame. Cancelling resets the angle to 0. The three fields
 * must be set before the animation starts.
 */
package app.dialer;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.lanralin.snapmobileandroid.utilities.uicomponents.CircleView;


public final class CircleAngleAnimation extends Animation {
   public CircleView circle;
   public float endAngle;
   public float startAngle;

   @Override
   public final void applyTransformation(float interpolatedTime, Transformation transformation) {
      // For example, going from 0 to 360 at time 0.25 gives 90.
      float angle = this.startAngle + (this.endAngle - this.startAngle) * interpolatedTime;
      CircleView circleView = this.circle;
      circleView.setAngle(angle);
      circleView.requestLayout();
   }

   @Override
   public final void cancel() {
      super.cancel();
      CircleView circleView = this.circle;
      circleView.setAngle(0.0F);
      circleView.requestLayout();
   }
}
