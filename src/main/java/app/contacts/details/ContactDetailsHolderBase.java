/*
 * Declares an abstract data-binding base that holds eleven row views, passed in by its constructor
 * along with the root view. It leaves to subclasses how a ContactInfo and an FfmpegResultCallback
 * are applied.
 */
package app.contacts.details;

import app.chat.FfmpegResultCallback;

import androidx.databinding.ViewDataBinding;

import com.lanralin.snapmobileandroid.objects.ContactInfo;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class ContactDetailsHolderBase extends ViewDataBinding {
    public
    ContactInfo contact;
    public final ImageView phoneIcon;
    public final ImageView emailIcon;
    public final ImageView mapIcon;
    public final ImageView webIcon;
    public final CircleImageView avatarPrimary;
    public final RelativeLayout headerLayout;
    public final CircleImageView avatarSecondary;
    public final TextView nameText;
    public final TextView numberText;
    public final ImageView badgeIcon;
    public final CircleImageView avatarTertiary;
    public FfmpegResultCallback presenter;

    /**
     * Each argument is stored in the field of the same position, and the root view goes to the
     * ViewDataBinding constructor.
     */
    public ContactDetailsHolderBase(View view, ImageView imageView, ImageView imageView2, ImageView imageView3, ImageView imageView4, CircleImageView circleImageView, RelativeLayout relativeLayout, CircleImageView circleImageView2, TextView textView, TextView textView2, ImageView imageView5, CircleImageView circleImageView3) {
        super(view);
        this.phoneIcon = imageView;
        this.emailIcon = imageView2;
        this.mapIcon = imageView3;
        this.webIcon = imageView4;
        this.avatarPrimary = circleImageView;
        this.headerLayout = relativeLayout;
        this.avatarSecondary = circleImageView2;
        this.nameText = textView;
        this.numberText = textView2;
        this.badgeIcon = imageView5;
        this.avatarTertiary = circleImageView3;
    }

    /**
     * Abstract, so each concrete binding decides how a new ContactInfo reaches its views.
     */
    public abstract void setContact(ContactInfo contactInfo);

    /**
     * Abstract, so each concrete binding decides how a new callback is stored.
     */
    public abstract void setPresenter(FfmpegResultCallback ffmpegResultCallback);
}
