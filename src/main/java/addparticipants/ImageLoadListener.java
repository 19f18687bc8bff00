package addparticipants;

import android.view.View;

import app.answering.EditUserProfileFragment;

import com.lanralin.snapmobileandroid.fragments.MMSFullscreenView;
import com.lanralin.snapmobileandroid.video.fragments.FragmentJoinMeetingPreview;

/**
 * Mode 0 targets the fullscreen MMS view, mode 1 the profile editor and any other mode the meeting
 * preview; the target is cast to match, so a mismatched pair throws.
 */
public final class ImageLoadListener implements L1.e_2
{
    public final int mode;

    public final Object target;

    public ImageLoadListener(int mode, Object target) {
        super();
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void a(Object resource, Object model, M1.g_2 imageTarget, w1.a_2 dataSource, boolean isFirstResource) {
        onImageReady();
    }

    /**
     * Returns false so the image loader still delivers the resource to its target.
     */
    public boolean onImageReady() {
        switch (mode) {
            case 0:
                ((MMSFullscreenView) target).isToolbarVisible = true;
                ((MMSFullscreenView) target).toolbar.bringToFront();
                ((MMSFullscreenView) target).animateToolbar(true);
                break;
            case 1:
                break;
            default:
                ((FragmentJoinMeetingPreview)target).userNameText.setVisibility(View.GONE);
        }

        return false;
    }

    /**
     * On load failure, the profile editor and the meeting preview fall back to a placeholder
     * image; the preview also shows the user's name again, which a successful load hides.
     */
    @Override
    public void b() {
        switch (mode) {
            case 0:
                break;
            case 1:
                ((EditUserProfileFragment)target).avatarImage.setImageResource(2131231029);
                break;
            default:
                FragmentJoinMeetingPreview fragment = (FragmentJoinMeetingPreview)target;
                fragment.avatarImage.setImageResource(2131099805);
                fragment.userNameText.setVisibility(View.VISIBLE);
        }
    }
}
