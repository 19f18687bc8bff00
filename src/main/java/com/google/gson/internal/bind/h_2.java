package com.google.gson.internal.bind;

import android.app.Application;
import android.os.Bundle;
import android.telecom.CallAudioState;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentResultListener;
import androidx.viewpager2.widget.ViewPager2;

import app.answering.GreetingsFragment;
import app.answering.TaskRunnable;
import app.callhistory.Greeting;
import app.callhistory.ServerContact;
import app.callhistory.UserSession;
import app.calllog.CallHistoryFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.EditContactFragment;
import com.lanralin.snapmobileandroid.objects.AudioRouteListener;
import com.lanralin.snapmobileandroid.utilities.SuccessListener;

import org.linphone.LinphoneActivity;
import org.linphone.call.CallOutgoingActivity;

import video.meetings.MeetingRepository;
import video.meetings.VideoMeetingsHelper;

import androidx.lifecycle.LiveData;

import app.api.ApiClient;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import meeting.VideoMeeting;

import java.util.HashMap;

/**
 * The app's small listeners and holders that the release build merged into one class; kind picks
 * which one an instance is, d is its owner:
 *  5  dialer sheet overflow menu listener (DialerMenuClickListener): items not known, unhandled
 *  6  TabFragment page transformer: pages fade in place instead of sliding
 *  7  answering rule sheet toolbar menu: enable/disable sends TaskRunnable 4 (reads d's rule)
 *  8  greetings toolbar menu: refresh reads the greetings again
 *  9  call history "contactUpdated" result: the edited contact goes into the history rows
 * 10  dialer overflow popup listener (DialerClickListener): items not known, unhandled
 * 11  edit contact toolbar menu: saves the contact
 * 13  ContactsViewModel holder (slot k): holds the application, nothing reads more
 * 14  Volley error listener of sendGsonRequest: hands the error to the SuccessListener in d
 * 18  ChatReadViewModel holder (slot n): d is the shared VideoMeetingsHelper; loads a meeting
 *     chat (setMeeting, fetchMessages) and gives its attendees (getParticipants)
 * 25  outgoing call screen audio route listener: route icons follow the connection's route
 * 27  payload of FfmpegResultCallback(6), never built by the app: holds nothing
 */
public final class h_2 implements Toolbar.OnMenuItemClickListener, PopupMenu.OnMenuItemClickListener, ViewPager2.PageTransformer, FragmentResultListener, AudioRouteListener, Response.ErrorListener {
    /**
     * Shared instances read by other classes; nothing here assigns them.
     */
    public static h_2 k;
    public static h_2 n;

    public final int a;
    public final Object d;

    public h_2(int kind, Object owner) {
        this.a = kind;
        this.d = owner;
    }

    /**
     * Kind 18 takes the shared VideoMeetingsHelper; every other kind keeps the application as its
     * owner.
     */
    public h_2(Application application, int kind) {
        this.a = kind;
        switch (kind) {
            case 18:
                // Built on first use; later kind 18 instances reuse the same helper.
                if (VideoMeetingsHelper.instance == null) {
                    VideoMeetingsHelper.instance = new VideoMeetingsHelper(application);
                }
                this.d = VideoMeetingsHelper.instance;
                break;
            default:
                this.d = application;
                break;
        }
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        switch (this.a) {
            case 8:
                if (item.getItemId() == R.id.item_greeting_refresh) {
                    ((GreetingsFragment) this.d).refreshState(2);
                    // The screen's state changes before the fetch starts.
                    Greeting.getInstance().fetchGreetings();
                    return true;
                }
                return false;
            case 7:
                if (item.getItemId() == R.id.item_enable_disable) {
                    // The task asks the server for the opposite of the rule's current state.
                    LinphoneActivity.executor.submit(new TaskRunnable(4, this));
                    return true;
                }
                return false;
            // Any item of this menu saves the contact; the id is not checked.
            case 11:
                ((EditContactFragment) this.d).saveContact();
                return true;
            default:
                return false;
        }
    }

