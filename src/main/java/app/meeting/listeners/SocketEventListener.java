/*
 * Handles Socket.IO events for a meeting, with one listener for each event type. Most types only
 * log. Attendee events add or remove an entry in the shown participant list, and the
 * existing-attendee event replaces the meeting's attendee list. Types 6, 7 and 9 post
 * ChatTaskRunner or TaskRunnable work to the activity's UI thread. Participant updates go through
 * VideoMeetingParticipantsFragment.instance and are skipped when it is null.
 */
package app.meeting.listeners;

import com.lanralin.snapmobileandroid.video.MeetingActivity;

import java.util.ArrayList;
import java.util.Iterator;

import app.answering.TaskRunnable;
import app.logging.AppUtils;
import app.meeting.setup.VideoMeetingParticipantsFragment;
import meeting.Attendee;
import io.socket.emitter.Emitter;
import app.chat.tasks.ChatTaskRunner;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SocketEventListener implements Emitter.Listener {
    /**
     * eventType is fixed at construction and chooses the branch in call; any value above 12 falls
     * to the inbox-item log.
     */
    public final int eventType;
    public final MeetingActivity activity;

    public SocketEventListener(MeetingActivity activity, int eventType) {
        this.eventType = eventType;
        this.activity = activity;
    }

    @Override
    public final void call(Object... args) {
        switch (eventType) {
            case 0:
                AppUtils.logDebugDetail("MeetingActivityDebug", "Socket onUcInboxPreviousEvent");
                break;
            case 1:
                try {
                    // A missing first argument or one of the wrong type throws here, and the
                    // exception is caught and printed.
                    AppUtils.logDebugDetail("MeetingActivityDebug", "Socket onVideoStatusEvent: " + (JSONObject) args[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                AppUtils.logDebugDetail("MeetingActivityDebug", "Socket onMeetingEvent");
                break;
            case 3:
                try {
                    AppUtils.logDebugDetail("MeetingActivityDebug", "Socket onMeetingStatusEvent: " + (JSONObject) args[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    // this is an attendee event
                    JSONObject payload = (JSONObject) args[0];
                    AppUtils.logDebugDetail("MeetingActivityDebug", "Socket onAttendeeEvent: " + payload);
                    Attendee attendee = Attendee.fromJson(payload);
                    // Only the exact status string "disconnected" removes an attendee; a null
                    // status or any other value takes the add path.
                    if (attendee.videoStatus != null && attendee.videoStatus.equals("disconnected")) {
                        // if a user disconnects, remove them from the participants
                        // now we need to find them so we can remove them
                        VideoMeetingParticipantsFragment instance = VideoMeetingParticipantsFragment.instance;
                        if (instance != null) {
                            // grab list of attendees
                            ArrayList attendees = instance.adapter.items;
                            // look for the disconnected user
                            Iterator iterator = attendees.iterator();
                            Attendee match = null;
                            // The loop keeps the last attendee whose attendeeId equals the
                            // event's, so when ids repeat only that last one is removed. A
                            // candidate with a null attendeeId throws, and the exception is caught
                            // below.
                            while (iterator.hasNext()) {
                                Attendee candidate = (Attendee) iterator.next();
                                if (candidate.attendeeId.equals(attendee.attendeeId)) {
                                    match = candidate;
                                }
                            }

                            if (match != null) {
                                attendees.remove(match);
                            }

                            // update the participant list
                            instance.sortAttendees(attendees);
                        }
                    } else {
                        VideoMeetingParticipantsFragment participants = VideoMeetingParticipantsFragment.instance;
                        if (participants != null) {
                            ArrayList attendees = participants.adapter.items;
                            // Duplicates are detected with contains, so this depends on how
                            // Attendee defines equality, unlike the removal path, which compares
                            // attendeeId.
                            if (!attendees.contains(attendee)) {
                                attendees.add(attendee);
                            }
                            // Here, and in case 5, the fragment's list is changed directly inside
                            // this call rather than through runOnUiThread.
                            participants.sortAttendees(attendees);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    ArrayList list = new ArrayList();
                    JSONArray array = (JSONArray) args[0];
                    AppUtils.logDebugDetail("MeetingActivityDebug", "Socket onExistingAttendeeEvent: " + array);

                    // Example: an array of three objects gives a list of three Attendees in array
                    // order. If any item fails to parse, the loop throws before the assignment
                    // below.
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject item = array.getJSONObject(i);
                        list.add(Attendee.fromJson(item));
                    }

                    // store the existing attendees on the meeting
                    this.activity.meeting.attendees = list;
                    // refresh the participant list if it is showing
                    VideoMeetingParticipantsFragment participants = VideoMeetingParticipantsFragment.instance;
                    if (participants != null) {
                        // The fragment receives the same list object that meeting.attendees now
                        // holds.
                        participants.sortAttendees(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                // The raw args array is passed along unchanged; the int argument is the only
                // difference from the post in case 7.
                activity.runOnUiThread(new ChatTaskRunner(this, 20, args));
                break;
            case 7:
                activity.runOnUiThread(new ChatTaskRunner(this, 21, args));
                break;
            case 8:
                AppUtils.logDebugDetail("MeetingActivityDebug", "Socket onNcsStatusEvent");
                break;
            case 9:
                // Unlike cases 6 and 7, no event arguments are passed on.
                activity.runOnUiThread(new TaskRunnable(20, this));
                break;
            case 10:
                AppUtils.logDebugDetail("MeetingActivityDebug", "Socket onDisconnect");
                break;
            case 11:
                AppUtils.logDebugDetail("MeetingActivityDebug", "Socket onConnectError");
                break;
            case 12:
                AppUtils.logDebugDetail("MeetingActivityDebug", "Socket onParticipantEvent");
                break;
            default:
                AppUtils.logDebugDetail("MeetingActivityDebug", "Socket onUcInboxItemEvent");
        }
    }
}
