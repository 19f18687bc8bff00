/*
 * Clickable text span that opens the system's app-details settings screen for this app's package.
 * Kind 0 reaches the activity through a ContactFragment, and any other kind through a
 * CallHistoryDetailsFragment. The span is drawn without an underline.
 */
package app.calllog;

import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.callhistory.CallHistoryItem;
import com.lanralin.snapmobileandroid.fragments.tabs.details.CallHistoryDetailsFragment;

import org.linphone.LinphoneActivity;

public final class ClickableSettingsSpan extends ClickableSpan {
    public final int kind;
    /**
     * Must be a ContactFragment when kind is 0 and a CallHistoryDetailsFragment otherwise; the
     * casts in onClick come before the try block, so a mismatch throws ClassCastException.
     */
    public final Fragment fragment;

    public ClickableSettingsSpan(Fragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View widget) {
        switch (kind) {
            case 0: {
                ContactFragment contactFragment = (ContactFragment) fragment;
                boolean listEnabled = ContactFragment.listEnabled;
                try {
                    Intent intent = new Intent();
                    // The package URI set below chooses which app's details screen this settings
                    // action opens.
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", ((LinphoneActivity) contactFragment.getActivity()).getPackageName(), null);
                    intent.setData(uri);
                    ((LinphoneActivity) contactFragment.getActivity()).startActivity(intent);
                } catch (Exception e) {
                    // Failures such as a detached fragment or no activity to handle the intent are
                    // only printed.
                    e.printStackTrace();
                }
                // Returning here keeps kind 0 out of the details-fragment path below.
                return;
            }
        }
        CallHistoryDetailsFragment historyDetailsFragment = (CallHistoryDetailsFragment) fragment;
        CallHistoryItem callHistoryItem = CallHistoryDetailsFragment.callHistory;
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", ((LinphoneActivity) historyDetailsFragment.getActivity()).getPackageName(), null);
            intent.setData(uri);
            ((LinphoneActivity) historyDetailsFragment.getActivity()).startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void updateDrawState(TextPaint paint) {
        switch (kind) {
            case 0: {
                super.updateDrawState(paint);
                // Keeps the link colour set by super but removes the underline.
                paint.setUnderlineText(false);
                return;
            }
        }
        super.updateDrawState(paint);
        paint.setUnderlineText(false);
    }
}
