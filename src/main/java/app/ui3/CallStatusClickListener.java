/*
 * Handles clicks in a StatusFragment, with the constructor's int choosing one of three behaviors:
 * 0 opens the ZRTP dialog for the call, 1 rejects the authentication token, and any other value
 * accepts it. Rejecting and accepting both update fragment.encryptionIcon when it is set and then
 * dismiss fragment.zrtpDialog, so that dialog must exist before those listeners fire.
 */
package app.ui3;

import android.view.View;
import android.widget.ImageView;

import app.activity.listeners.CallManager;

import org.linphone.core.Call;
import org.linphone.fragments.StatusFragment;

public final class CallStatusClickListener implements View.OnClickListener {
    public final int action;
    public final StatusFragment fragment;
    public final Call call;

    @Override
    public final void onClick(View view) {
        // 1 marks the authentication token as not verified, any other non-zero action as verified
        switch (this.action) {
            case 0:
                this.fragment.showZrtpDialog(this.call);
                return;
            case 1:
                if (this.call != null) {
                    // The rejection flag is set on the shared CallManager instance; on a null call
                    // this whole block is skipped, but the dialog is still dismissed.
                    CallManager.getInstance().authTokenRejected = true;
                    this.call.setAuthenticationTokenVerified(false);
                    // The status icon is swapped only when fragment.encryptionIcon is set.
                    ImageView imageView = this.fragment.encryptionIcon;
                    if (imageView != null) {
                        imageView.setImageResource(2131231446);
                    }
                }
                this.fragment.zrtpDialog.dismiss();
                return;
            default:
                this.call.setAuthenticationTokenVerified(true);
                ImageView imageView2 = this.fragment.encryptionIcon;
                if (imageView2 != null) {
                    imageView2.setImageResource(2131231447);
                }
                this.fragment.zrtpDialog.dismiss();
                return;
        }
    }

    public CallStatusClickListener(StatusFragment statusFragment, Call call, int i) {
        this.action = i;
        this.fragment = statusFragment;
        this.call = call;
    }
}
