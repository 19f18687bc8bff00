/*
 * Turns a tap on a contact-center control into an action on the owning ContactCenterFragment,
 * chosen by the integer code fixed at construction. Code 0 closes any expanded search field and
 * navigates to the fullscreen VoIP screen. Every other code repaints the chip's online icons,
 * records a manual entry through the fragment's view model, and closes the status sheet. The
 * fragment must be attached and have its view model set, because requireContext and
 * requireActivity throw otherwise.
 */
package app.contactcenter;

import android.view.Menu;
import android.view.View;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;

import org.linphone.LinphoneActivity;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick. ContactCenterFragment assigns 0 to the floating button and 1
     * to 9 to the sheet options, from offline through other.
     */
    public final int action;

    public final ContactCenterFragment fragment;

    public ActionClickListener(ContactCenterFragment contactCenterFragment, int action) {
        this.action = action;
        this.fragment = contactCenterFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // The search item is collapsed before navigating so its expanded action view does
                // not stay open. TabFragment.menu is static and may be null.
                Menu menu = TabFragment.menu;
                if (menu != null && menu.findItem(R.id.action_search) != null) {
                    TabFragment.menu.findItem(R.id.action_search).collapseActionView();
                }
                ((LinphoneActivity) this.fragment.requireActivity()).getNavController().navigate(R.id.fullscreen_voip_fragment, null);
                return;
            case 1:
                this.fragment.updateOnlineIcons(false);
                this.fragment.viewModel.recordManualEntry(1, this.fragment.requireContext(), "");
                this.fragment.dismissDialog();
                return;
            // Only codes 2 and 3 paint the icons as online; all the other status codes paint them
            // offline.
            case 2:
                this.fragment.updateOnlineIcons(true);
                this.fragment.viewModel.recordManualEntry(0, this.fragment.requireContext(), "");
                this.fragment.dismissDialog();
                return;
            case 3:
                this.fragment.updateOnlineIcons(true);
                this.fragment.viewModel.recordManualEntry(7, this.fragment.requireContext(), "");
                this.fragment.dismissDialog();
                return;
            case 4:
                this.fragment.updateOnlineIcons(false);
                this.fragment.viewModel.recordManualEntry(9, this.fragment.requireContext(), "");
                this.fragment.dismissDialog();
                return;
            // From code 5 on, the message argument is null instead of the empty string that codes
            // 1 to 4 pass.
            case 5:
                this.fragment.updateOnlineIcons(false);
                this.fragment.viewModel.recordManualEntry(2, this.fragment.requireContext(), null);
                this.fragment.dismissDialog();
                return;
            case 6:
                this.fragment.updateOnlineIcons(false);
                this.fragment.viewModel.recordManualEntry(3, this.fragment.requireContext(), null);
                this.fragment.dismissDialog();
                return;
            case 7:
                this.fragment.updateOnlineIcons(false);
                this.fragment.viewModel.recordManualEntry(6, this.fragment.requireContext(), null);
                this.fragment.dismissDialog();
                return;
            case 8:
                this.fragment.updateOnlineIcons(false);
                this.fragment.viewModel.recordManualEntry(4, this.fragment.requireContext(), null);
                this.fragment.dismissDialog();
                return;
            // Code 9 and any unassigned code land here and record entry 5.
            default:
                this.fragment.updateOnlineIcons(false);
                this.fragment.viewModel.recordManualEntry(5, this.fragment.requireContext(), null);
                this.fragment.dismissDialog();
                return;
        }
    }
}
