/*
 * A dial-pad key view that builds itself entirely in the constructor. It reads its styled
 * attributes, inflates one of two layouts for the chosen displayType (the isOldView flag picks
 * between them) and fills in the label, sublabel, action text or icon. It then makes the inflated
 * children non-clickable and non-focusable so input reaches this view, where a single
 * DialpadTouchListener built with this button handles clicks and touches, plus long clicks on the
 * "0" key. The address widget and the executor are static, so every button shares them.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialer.DialpadTouchListener;

import com.lanralin.snapmobileandroid.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.linphone.views.AddressText;

public class DialpadButton extends RelativeLayout
{
    /**
     * displayType must be 0 to 3, because only those branches assign this field, and the child
     * loop after them reads it.
     */
    public RelativeLayout rootLayout = null;

    /**
     * Static, so one widget is shared by every button; it is set through setAddressWidget.
     */
    public static AddressText addressWidget;

    public ToneGenerator toneGenerator;

    /**
     * Static, so a single worker thread serves all buttons and runs submitted tasks one at a time,
     * in submission order.
     */
    public final static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Besides being shown, the label decides whether a long-click listener is registered.
     */
    public final String label;

    public DialpadButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // The TypedArray is recycled at the end of the constructor, after every attribute has been
        // read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DialpadButton);
        int displayType = a.getInt(R.styleable.DialpadButton_displayType, 0);
        label = a.getString(R.styleable.DialpadButton_label);
        String sublabel = a.getString(R.styleable.DialpadButton_sublabel);
        String action = a.getString(R.styleable.DialpadButton_action);
        Drawable icon = a.getDrawable(R.styleable.DialpadButton_icon);
        float iconScale = a.getFloat(R.styleable.DialpadButton_iconScale, 1f);
        Drawable iconOnly = a.getDrawable(R.styleable.DialpadButton_iconOnly);
        // Defaults to true, so the first layout of each pair is used unless the attribute is set
        // to false.
        boolean isOldView = a.getBoolean(R.styleable.DialpadButton_isOldView, true);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);



        if (displayType == 0)
        { // default mode
            if (isOldView)
                rootLayout = (RelativeLayout) inflater.inflate(2131558514, this, true);
            else
                rootLayout = (RelativeLayout) inflater.inflate(2131558506, this, true);

            TextView labelView = rootLayout.findViewById(R.id.label);
            TextView sublabelView = rootLayout.findViewById(R.id.sublabel);
            TextView actionView = rootLayout.findViewById(R.id.action);
            labelView.setText(label);
            sublabelView.setText(sublabel);
            // Set only when present, which leaves the layout's own text in the action view
            // otherwise.
            if (action != null)
                actionView.setText(action);

        }
        else if (displayType == 1)
        { // icon mode
            if (isOldView)
                rootLayout = (RelativeLayout) inflater.inflate(2131558516, this, true);
            else
                rootLayout = (RelativeLayout) inflater.inflate(2131558508, this, true);

            TextView labelView = rootLayout.findViewById(R.id.label);
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(label);
            if (icon != null)
            {
                // Width is taken from the intrinsic height too, so the scaled icon is always
                // square. A 48 px high icon at scale 0.5 becomes 24 by 24. With the default scale
                // of 1 both sides equal the intrinsic height.
                int iconHeight = (int)(icon.getIntrinsicHeight() * iconScale);
                int iconWidth = (int)(icon.getIntrinsicHeight() * iconScale);
                // The cast requires the icon attribute to be a bitmap drawable.
                Bitmap bitmap = ((BitmapDrawable)icon).getBitmap();
                Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, iconWidth, iconHeight, true);
                // The first argument is the left slot, so the scaled icon sits before the label
                // text, sized to the bitmap's new dimensions.
                labelView.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(),bitmapResized), null, null, null);
            }
        }
        else if (displayType == 2)
        { // icon only mode
            if (isOldView)
                rootLayout = (RelativeLayout) inflater.inflate(2131558515, this, true);
            else
                rootLayout = (RelativeLayout) inflater.inflate(2131558507, this, true);

            // A non-empty action text takes priority over the image: the text is shown in the
            // label view and the image view is removed from layout.
            if (action != null && action.length() > 0)
            {
                TextView actionView = rootLayout.findViewById(R.id.label);
                ImageView iconOnlyView = rootLayout.findViewById(R.id.iconOnly);
                actionView.setText(action);
                actionView.setVisibility(View.VISIBLE);
                iconOnlyView.setVisibility(View.GONE);
            }
            else
            {
                ImageView iconOnlyView = rootLayout.findViewById(R.id.iconOnly);
                // This branch reads iconOnly without a null check, so the attribute must be set
                // whenever action is empty; the icon becomes square, as in icon mode.
                int iconHeight = (int)(iconOnly.getIntrinsicHeight() * iconScale);
                int iconWidth = (int)(iconOnly.getIntrinsicHeight() * iconScale);
                Bitmap bitmap = ((BitmapDrawable)iconOnly).getBitmap();
                Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, iconWidth, iconHeight, true);
                iconOnlyView.setImageDrawable(new BitmapDrawable(getResources(),bitmapResized));
                iconOnlyView.setVisibility(View.VISIBLE);
            }
        }
        else if (displayType == 3)
        { // label with image mode, uses the icon mode layout
            if (isOldView)
                rootLayout = (RelativeLayout) inflater.inflate(2131558516, this, true);
            else
                rootLayout = (RelativeLayout) inflater.inflate(2131558508, this, true);

            // Unlike icon mode, the image goes into the separate image view rather than beside the
            // text, and the label's visibility is left as the layout sets it.
            TextView labelView = rootLayout.findViewById(R.id.label);
            labelView.setText(label);
            if (iconOnly != null)
            {
                ImageView iconOnlyView = rootLayout.findViewById(R.id.iconOnly);
                int iconHeight = (int)(iconOnly.getIntrinsicHeight() * iconScale);
                int iconWidth = (int)(iconOnly.getIntrinsicHeight() * iconScale);
                Bitmap bitmap = ((BitmapDrawable)iconOnly).getBitmap();
                Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, iconWidth, iconHeight, true);
                iconOnlyView.setImageDrawable(new BitmapDrawable(getResources(),bitmapResized));
                iconOnlyView.setVisibility(View.VISIBLE);
            }

        }

        // Because inflate with attachToRoot set to true returns the parent it was given,
        // rootLayout is this view itself, so the loop covers its direct children only, not deeper
        // descendants.
        final int count = rootLayout.getChildCount();
        for (int i = 0; i < count; i++)
        {
            View child = rootLayout.getChildAt(i);
            child.setClickable(false);
            child.setFocusable(false);
            child.setFocusableInTouchMode(false);
        }

        setClickable(true);
        setEnabled(true);
        setFocusable(true);
        // The button can take focus, but not in touch mode, so the first tap fires a click instead
        // of only moving focus.
        setFocusableInTouchMode(false);

        // One listener instance serves click, touch and long-click events for this button.
        DialpadTouchListener listener = new DialpadTouchListener(this);

        setOnClickListener(listener);
        setOnTouchListener(listener);
        // Putting the constant first keeps a missing label from throwing; only the "0" key gets
        // long-click handling.
        if ("0".equals(label))
        {
            setOnLongClickListener(listener);
        }

        // Drawables and strings that were already read stay usable after the array is recycled.
        a.recycle();
    }

    public static void setAddressWidget(AddressText widget)
    {
        addressWidget = widget;
    }

    @Override
    public final boolean performClick()
    {
        return super.performClick();
    }
}
