package app.call.listeners;

import android.graphics.drawable.Drawable;
import android.view.View;

import de.hdodenhof.circleimageview.CircleImageView;

import org.linphone.call.CallIncomingActivity;

import app.callhistory.Contact;

public final class CallStatusUpdater implements L1.e_2 {
    public final Contact statusSource;
    public final CallIncomingActivity activity;
    public final int kind;

    public CallStatusUpdater(CallIncomingActivity activity, Contact contact, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.statusSource = contact;
    }

    // Dims the caller avatar and shows the contact's initials over it.
    @Override
    public final void b() {
        // Both switch branches do the same thing, so kind has no effect on this placeholder.
        int kind = this.kind;
        Contact statusSource = this.statusSource;
        CallIncomingActivity activity = this.activity;
        switch (kind) {
            case 0:
                // Alpha 0.26 dims the avatar so the initials text drawn over it stays readable.
                activity.callerAvatar.setAlpha(0.26f);
                CircleImageView callerAvatar = activity.callerAvatar;
                Object lock = G.f_2.a;
                callerAvatar.setImageDrawable(G.a_2.b(activity, 2131099691));
                activity.detailText.setVisibility(View.VISIBLE);
                activity.detailText.setText(statusSource.getInitials(activity));
                break;
            default:
                activity.callerAvatar.setAlpha(0.26f);
                CircleImageView callerAvatar2 = activity.callerAvatar;
                Object lock2 = G.f_2.a;
                callerAvatar2.setImageDrawable(G.a_2.b(activity, 2131099691));
                activity.detailText.setVisibility(View.VISIBLE);
                activity.detailText.setText(statusSource.getInitials(activity));
                break;
        }
    }

    /**
     * The resource is cast to Drawable and then dropped, so in either kind the successful load
     * leaves the avatar as it is.
     */
    @Override
    public final void a(Object resource, Object model, M1.g_2 target, w1.a_2 dataSource, boolean isFirstResource) {
        switch (this.kind) {
            case 0:
                {
                    Drawable drawable = (Drawable) resource;
                    return;
                }
            default:
                {
                    Drawable drawable = (Drawable) resource;
                    return;
                }
        }
    }
}
