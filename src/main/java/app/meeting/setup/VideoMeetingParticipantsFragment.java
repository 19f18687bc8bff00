/*
 * Shows a meeting's participants in a RecyclerView and keeps them ordered as speakers change. The
 * static instance field points at this fragment from onCreate and onResume until onDestroy.
 * onCreateView fills the adapter with the meeting's attendees whose status is "active".
 * setActiveSpeaker matches a user to attendees, by the uid part before "@" or by phone number when
 * uid is empty. It then sets their owner flag and re-sorts through sortAttendees, which stores a
 * sorted copy in the adapter.
 */
package app.meeting.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.lanralin.snapmobileandroid.objects.ParticipantAdapter;
import app.logging.AppUtils;
import sorting.ContactComparator;
import meeting.Attendee;
import meeting.VideoMeeting;

public final class VideoMeetingParticipantsFragment extends Fragment {
    /**
     * Null before onCreate and after onDestroy; onResume sets it again so it points at the
     * fragment now shown.
     */
    public static VideoMeetingParticipantsFragment instance;
    public ParticipantAdapter adapter;
    public final VideoMeeting meeting;

    public VideoMeetingParticipantsFragment(VideoMeeting meeting) {
        this.meeting = meeting;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(2131558565, container, false);
        com.google.firebase.messaging.r_2 listener = new com.google.firebase.messaging.r_2(20, this);
        this.adapter = new ParticipantAdapter(listener);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(2131363075);
        getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(this.adapter);

        // Set the list of active participants.
        ArrayList attendeeList = new ArrayList();
        if (this.meeting != null) {
            ArrayList attendees = this.meeting.attendees;
            // With a null attendee list the adapter keeps its initial items; only exact "active"
            // entries are kept otherwise.
            if (attendees != null) {
                for (Attendee attendee : (ArrayList<Attendee>)attendees) {
                    com.microsoft.graph.models.a_2.v(new StringBuilder("setActiveAttendees: Attendee: ").append(attendee.name).append(" status: "), attendee.status, "SMA-1845");
                    if (attendee.status.equals("active")) {
                        attendeeList.add(attendee);
                    }
                }
                this.adapter.items = attendeeList;
                this.adapter.notifyDataSetChanged();
            }
        }

        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        instance = this;
    }

    public final void sortAttendees(ArrayList list) {
        AppUtils.logDebugDetail("VideoMeetingParticipantsFragment", "sortAttendeesAndAdd, size: " + list.size());
        // The caller's list is sorted in place before it is copied, so the caller also sees the
        // new order.
        list.sort(new ContactComparator(14, this));
        ParticipantAdapter adapter = this.adapter;
        if (adapter != null) {
            // A copy is stored, so later changes to the list passed in do not reach the adapter.
            adapter.items = new ArrayList(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * synchronized stops two speaker updates on this fragment from interleaving.
     */
    public final synchronized void setActiveSpeaker(String user, boolean activeSpeaker)
    {
        AppUtils.logDebugDetail("VideoMeetingParticipantsFragment", new StringBuilder("Active speaker is ").append(activeSpeaker ? "enabled" : "disabled").append(" for user ").append(user).toString());

        // Iterate over a copy, since sortAttendees reorders the adapter's list.
        ArrayList<Attendee> attendees = new ArrayList<Attendee>(this.adapter.items);
        for (Attendee attendee : attendees)
        {
            if (attendee != null)
            {
                String phone = attendee.phoneNumber;
                String uid = attendee.uid;
                if (phone != null && uid != null && user != null)
                {
                    // Example: uid u1@x matches user u1; with an empty uid, the phone number must
                    // equal user exactly.
                    if (uid.equals("") ? phone.equals(user) : uid.substring(0, uid.indexOf("@")).equals(user))
                    {
                        AppUtils.logDebugDetail("VideoMeetingParticipantsFragment", "Updating active speaker value");
                        attendee.owner = activeSpeaker;
                        ArrayList items = this.adapter.items;
                        // Adds the attendee back if the adapter's list no longer holds it; every
                        // match then re-sorts the list.
                        if (!items.contains(attendee))
                        {
                            items.add(attendee);
                        }
                        // Replaces adapter.items with a new sorted list; the loop keeps using its
                        // copy taken before.
                        sortAttendees(items);
                    }
                }
            }
        }
    }
}
