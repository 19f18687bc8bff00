/*
 * Holds the nine views of the voicemail details layout, passed in by the subclass constructor, and
 * six variables whose values are shown in them. How the selection is cleared and how a number is
 * applied are left to the subclass.
 */
package app.contacts.details;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.callhistory.Contact;
import app.callhistory.Voicemail;

/**
 * Base binding of the voicemail details screen: its bound views and the values a subclass binds
 * into them.
 */
public abstract class DetailBindingBase extends ViewDataBinding {
    public final TextView extensionText;
    public final TextView dateText;
    public final TextView numberText;
    public final TextView titleText;
    public final TextView labelText;
    public final TextView subtitleText;
    public final TextView typeText;
    public final RelativeLayout visibilityGroup;
    public final TextView transcriptText;
    /**
     * These variables stay null until the subclass assigns them.
     */
    public Voicemail voicemail;
    public Contact contact;
    public String subtitle;
    public String number;
    /**
     * A boxed Boolean, so null is a third value besides true and false.
     */
    public Boolean selected;
    public String extension;

    /**
     * super(root) ties the binding to the layout's root view; each view argument is stored as
     * given, without a null check.
     */
    public DetailBindingBase(View root, TextView extensionText, TextView dateText, TextView numberText, TextView titleText, TextView labelText, TextView subtitleText, TextView typeText, RelativeLayout visibilityGroup, TextView transcriptText) {
        super(root);
        this.extensionText = extensionText;
        this.dateText = dateText;
        this.numberText = numberText;
        this.titleText = titleText;
        this.labelText = labelText;
        this.subtitleText = subtitleText;
        this.typeText = typeText;
        this.visibilityGroup = visibilityGroup;
        this.transcriptText = transcriptText;
    }

    public abstract void resetSelection();

    public abstract void setNumber(String number);
}
