/*
 * Reacts to the result of a Glide image load for one of three screens, chosen by mode. Mode 0 is
 * the MMS fullscreen view, mode 1 the profile editor, and any other value the meeting-join
 * preview. The target is cast to the type that the mode expects, so mode and target must match or
 * a ClassCastException is thrown.
 */
package addparticipants;

import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.answering.EditUserProfileFragment;

import com.lanralin.snapmobileandroid.fragments.MMSFullscreenView;
import com.lanralin.snapmobileandroid.video.fragments.FragmentJoinMeetingPreview;

public final class ImageLoadListener implements RequestListener
{
    public final int mode;

    public final Object target;

    public ImageLoadListener(int mode, Object target) {
        super();
        this.mode = mode;
        this.target = target;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target imageTarget, DataSource dataSource, boolean isFirstResource) {
        // Returning false from onImageReady lets Glide go on and put the loaded image into its
        // target as usual.
        return onImageReady();
    }

    public boolean onImageReady() {
        switch (mode) {
            // A loaded picture marks the toolbar visible, brings it to the front and animates it
            // in.
            case 0:
                ((MMSFullscreenView) target).isToolbarVisible = true;
                ((MMSFullscreenView) target).toolbar.bringToFront();
                ((MMSFullscreenView) target).animateToolbar(true);
                break;
            case 1:
                break;
            // Once a real avatar is loaded, the name text that stood in for it is hidden.
            default:
                ((FragmentJoinMeetingPreview)target).userNameText.setVisibility(View.GONE);
        }

        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target imageTarget, boolean isFirstResource) {
        switch (mode) {
            case 0:
                break;
            case 1:
                ((EditUserProfileFragment)target).avatarImage.setImageResource(2131231029);
                break;
            default:
                // On failure the preview shows a fallback avatar and brings the name text back.
                FragmentJoinMeetingPreview fragment = (FragmentJoinMeetingPreview)target;
                fragment.avatarImage.setImageResource(2131099805);
                fragment.userNameText.setVisibility(View.VISIBLE);
        }
        // Where a placeholder was set here, Glide must not replace it.
        return mode != 0;
    }
}
