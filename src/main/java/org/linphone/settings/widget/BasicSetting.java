/*
 * Builds a settings row from a layout holding a title, a subtitle and a clickable row view, and
 * fills the texts from XML attributes. Both constructors call initView, which calls inflateLayout
 * before any lookup. Subclasses override both to inflate their own layout and call super.initView,
 * so the shared lookups run against that layout. ListSetting reports selections through the public
 * listener field.
 */
package org.linphone.settings.widget;

import app.chat.tasks.AttrIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.settings.SettingClickListener;
import app.settings.SettingActionListener;

public class BasicSetting extends LinearLayout {
    public TextView titleView;
    public TextView subtitleView;
    public View rootView;
    public SettingActionListener listener;
    public Context context;

    public BasicSetting(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        this.context = context;
        initView(attributeSet);
    }

    /**
     * Calls initView without attributes, so rootView and the text views are set here;
     * setTitle, setSubtitle and setEnabled need them.
     */
    public BasicSetting(Context context) {
        super(context);
        this.context = context;
        initView(null);
    }

    /**
     * Subclass layouts replace this one, so each must still contain the title, subtitle and row
     * ids that initView looks up; a missing row view makes its setOnClickListener call throw.
     */
    public void inflateLayout() {
        rootView = LayoutInflater.from(context).inflate(2131558723, this, true);
    }

    /**
     * Runs from the constructor, so an override runs before the subclass's own field initializers;
     * a subclass field given an initializer at its declaration would overwrite what the override
     * set.
     */
    public void initView(AttributeSet attributeSet) {
        inflateLayout();
        titleView = rootView.findViewById(2131363275);
        subtitleView = rootView.findViewById(2131363273);
        RelativeLayout basicSetting = rootView.findViewById(2131363270);
        basicSetting.setOnClickListener(new SettingClickListener(this, 0));

        if (attributeSet != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, AttrIds.colorAttrs, 0, 0);

            try {
                String title = typedArray.getString(4);
                // Only a missing attribute hides the view here; an empty string still shows it,
                // whereas setTitle and setSubtitle also hide on empty.
                if (title != null) {
                    titleView.setText(title);
                } else {
                    titleView.setVisibility(View.GONE);
                }

                String subtitle = typedArray.getString(3);
                if (subtitle != null) {
                    subtitleView.setText(subtitle);
                } else {
                    subtitleView.setVisibility(View.GONE);
                }
            } finally {
                typedArray.recycle();
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        titleView.setEnabled(enabled);
        subtitleView.setEnabled(enabled);
    }


    public void setListener(SettingActionListener listener) {
        this.listener = listener;
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        // Example: setSubtitle("") hides the view, and a later non-empty value shows it again.
        subtitleView.setVisibility(subtitle == null || subtitle.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
