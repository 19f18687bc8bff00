/*
 * Swipe-to-answer control for an incoming call screen: a centred label on a faint track, a hang-up
 * icon at the start edge, an answer icon at the end edge and a draggable knob on top. The
 * constructor builds these child views from CallSwipeButton styled attributes and installs a touch
 * listener. While dragging, the listener moves, tints, recolours and rotates the knob and widens
 * an optional dropdown. On release it recentres the knob and, inside a CallIncomingActivity,
 * answers or declines according to where the finger ended.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanralin.snapmobileandroid.objects.Cancellable;

import com.lanralin.snapmobileandroid.R;

import org.linphone.call.CallIncomingActivity;

public class CallSwipeButton extends RelativeLayout {
    public final Context context;
    public final RelativeLayout buttonContainer;
    public final TextView label;
    public final ImageView knob;
    public final ImageView enabledIcon;
    public final ImageView hangupIcon;
    /**
     * Knob image for the state in which hangupModeActive is true; setEnabledDrawable puts it on
     * the knob only in that state.
     */
    public Drawable enabledDrawable;
    public Drawable disabledDrawable;
    public float swipeOffset;
    /**
     * When false, the touch listener returns false for every event, so the knob does not move and
     * touches are not consumed.
     */
    public boolean enabled;
    public Cancellable stateListener;
    /**
     * Read from containerHangupMode; when the constructor sets it true it also creates dropdown,
     * which the touch code then shows, resizes and hides.
     */
    public boolean hangupMode = false;
    /**
     * Records which drawable the knob shows: true for enabledDrawable (knobState 0), false for
     * disabledDrawable.
     */
    public boolean hangupModeActive;
    public LinearLayout dropdown;

    public CallSwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Default for views inflated without attributes; when attributes are given it is later
        // overwritten from enableStateOnLoad.
        this.enabled = true;

        this.buttonContainer = new RelativeLayout(context);

        // This same LayoutParams object is reused later for the dropdown, so both start full
        // width, with wrapped height and centred.
        final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, the value a verb rule needs to be switched on.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        this.addView(buttonContainer, params);

        // Centered label
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        buttonContainer.addView(label, labelParams);

        knob = new ImageView(context);

        enabledIcon = new ImageView(context);
        hangupIcon = new ImageView(context);

        // read attributes
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.CallSwipeButton, -1, -1);

        // The default WRAP_CONTENT is -2, which survives the float round trip as -2 and so still
        // means wrap content; this size is used for both edge icons and the knob.
        int iconWidth = (int) styledAttributes.getDimension(R.styleable.CallSwipeButton_containerWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int iconHeight = (int) styledAttributes.getDimension(R.styleable.CallSwipeButton_containerHeight, RelativeLayout.LayoutParams.WRAP_CONTENT);

        RelativeLayout.LayoutParams hangupParams = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
        // The hang-up icon sits at the start edge and the answer icon at the end edge, matching
        // the decline and answer zones in the touch listener.
        hangupParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        hangupParams.addRule(RelativeLayout.CENTER_VERTICAL);

        float leftPadding = styledAttributes.getDimension(R.styleable.CallSwipeButton_containerPaddingLeft, 0);
        float topPadding = styledAttributes.getDimension(R.styleable.CallSwipeButton_containerPaddingTop, 0);
        float rightPadding = styledAttributes.getDimension(R.styleable.CallSwipeButton_containerPaddingRight, 0);
        float bottomPadding = styledAttributes.getDimension(R.styleable.CallSwipeButton_containerPaddingBottom, 0);

        Drawable hangupDrawable = ContextCompat.getDrawable(context, com.lanralin.snapmobileandroid.R.drawable.knob_end_call_icon);
        hangupIcon.setPadding((int) leftPadding, (int) topPadding, (int) rightPadding, (int) bottomPadding);
        hangupIcon.setImageDrawable(hangupDrawable);

        Drawable background = ContextCompat.getDrawable(context, com.lanralin.snapmobileandroid.R.drawable.knob_end_call_bg);
        if (background != null) {
            // Alpha 61 of 255 is about 24 percent opacity, leaving the edge icons faint behind the
            // knob.
            background.setAlpha(61);
        }
        hangupIcon.setBackground(background);
        hangupIcon.setImageAlpha(61);
        this.addView(hangupIcon, hangupParams);

        RelativeLayout.LayoutParams enabledParams = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
        enabledParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        enabledParams.addRule(RelativeLayout.CENTER_VERTICAL);

        enabledIcon.setImageDrawable(ContextCompat.getDrawable(context, com.lanralin.snapmobileandroid.R.drawable.knob_action_enable_call_button));
        enabledIcon.setPadding((int) leftPadding, (int) topPadding, (int) rightPadding, (int) bottomPadding);

        Drawable enabledBg = ContextCompat.getDrawable(context, com.lanralin.snapmobileandroid.R.drawable.knob_action_centre_bg);
        if (enabledBg != null) {
            enabledBg.setAlpha(61);
        }
        enabledIcon.setBackground(enabledBg);
        enabledIcon.setImageAlpha(61);
        this.addView(enabledIcon, enabledParams);
        // Everything below, including adding the knob to the layout, runs only when attrs is
        // non-null.
        if (attrs != null) {

            hangupMode = styledAttributes.getBoolean(R.styleable.CallSwipeButton_containerHangupMode, false);

            Drawable dropdownBg = styledAttributes.getDrawable(R.styleable.CallSwipeButton_containerDropdownBg);

            // Set the background drawable to the relative layout
            Drawable containerModel = styledAttributes.getDrawable(R.styleable.CallSwipeButton_containerDrawableModel);

            if(containerModel != null) {
                // Alpha 20 of 255, about 8 percent, makes the track a faint tint; the fallback
                // drawable gets the same alpha.
                containerModel.setAlpha(20);
                buttonContainer.setBackground(containerModel);
            }else {
                containerModel = ContextCompat.getDrawable(context, com.lanralin.snapmobileandroid.R.drawable.knob_default_background);
                if (containerModel != null) {
                    containerModel.setAlpha(20);
                }
                buttonContainer.setBackground(containerModel);
            }
            if (hangupMode) {
                dropdown = new LinearLayout(context);
                if (dropdownBg != null) {
                    dropdown.setBackground(dropdownBg);
                } else {
                    // Without a dropdownBg, the dropdown reuses the knobDrawable attribute, which
                    // may also be null.
                    dropdown.setBackground(styledAttributes.getDrawable(R.styleable.CallSwipeButton_knobDrawable));
                }
                dropdown.setGravity(Gravity.START);
                dropdown.setVisibility(GONE);
                buttonContainer.addView(dropdown, params);
            }

            label.setText(styledAttributes.getText(R.styleable.CallSwipeButton_label));
            label.setTextColor(styledAttributes.getColor(R.styleable.CallSwipeButton_labelColor, Color.WHITE));

            float textSize = styledAttributes.getDimension(R.styleable.CallSwipeButton_labelSize, 0);
            // getDimension returns pixels while setTextSize(float) takes sp, so dividing by
            // scaledDensity converts back; for example, 36px at scaledDensity 3 gives 12. An unset
            // size gives 0, which falls back to 12sp.
            textSize = textSize / getResources().getDisplayMetrics().scaledDensity;

            if(textSize != 0){
                label.setTextSize(textSize);
            }else{
                label.setTextSize(12);
            }

            this.disabledDrawable = styledAttributes.getDrawable(R.styleable.CallSwipeButton_disabledDrawable);
            this.enabledDrawable = styledAttributes.getDrawable(R.styleable.CallSwipeButton_enabledDrawable);

            float labelSidePadding = styledAttributes.getDimension(R.styleable.CallSwipeButton_labelSidePadding, 0);

            float labelTopPadding = styledAttributes.getDimension(R.styleable.CallSwipeButton_labelTopPadding, 0);

            float labelRightPadding = styledAttributes.getDimension(R.styleable.CallSwipeButton_labelRightPadding, 0);

            float labelBottomPadding = styledAttributes.getDimension(R.styleable.CallSwipeButton_labelBottomPadding, 0);

            // Defaults to 1, so the knob starts with disabledDrawable unless knobState is 0.
            int knobStartState = styledAttributes.getInt(R.styleable.CallSwipeButton_knobState, 1);

            if (knobStartState == 0) {
                RelativeLayout.LayoutParams knobParams = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
                knobParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                knobParams.addRule(RelativeLayout.CENTER_VERTICAL);
                // Set the custom enabled drawable for the knob view.
                knob.setImageDrawable(enabledDrawable);
                knob.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
                // The elevation is given in dp and scaled to pixels, for example 40px at density
                // 2, lifting the knob above the edge icons.
                knob.setElevation(20f * context.getResources().getDisplayMetrics().density);
                // The knob is added after the track and both icons, so it is drawn over them.
                this.addView(knob, knobParams);
                hangupModeActive = true;
            } else {
                RelativeLayout.LayoutParams knobParams = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
                knobParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                knobParams.addRule(RelativeLayout.CENTER_VERTICAL);
                knob.setImageDrawable(disabledDrawable);
                knob.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
                knob.setElevation(20f * context.getResources().getDisplayMetrics().density);
                this.addView(knob, knobParams);
                hangupModeActive = false;
            }
            label.setPadding((int) labelSidePadding, (int) labelTopPadding, (int) labelRightPadding, (int) labelBottomPadding);

            Drawable knobModel = styledAttributes.getDrawable(R.styleable.CallSwipeButton_knobDrawable);
            if (knobModel != null) {
                knob.setBackground(knobModel);
            } else {
                knob.setBackground(ContextCompat.getDrawable(context, com.lanralin.snapmobileandroid.R.drawable.knob_background_round));
            }

            knob.setPadding((int) leftPadding, (int) topPadding, (int) rightPadding, (int) bottomPadding);

            // Read last, after the view tree is built; a false value leaves the button inert until
            // enabled is set true.
            this.enabled = styledAttributes.getBoolean(R.styleable.CallSwipeButton_enableStateOnLoad, true);

            styledAttributes.recycle();
        }
        // Installed whether or not attrs was given.
        this.setOnTouchListener(getButtonTouchListener());
    }

    @Override
    public void setBackground(Drawable bg) {
        // Calls that arrive before buttonContainer is assigned, such as from the superclass
        // constructor, go to this view; after that, backgrounds are applied to the inner track
        // instead.
        if (buttonContainer == null) {
            super.setBackground(bg);
            return;
        }
        buttonContainer.setBackground(bg);
    }

    public void setOnStateChangeListener(Cancellable listener) {
        this.stateListener = listener;
    }

    /**
     * Dragging moves the knob, tinted, coloured and turned by the side it is on. Let go near the
     * end edge the incoming call is answered, near the start edge it is declined; otherwise the
     * knob goes back to the centre.
     */
    private OnTouchListener getButtonTouchListener() {
        return (view, event) -> {
            if (!enabled) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // Centres the knob under the finger and clamps it to the track: with width 600
                    // and a 120 knob, x 50 gives 0 and x 590 gives 480.
                    knob.setX(Math.max(0, Math.min(event.getX() - knob.getWidth() / 2f, getWidth() - knob.getWidth())));
                    setTintOnSwipe(this, event);
                    setBackgroundOnSwipe(this, event);
                    rotateKnob(this, event);
                    // Runs on every move, so the dropdown width follows the knob.
                    showDropdown(this);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Release or cancel always returns the knob to the centre, (600 - 120) / 2 =
                    // 240 in the example, and resets its rotation over 200 ms.
                    knob.animate().x((getWidth() - knob.getWidth()) / 2f).rotation(0).setDuration(200).start();
                    if (hangupMode) {
                        dropdown.setVisibility(View.GONE);
                    }
                    // Only a real ACTION_UP decides the call, and only when the view's context is
                    // a CallIncomingActivity.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && context instanceof CallIncomingActivity) {
                        // Uses the finger position, not the knob position: with width 600 and a
                        // 120 knob, x of 480 or more answers, x of 120 or less declines, and
                        // anything in between does nothing.
                        if (event.getX() >= getWidth() - knob.getWidth()) {
                            ((CallIncomingActivity) context).answerCall();
                        } else if (event.getX() <= knob.getWidth()) {
                            ((CallIncomingActivity) context).declineCall();
                        }
                    }
                    return true;
                default:
                    return false;
            }
        };
    }

    public void setEnabledDrawable(Drawable enabledDrawable) {
        this.enabledDrawable = enabledDrawable;
        // Refreshes the knob only when it is showing the enabled state; otherwise the new drawable
        // is just stored.
        if (hangupModeActive) {
            knob.setImageDrawable(enabledDrawable);
        }
    }

    public void setDisabledDrawable(Drawable disabledDrawable) {
        this.disabledDrawable = disabledDrawable;
        if (!hangupModeActive) {
            knob.setImageDrawable(disabledDrawable);
        }
    }

    public void setHangupDrawableForCallQueueStatus(Drawable drawable){
        // A null drawable is ignored, keeping the current hang-up image.
        if(hangupIcon != null && drawable != null) {
            hangupIcon.setImageDrawable(drawable);
        }
    }

    private void setBackgroundDrawableOnSwipe(MotionEvent ev) {

        // A fresh drawable is loaded on every touch event and replaces whatever knob background
        // the constructor set, including a custom knobDrawable.
        Drawable background = ContextCompat.getDrawable(context, com.lanralin.snapmobileandroid.R.drawable.knob_background_round);

        if (background != null) {
            // Choose the color from the position of the touch event on the swipe button
            int color;

            // The grey case needs the touch x to equal exactly half the width; any other position
            // picks red or green.
            if (ev.getX() == this.getWidth() / 2.0) {
                // When the touch is at the center of the swipe button, use a neutral color
                color = getResources().getColor(com.lanralin.snapmobileandroid.R.color.grey_swipe_button);
            } else if (ev.getX() < this.getWidth() / 2.0) {
                // When the touch is on the left side of the swipe button, use red
                color = getResources().getColor(com.lanralin.snapmobileandroid.R.color.red_swipe_button);
            } else {
                // When the touch is on the right side of the swipe button, use green
                color = getResources().getColor(com.lanralin.snapmobileandroid.R.color.green_swipe_button);
            }

            // Set the tint of the background drawable to the chosen color
            background.setTint(color);

            // Set the background drawable of the swipe button
            knob.setBackground(background);
        }
    }

    private void setButtonTintOnSwipe(MotionEvent ev) {
        if (knob != null) {
            // Set up your color tint
            Drawable drawable = knob.getDrawable();
            if (drawable != null) {
                int color;

                if (ev.getX() == this.getWidth() / 2.0) {
                    // When the touch is at the center of the swipe button, use a neutral color
                    color = getResources().getColor(com.lanralin.snapmobileandroid.R.color.grey_swipe_button_thumb);
                } else if (ev.getX() < this.getWidth() / 2.0) {
                    // Left side: grey level grows with the distance from the center
                    float gradientValue = (float) ((this.getWidth() / 2.0 - ev.getX()) / (this.getWidth() / 2.0));
                    // Color.rgb with float arguments takes components from 0 to 1: with width 600
                    // and x 150 the value is 0.5, a mid grey, and at x 0 it is 1, white.
                    color = Color.rgb(gradientValue, gradientValue, gradientValue);
                } else {
                    // Right side: grey level grows with the distance from the center
                    float gradientValue = (float) ((ev.getX() - this.getWidth() / 2.0) / (this.getWidth() / 2.0));
                    color = Color.rgb(gradientValue, gradientValue, gradientValue);
                }

                // Set the tint of the drawable to the calculated color
                drawable.setTint(color);

                // Set the drawable to the knob view
                knob.setImageDrawable(drawable);
            }
        }
    }

    public static void setTintOnSwipe(CallSwipeButton button, MotionEvent event) {
        button.setButtonTintOnSwipe(event);
    }

    public static void setBackgroundOnSwipe(CallSwipeButton button, MotionEvent event) {
        button.setBackgroundDrawableOnSwipe(event);
    }

    public static void rotateKnob(CallSwipeButton button, MotionEvent event) {
        // The right half leaves the knob unrotated; on the left, the angle grows linearly to 165
        // degrees at the start edge, for example 82.5 at x 150 of width 600.
        float gradient = event.getX() >= button.getWidth() / 2.0 ? 0.0F : 165.0F * ((button.getWidth() / 2.0F
                - event.getX()) / (button.getWidth() / 2.0F));
        button.knob.setRotation(gradient);

    }

    public static void showDropdown(CallSwipeButton button) {
        // Relies on dropdown existing whenever hangupMode is true, which the constructor ensures
        // when it sets the flag from the attribute.
        if (button.hangupMode) {
            button.dropdown.setVisibility(View.VISIBLE);
            // The width tracks the knob: knob x 100 with width 120 gives 100 + 40 = 140 pixels,
            // and the height matches the label.
            button.dropdown.setLayoutParams(new RelativeLayout.LayoutParams((int) ((button.knob.getX() + (button.knob.getWidth() / 3))), button.label.getHeight()));

        }
    }
}
