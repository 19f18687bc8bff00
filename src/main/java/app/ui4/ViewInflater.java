/*
 * Creates AppCompat versions of common widgets directly and builds any other view by reflection
 * from its class name. Each resolved (Context, AttributeSet) constructor is cached in a static map
 * keyed by name.
 */
package app.ui4;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.SimpleArrayMap;

import java.lang.reflect.Constructor;

public class ViewInflater {
    public static final String[] WIDGET_PACKAGES = {"android.widget.", "android.view.", "android.webkit."};
    public static final int[] ACCESSIBILITY_HEADING_ATTRS = {android.R.attr.accessibilityHeading};
    public static final int[] ACCESSIBILITY_PANE_TITLE_ATTRS = {android.R.attr.accessibilityPaneTitle};
    public static final int[] SCREEN_READER_FOCUSABLE_ATTRS = {android.R.attr.screenReaderFocusable};
    public static final int[] ON_CLICK_ATTRS = {android.R.attr.onClick};
    public static final SimpleArrayMap CONSTRUCTOR_CACHE = new SimpleArrayMap();
    public static final Class[] CONSTRUCTOR_SIGNATURE = {Context.class, AttributeSet.class};
    /**
     * createView passes this array unchanged, so the caller must store the context and attribute
     * set in it before each call.
     */
    public final Object[] constructorArgs = new Object[2];

    public AppCompatTextView createTextView(Context context, AttributeSet attributeSet) {
        return new AppCompatTextView(context, attributeSet);
    }

    public AppCompatEditText createEditText(Context context, AttributeSet attributeSet) {
        // Passes editTextStyle as the default style attribute, unlike the other widget factories.
        return new AppCompatEditText(context, attributeSet, androidx.appcompat.R.attr.editTextStyle);
    }

    public AppCompatCheckBox createCheckBox(Context context, AttributeSet attributeSet) {
        return new AppCompatCheckBox(context, attributeSet);
    }

    public AppCompatRadioButton createRadioButton(Context context, AttributeSet attributeSet) {
        return new AppCompatRadioButton(context, attributeSet);
    }

    public AppCompatImageView createImageView(Context context, AttributeSet attributeSet) {
        return new AppCompatImageView(context, attributeSet);
    }

    public final View createView(Context context, String name, String prefix) {
        Constructor lookupConstructor;
        SimpleArrayMap cache = CONSTRUCTOR_CACHE;
        // The cache key is the bare name without its prefix. If "Button" is first resolved as
        // "android.widget.Button", later calls for "Button" reuse that constructor whatever prefix
        // they pass.
        lookupConstructor = (Constructor) cache.get(name);

        try {
            if (lookupConstructor == null) {
                // Loads the class through the context's class loader without initializing it, and
                // asSubclass rejects classes that are not Views.
                lookupConstructor = Class.forName(prefix != null ? prefix.concat(name) : name, false, context.getClassLoader()).asSubclass(View.class).getConstructor(CONSTRUCTOR_SIGNATURE);
                cache.put(name, lookupConstructor);
            }
            lookupConstructor.setAccessible(true);
            return (View) lookupConstructor.newInstance(this.constructorArgs);
        } catch (Exception unused) {
            return null;
        }
    }
}
