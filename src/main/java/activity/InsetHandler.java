/*
 * Reads its setup from an XML element's State style attributes and, as a window insets listener,
 * resizes and pads a view by the top inset. The constructor fills extraHeight and paddingTop from
 * the attributes, and onApplyWindowInsets later adds the top inset to them.
 */
package activity;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.R;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

public final class InsetHandler implements OnApplyWindowInsetsListener {

    public int extraHeight;

    public int paddingTop;

    public Object targetView;

    public Object layoutHelper;

    public InsetHandler(Context context, XmlResourceParser xml) {
        this.targetView = new ArrayList<>();
        // paddingTop keeps this -1 when the attributes hold no index 1.
        this.paddingTop = -1;
        TypedArray array = context.obtainStyledAttributes(Xml.asAttributeSet(xml), R.styleable.State);
        // Only attributes present in the XML are visited; getIndex gives each one's index in the
        // styleable, and that index picks the branch.
        int N = array.getIndexCount();

        for(int i = 0; i < N; ++i) {
            int attr = array.getIndex(i);
            if (attr == 0) {
                this.extraHeight = array.getResourceId(attr, this.extraHeight);
            } else if (attr == 1) {
                this.paddingTop = array.getResourceId(attr, this.paddingTop);
                // When the resource given at index 1 is a layout, that layout is inflated with no
                // parent and its constraints are copied into a new ConstraintSet kept in
                // layoutHelper.
                String id = context.getResources().getResourceTypeName(this.paddingTop);
                context.getResources().getResourceName(this.paddingTop);
                if ("layout".equals(id)) {
                    ConstraintSet set = new ConstraintSet();
                    this.layoutHelper = set;


                    int layoutId = this.paddingTop;
                    set.clone((ConstraintLayout) LayoutInflater.from(context).inflate(layoutId, null));



                }
            }
        }

        // The TypedArray must be recycled once read; no value is taken from it after this.
        array.recycle();
    }

    /**
     * Leaves extraHeight and paddingTop at 0 and targetView and layoutHelper at null.
     */
    public InsetHandler() {}

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // Top inset for the type mask 7 taken from the given insets.
        int top = insets.getInsets(7).top;
        Object view;
        // Height changes only when extraHeight is 0 or more; a top inset of 24 and extraHeight 10
        // give a height of 34, and setLayoutParams makes the change take effect.
        if (this.extraHeight >= 0) {
            view = targetView;
            ((View)view).getLayoutParams().height = top + this.extraHeight;
            ((View)view).setLayoutParams(((View)view).getLayoutParams());
        }

        // Top padding is set on every call, replacing the old value rather than adding to it; a
        // top inset of 24 with paddingTop -1 gives 23. The insets are returned unchanged.
        view = targetView;
        ((View)view).setPadding(((View)view).getPaddingLeft(), top + this.paddingTop, ((View)targetView).getPaddingRight(), ((View)targetView).getPaddingBottom());
        return insets;
    }

}
