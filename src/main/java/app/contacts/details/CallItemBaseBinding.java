/*
 * Holds the six child views of a call-history row and two mutable variables: the CallHistoryItem
 * shown and the ConnectionTag that handles clicks. CallHistoryItemBinding reads both in
 * executeBindings and onClickInternal.
 */
package app.contacts.details;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.callhistory.CallHistoryItem;

import com.lanralin.snapmobileandroid.objects.ConnectionTag;

public abstract class CallItemBaseBinding extends androidx.databinding.ViewDataBinding {
    public CallHistoryItem callItem;
    public ConnectionTag callActionListener;
    public final ImageView callButton;
    public final TextView dateView;
    public final TextView nameView;
    public final TextView subtitleView;
    public final TextView timeView;
    public final ImageView typeIcon;

    /**
     * Argument order differs from field order. CallHistoryItemBinding passes mapped slots 4, 2, 1,
     * 3, 6 and 5 for typeIcon through subtitleView.
     */
    public CallItemBaseBinding(View view, ImageView typeIcon, TextView timeView, TextView nameView, ImageView callButton, TextView dateView, TextView subtitleView) {
        super(view);
        this.typeIcon = typeIcon;
        this.timeView = timeView;
        this.nameView = nameView;
        this.callButton = callButton;
        this.dateView = dateView;
        this.subtitleView = subtitleView;
    }
}
