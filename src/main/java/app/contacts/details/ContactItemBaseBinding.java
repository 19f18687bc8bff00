package app.contacts.details;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.lanralin.snapmobileandroid.objects.ConversationSession;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Shared fields for a conversation row; the subclass fills the views from contact and context.
 */
public abstract class ContactItemBaseBinding extends h0.f_2 {

    public ConversationSession contact;
    /**
     * Kept alongside the views so subclasses can resolve resources.
     */
    public Context context;

    public final CircleImageView photoView;
    public final ImageView statusIcon;
    public final ImageView actionIcon;
    public final TextView titleView;
    public final TextView detailView;
    public final AppCompatImageView menuIcon;
    public final TextView durationView;
    /**
     * Second avatar, bound separately from photoView.
     */
    public final CircleImageView secondaryPhotoView;

    public ContactItemBaseBinding(
            View view,
            CircleImageView photoView,
            ImageView statusIcon,
            ImageView actionIcon,
            TextView titleView,
            TextView detailView,
            AppCompatImageView menuIcon,
            TextView durationView,
            CircleImageView secondaryPhotoView
    ) {
        super(view);
        this.photoView = photoView;
        this.statusIcon = statusIcon;
        this.actionIcon = actionIcon;
        this.titleView = titleView;
        this.detailView = detailView;
        this.menuIcon = menuIcon;
        this.durationView = durationView;
        this.secondaryPhotoView = secondaryPhotoView;
    }
}