    @Override
    public final void transformPage(View page, float position) {
        // Each page stays where it is and only fades, so a tab switch never slides across pages.
        page.setTranslationX(-position * page.getWidth());
        // The -position × width offset cancels the pager's own scroll. Example: position 0.5 keeps
        // the page in place at alpha 0.5; position -0.25 gives alpha 0.75; at ±1 or beyond the
        // page is hidden.
        page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f - Math.abs(position));
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle result) {
        // A result without a contact is ignored.
        ServerContact contact = (ServerContact) result.getSerializable("contact");
        if (contact != null) {
            ((CallHistoryFragment) this.d).addContactToCallHistory(contact);
        }
    }

    @Override
    public final void onAudioRouteChanged(int route) {
        // The route is stored even when it is -1; only the screen update is skipped then.
        UserSession.instance.audioRoute = route;
        if (route == -1) {
            return;
        }
        CallOutgoingActivity activity = (CallOutgoingActivity) this.d;
        // Any route other than speaker or Bluetooth, such as earpiece or wired headset, selects
        // the headset view.
        boolean speaker = route == CallAudioState.ROUTE_SPEAKER;
        boolean bluetooth = route == CallAudioState.ROUTE_BLUETOOTH;
        activity.speakerOn = speaker;
        activity.speakerRouteView.setSelected(speaker);
        activity.bluetoothRouteView.setSelected(bluetooth);
        activity.headsetRouteView.setSelected(!speaker && !bluetooth);
        activity.setRouteIcon(speaker ? 2131231490 : bluetooth ? 2131231474 : 2131231480);
    }

    /**
     * Errors go to the same onSuccess callback, marked by code -1 and no data.
     */
    @Override
    public final void onErrorResponse(VolleyError error) {
        ((SuccessListener) this.d).onSuccess(error, -1, null);
    }

    // Kind 18: the meeting chat opens; its messages, its hosts' messages and its attendees load.
    public final void setMeeting(VideoMeeting meeting) {
        // Without a chat session id neither chat is read; the attendees still load.
        if (meeting.chatSessionId != null && !meeting.chatSessionId.equals("")) {
            fetchMessages(0, meeting.chatSessionId);
            // Both sessions start at offset 0; the hosts session id is "hosts" followed by the md5
            // hex of the chat session id.
            fetchMessages(0, "hosts".concat(ApiClient.md5Hex(meeting.chatSessionId)));
        }
        new MeetingRepository.MeetingSource((VideoMeetingsHelper) this.d).getAttendees(meeting);
    }

    // Kind 18: the attendees of the meeting read by setMeeting.
    public final LiveData getParticipants() {
        return ((VideoMeetingsHelper) this.d).attendees;
    }

    /**
     * Kind 18: one page of a meeting chat session from offset. The hosts session ("hosts" + md5
     * of the chat session id) answers under code 7 in pages of 50; the main chat under code 6,
     * 50 on the first page and 100 after.
     */
    public final void fetchMessages(int offset, String sessionId) {
        VideoMeetingsHelper helper = (VideoMeetingsHelper) this.d;
        // The "hosts" prefix is the only thing that tells the two sessions apart here.
        boolean hosts = sessionId.startsWith("hosts");
        if (!hosts) {
            // Only the main chat moves the helper's offset, so paging the hosts chat leaves it
            // alone.
            helper.chatOffset = offset;
        }
        HashMap params = new HashMap();
        params.put("object", "message");
        params.put("action", "read");
        params.put("format", "json");
        params.put("domain", UserSession.getDomain());
        params.put("user", UserSession.getSubscriberUser());
        params.put("session_id", sessionId);
        // Oldest first; start and limit page through that order.
        params.put("order", "timestamp asc");
        // Offset 0 asks for 50 rows and offset 50 for 100; the hosts session always asks for 50.
        params.put("limit", Integer.toString(hosts || offset == 0 ? 50 : 100));
        params.put("start", Integer.toString(offset));
        VolleyUtility.sendRequestWithRetry(helper.context, UserSession.instance.apiBaseUrl, params, helper, helper, helper, hosts ? 7 : 6, null);
    }
}
