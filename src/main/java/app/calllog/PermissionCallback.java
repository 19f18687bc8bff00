/*
 * Pull-to-refresh handler for the contacts screen. Both kinds do the same work: set the refresh
 * flag, reload the sorted contact list, then load device contacts if contact permission is granted
 * or remove them if not, and finally give a vibration cue.
 */
package app.calllog;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.content.ContextCompat;

import com.lanralin.snapmobileandroid.utilities.AppPrefsUtils;

public final class PermissionCallback implements SwipeRefreshLayout.OnRefreshListener {
    public final int kind;
    public final ContactFragment fragment;

    public PermissionCallback(ContactFragment contactFragment, int i) {
        this.kind = i;
        this.fragment = contactFragment;
    }

    @Override
    public final void onRefresh() {
        switch (this.kind) {
            case 0:
                // The refresh flag is set before reloading; onUpdateFinished clears it.
                ContactFragment.refreshing = true;
                this.fragment.reloadSortedContacts();
                // checkSelfPermission returns 0 (PERMISSION_GRANTED) when allowed; a detached
                // fragment counts as not granted, so phone contacts are removed.
                if (this.fragment.getActivity() == null || ContextCompat.checkSelfPermission(this.fragment.getActivity(), "android.permission.READ_CONTACTS") != 0) {
                    this.fragment.removePhoneContacts();
                } else {
                    this.fragment.retrievePhoneContacts();
                }
                // The vibration cue runs whichever contact path was taken above.
                AppPrefsUtils.vibrateForEvent(5, this.fragment.getContext());
                return;
            default:
                ContactFragment.refreshing = true;
                this.fragment.reloadSortedContacts();
                if (this.fragment.getActivity() == null || ContextCompat.checkSelfPermission(this.fragment.getActivity(), "android.permission.READ_CONTACTS") != 0) {
                    this.fragment.removePhoneContacts();
                } else {
                    this.fragment.retrievePhoneContacts();
                }
                AppPrefsUtils.vibrateForEvent(5, this.fragment.getContext());
                return;
        }
    }
}
