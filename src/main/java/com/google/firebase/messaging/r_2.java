package com.google.firebase.messaging;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentResultListener;

import app.adapters.ContactActionListener;
import app.answering.EditUserProfileFragment;
import app.answering.PreferencesFragment;
import app.answering.SettingsClickHandler;
import app.callhistory.UserSession;
import app.calllog.ContactFragment;
import app.answering.TaskRunnable;
import app.socket.ReconnectCheck;
import app.socket.SocketManager;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.MMSFullscreenView;
import com.lanralin.snapmobileandroid.objects.Cancellable;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.HashMap;

/**
 * The app's small listeners and holders that the release build merged into one class; kind picks
 * which one an instance is, d is its owner (read by the callers that only hold it):
 * -1  ContactDetailsFragment's binding variable: the bindings act on d
 *  5  chat bubble toolbar menu: items not known, unhandled
 *  8  MMS full screen toolbar menu: handled as the screen's options menu (share)
 *  9  voicemail forward dialog search: filters the contact picker
 * 10  edit profile toolbar menu: sends the subscriber update, d takes the answer
 * 11  call type popup (settings): stores the chosen call type
 * 12  contacts tab search: filters the contact list
 * 14  call history details "contactDeleted" result: nothing sends it, unhandled
 * 18  meeting participants' resend-invite holder (the resend click only logs)
 * 19  meeting chat holder of its fragment, read by the attendee actions
 * 20  active participants list source (read only in the other list mode)
 * 23  socket reconnect open callback (TaskRunnable 26): d is that task; success ends the reconnect, an error schedules another
 * 29  incoming call swipe button state listener (the button calls nothing on it)
 */
public final class r_2 implements Toolbar.OnMenuItemClickListener, PopupMenu.OnMenuItemClickListener, SearchView.OnQueryTextListener, FragmentResultListener, Cancellable, SocketManager.OpenCallback {
    public final int a;
    public final Object d;

    public r_2(int kind, Object owner) {
        this.a = kind;
        this.d = owner;
    }

    /**
     * Kind -1, the binding variable holder.
     */
    public r_2(Object owner) {
        this(-1, owner);
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Kinds without a case here return false and leave the item unhandled.
        switch (this.a) {
            case 8:
                return ((MMSFullscreenView) this.d).onOptionsItemSelected(item);
            case 10:
                EditUserProfileFragment fragment = (EditUserProfileFragment) this.d;
                HashMap<String, String> params = new HashMap<>();
                params.put("object", "subscriber");
                params.put("action", "update");
                params.put("user", UserSession.getSubscriberUser());
                params.put("domain", UserSession.getDomain());
                params.put("first_name", fragment.firstNameField.getText().toString());
                params.put("last_name", fragment.lastNameField.getText().toString());
                params.put("message", fragment.extensionField.getText().toString());
                params.put("email", fragment.phoneField.getText().toString());
                params.put("format", "json");
                // The fragment is passed as all three listeners and gets the answer; 0 is the code
                // that answer comes back under.
                VolleyUtility.sendRequestWithRetry(fragment.getContext(), UserSession.instance.apiBaseUrl, params, fragment, fragment, fragment, 0, null);
                // The sheet closes right after the request is queued and does not wait for the
                // answer.
                fragment.dismiss();
                return true;
            case 11:
                // Call type popup: 0 the app, 1 integrated, 2 cellular, as PreferencesFragment shows them.
                PreferencesFragment preferences = ((SettingsClickHandler) this.d).fragment;
                // Any item other than the two known ids stores 0.
                int callType = item.getItemId() == R.id.menuIntegratedCallId ? 1 : item.getItemId() == R.id.menuCellularCallId ? 2 : 0;
                // apply() writes in the background; the label below changes without waiting for
                // it.
                PreferenceManager.getDefaultSharedPreferences(preferences.requireContext()).edit().putInt("calltype.enable", callType).apply();
                preferences.callTypeText.setText(item.getTitle());
                return true;
            default:
                return false;
        }
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // Filtering runs on every change of the text; false leaves the search view's default
        // handling in place.
        switch (this.a) {
            case 9:
                ((ContactActionListener) this.d).fragment.contactAdapter.getFilter().filter(newText);
                return false;
            case 12:
                ((ContactFragment) this.d).adapter.getFilter().filter(newText);
                return false;
            default:
                return false;
        }
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing; the search view keeps its default behaviour.
        return false;
    }

    @Override
    public final void call(Exception error) {
        // Kind 23 only: the open callback of a reconnect attempt.
        SocketManager manager = ((ReconnectCheck) ((TaskRunnable) this.d).target).manager;
        // A null error means the socket opened.
        if (error != null) {
            SocketManager.log.fine("reconnect attempt error");
            // The flag is reset before reconnect() runs, and the error event goes out after the
            // next attempt is scheduled.
            manager.reconnecting = false;
            manager.reconnect();
            manager.emitEvent("reconnect_error", error);
        } else {
            SocketManager.log.fine("reconnect success");
            manager.onReconnect();
        }
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle result) {
        // Kind 14 only: no screen sets a "contactDeleted" result, so there is nothing to act on.
    }
}
