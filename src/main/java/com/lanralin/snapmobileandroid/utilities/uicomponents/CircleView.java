package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CircleView extends View {
    public final Paint strokePaint = new Paint();

    public final Paint backgroundPaint;
    public final RectF arcBounds;
    public float angle;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Set up the stroke paint to draw the progress arc
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The stroke is 8px, which is why the arc bounds are inset by 8.
        strokePaint.setStrokeWidth(8); // Set the desired stroke width in pixels
        strokePaint.setColor(context.getColor(com.lanralin.snapmobileandroid.R.color.black_A_30)); // Set the desired color

        // Set up the background paint to draw the full circle track
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(5);
        backgroundPaint.setColor(context.getColor(com.lanralin.snapmobileandroid.R.color.grey_dialer_background_view)); // Set the desired background color

        // Define the bounds of the arc to be drawn
        arcBounds = new RectF(8, 8, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, context.getResources().getDisplayMetrics()) - 8, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, context.getResources().getDisplayMetrics()) - 8);

        // Set the initial angle to 0
        angle = 0f;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw the full circle track
        canvas.drawArc(arcBounds, 271, 360, false, backgroundPaint);

        // Draw the progress arc up to the current angle
        canvas.drawArc(arcBounds, 271, angle, false, strokePaint);

    }
}
