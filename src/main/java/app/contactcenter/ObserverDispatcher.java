/*
 * Routes LiveData deliveries to the screen they belong to, using the type fixed at construction to
 * choose both how target is cast and how the value is handled. Types 3 and 4 are handled in
 * onChanged itself. Every other type treats the value as a List and passes through dispatchList
 * for types 0 to 2, then dispatchListRemainder for 5 to 8, whose default branch handles any
 * remaining type as an incoming call screen. Most handlers store the list on the target and call
 * the target's own refresh method, so view logic stays in the target class. Only type 6 keeps
 * state in the dispatcher.
 */
package app.contactcenter;

import app.socket.ServerSockets;

import app.answering.AnsweringRuleFragment;
import app.answering.ContactFragment;
import app.answering.TaskRunnable;
import app.calllog.VoicemailFragment;
import app.callhistory.UserSession;
import app.callhistory.Voicemail;
import app.logging.AppUtils;
import app.meeting.setup.MeetingPeopleFragment;
import app.voicemail.VoicemailHelper;


import meeting.Attendee;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.Snackbar.SnackbarLayout;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.contactCenter.fragments.QueueAgentsFragment;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.video.MeetingActivity;

import java.util.ArrayList;
import java.util.List;

import org.linphone.call.CallActivity;
import org.linphone.call.CallIncomingActivity;

// Observer shared by several screens; the type selects the target and how the value is handled.
public final class ObserverDispatcher implements Observer {
    /**
     * Must match the runtime class of target, since each branch casts without checking: 0
     * MyQueuesFragment, 1 QueueAgentsFragment, 2 QueueCallersFragment, 3 ContactFragment, 4
     * AnsweringRuleFragment, 5 VoicemailFragment, 6 MeetingActivity, 7 MeetingPeopleFragment, 8
     * CallActivity, anything else CallIncomingActivity.
     */
    public final int type;
    public final Object target;
    // Socket that type 6 has already attached its listeners to and connected.
    private Object attachedSocket;

    public ObserverDispatcher(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onChanged(Object value) {
        switch (type) {
            // Value is a Boolean export result; once handled the source is cleared, and the null
            // that clearing delivers skips both branches.
            case 3: {
                ContactFragment fragment = (ContactFragment) target;
                Boolean exported = (Boolean) value;
                if (exported != null) {
                    if (exported) {
                        // The exported file's Uri is read from the view model state. It is granted
                        // to this app's provider authority here and, below, to every app that can
                        // handle the chooser.
                        Uri uri = (Uri) fragment.viewModel.appState.host;
                        fragment.requireContext().grantUriPermission(
                                fragment.requireContext().getPackageName() + ".provider", uri, 3);
                        String feedback = UserSession.instance.feedbackEmail;
                        // A missing or empty feedback address in the session falls back to a fixed
                        // address.
                        String feedbackAddress = (feedback == null || feedback.equals("")) ? "android@feedback.example" : UserSession.instance.feedbackEmail;
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/html");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{feedbackAddress});
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Teamcall Android Feedback");
                        intent.putExtra(Intent.EXTRA_TEXT, "See attached logs.txt file");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        Intent chooser = Intent.createChooser(intent, fragment.requireContext().getString(R.string.send_email));
                        // Resolving the chooser lists the candidate apps, and each gets a grant
                        // before startActivity so whichever mail app is picked can read the
                        // attachment through the Uri.
                        for (ResolveInfo info : fragment.requireContext()
                                .getPackageManager()
                                .queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY)) {
                            fragment.requireContext().grantUriPermission(
                                    info.activityInfo.packageName, uri, 3);
                        }
                        fragment.requireContext().startActivity(chooser);
                    } else {
                        // A false result shows a snackbar whose action opens this app's system
                        // settings page, where the storage permission can be granted.
                        String message = fragment.getString(R.string.export_failed_storage_permission);
                        View parent = fragment.rootView;
                        if (parent != null) {
                            Snackbar snackbar = Snackbar.make(parent, message, 0);
                            snackbar.setAction(fragment.getString(2131952704), v -> fragment.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", fragment.requireContext().getPackageName(), null))));
                            // Pin the snackbar to the bottom of the coordinator layout
                            SnackbarLayout snackbarView = (SnackbarLayout) snackbar.getView();
                            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) snackbarView.getLayoutParams();
                            layoutParams.gravity = 80;
                            layoutParams.anchorGravity = 80;
                            layoutParams.bottomMargin = 0;
                            snackbarView.setLayoutParams(layoutParams);
                            ((CoordinatorLayout) fragment.rootView.findViewById(2131363297))
                                    .addView(snackbarView, new ViewGroup.LayoutParams(-1, -2));
                            snackbar.show();
                        } else {
                            Log.d("LOGS_TT", "showSnackBar: Parent view is null");
                        }
                    }
                    ((MutableLiveData) ((com.google.gson.internal.e_2) fragment.viewModel.appState.payload).e).setValue(null);
                }
                break;
            }
            case 4: {
                AnsweringRuleFragment fragment = (AnsweringRuleFragment) target;
                // noRules is cleared before the next line reads it, so every delivery hides the
                // empty panel and shows the list, even when the list is empty.
                AnsweringRuleFragment.noRules = false;
                fragment.emptyLayout.setVisibility(View.GONE);
                fragment.listLayout.setVisibility(AnsweringRuleFragment.noRules ? View.GONE : View.VISIBLE);
                // The same list object is kept in rules and handed to the adapter.
                fragment.rules = (ArrayList) value;
                fragment.adapter.submitList((ArrayList) value);
                // The UI-thread task is posted only while a progress dialog is showing and the
                // fragment is still attached to an activity; it receives this dispatcher.
                if (fragment.progressDialog != null && fragment.progressDialog.isShowing() && fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(new TaskRunnable(2, this));
                }
                break;
            }
            default:
                // A value that is not a List would throw a ClassCastException here; a null value
                // is passed on, and each branch decides what null means.
                dispatchList((List) value);
                break;
        }
    }

    public final void dispatchList(List entities) {
        switch (type) {
            case 0: {
                MyQueuesFragment fragment = (MyQueuesFragment) target;
                // A null delivery keeps the previous queues but still calls updateViews, so it
                // advances the empty and error states when that list is empty.
                if (entities != null) {
                    Log.d("UpcomingVideoMeetingsFragment", "onChanged: All my queues retrieved: " + entities.size());
                    fragment.queues = (ArrayList) entities;
                }
                fragment.updateViews();
                break;
            }
            case 1: {
                QueueAgentsFragment fragment = (QueueAgentsFragment) target;
                // Same rule as type 0: null keeps the old agents and only the visibility is
                // refreshed.
                if (entities != null) {
                    fragment.agents = (ArrayList) entities;
                }
                fragment.updateVisibility();
                break;
            }
            case 2: {
                QueueCallersFragment fragment = (QueueCallersFragment) target;
                Log.d("QUEUE_DETAILS", "onChanged: Queue callers waiting processed: " + entities);
                // Unlike types 0 and 1, null is stored as is, so the fragment's refresh must cope
                // with a null callers list.
                fragment.callers = (ArrayList) entities;
                fragment.refreshLayouts();
                break;
            }
            default:
                dispatchListRemainder(entities);
                break;
        }
    }

    private void dispatchListRemainder(List entities) {
        switch (type) {
            case 5: {
                VoicemailFragment fragment = (VoicemailFragment) target;
                // Voicemails are split by notes: "vmail/new" goes to the new tab, "vmail/save" to
                // saved, anything else to trash, and null entries are dropped. For example, new,
                // save, null and an unknown value give one item in each tab and a badge of 1.
                ArrayList<Voicemail> newVoicemails = new ArrayList<>();
                ArrayList<Voicemail> oldVoicemails = new ArrayList<>();
                ArrayList<Voicemail> deletedVoicemails = new ArrayList<>();
                // The list itself is iterated without a null check, so this type needs a non-null
                // delivery.
                for (Voicemail entity : (List<Voicemail>) entities) {
                    if (entity != null && entity.notes.contentEquals("vmail/new")) {
                        newVoicemails.add(entity);
                    } else if (entity != null && entity.notes.contentEquals("vmail/save")) {
                        oldVoicemails.add(entity);
                    } else if (entity != null) {
                        deletedVoicemails.add(entity);
                    }
                }
                // Each adapter gets routeRunnable as its commit callback.
                fragment.newAdapter.submitList(newVoicemails, fragment.routeRunnable);
                fragment.savedAdapter.submitList(oldVoicemails, fragment.routeRunnable);
                fragment.trashAdapter.submitList(deletedVoicemails, fragment.routeRunnable);
                // Tab states are moved only while the voicemail screen is visible. The first
                // argument 0, 1 and 2 goes with the new, saved and trash tabs, as the matching
                // static state checks show, and 3 is the state each is moved to.
                if (VoicemailFragment.isVisibleToUser) {
                    boolean updated = fragment.newAdapter != null && fragment.newAdapter.getItemCount() > 0;
                    if (updated) {
                        fragment.updateState(0, 3);
                        fragment.refreshStateUI();
                    } else {
                        boolean helperReady;
                        // An empty tab is moved to 3 only when VoicemailHelper has loaded at least
                        // once, read under the class lock, and the tab's state is still 2.
                        synchronized (VoicemailHelper.class) {
                            helperReady = VoicemailHelper.loadedCount > 0;
                        }
                        if (helperReady && VoicemailFragment.newVoicemailState == 2) {
                            fragment.updateState(0, 3);
                            fragment.refreshStateUI();
                        }
                    }
                    boolean updatedSaved = fragment.savedAdapter != null && fragment.savedAdapter.getItemCount() > 0;
                    if (updatedSaved) {
                        fragment.updateState(1, 3);
                        fragment.refreshStateUI();
                    } else {
                        boolean helperReady;
                        synchronized (VoicemailHelper.class) {
                            helperReady = VoicemailHelper.loadedCount > 0;
                        }
                        if (helperReady && VoicemailFragment.savedVoicemailState == 2) {
                            // Unlike the new tab, the saved and trash tabs refresh the UI only in
                            // their non-empty branch.
                            fragment.updateState(1, 3);
                        }
                    }
                    boolean updatedTrash = fragment.trashAdapter != null && fragment.trashAdapter.getItemCount() > 0;
                    if (updatedTrash) {
                        fragment.updateState(2, 3);
                        fragment.refreshStateUI();
                    } else {
                        boolean helperReady;
                        synchronized (VoicemailHelper.class) {
                            helperReady = VoicemailHelper.loadedCount > 0;
                        }
                        if (helperReady && VoicemailFragment.trashVoicemailState == 2) {
                            fragment.updateState(2, 3);
                        }
                    }
                }
                // The badge on tab 0 is updated on every delivery, visible or not, with the count
                // of new voicemails.
                TabFragment.setTabBadgeCount(0, newVoicemails.size());
                break;
            }
            case 6: {
                MeetingActivity fragment = (MeetingActivity) target;
                // Remember the attendee that is the current user
                for (Attendee attendee : (List<Attendee>) entities) {
                    // With several matches the last one wins; with none, localAttendee keeps
                    // whatever it held before.
                    if (attendee.uid != null && attendee.uid.contains(UserSession.getSubscriberUser())) {
                        MeetingActivity.localAttendee = attendee;
                    }
                }
                // A copy is stored, so later changes to the delivered list do not reach the
                // meeting.
                fragment.meeting.attendees = new ArrayList<>(entities);
                AppUtils.logDebugDetail("MeetingActivityDebug", "initializeSocket");
                try {
                    if (fragment.socket == null) {
                        fragment.socket = ServerSockets.getSocket();
                    }
                    // Comparing with attachedSocket means a repeated delivery with the same socket
                    // adds no duplicate listeners and does not reconnect. A different socket has
                    // all fourteen events wired and is connected afresh.
                    if (fragment.socket != null && fragment.socket != attachedSocket) {
                        attachedSocket = fragment.socket;
                        fragment.socket.on("connect", fragment.connectListener);
                        fragment.socket.on("disconnect", fragment.disconnectListener);
                        fragment.socket.on("connect_error", fragment.connectErrorListener);
                        fragment.socket.on("participant", fragment.participantListener);
                        fragment.socket.on("uc-mesg", fragment.messageListener);
                        fragment.socket.on("ucinbox_item", fragment.inboxItemListener);
                        fragment.socket.on("ucinbox_previous", fragment.inboxPreviousListener);
                        fragment.socket.on("video_status", fragment.videoStatusListener);
                        fragment.socket.on("meeting", fragment.meetingListener);
                        fragment.socket.on("meeting_event", fragment.meetingEventListener);
                        fragment.socket.on("attendee", fragment.attendeeListener);
                        fragment.socket.on("existing_attendees", fragment.existingAttendeesListener);
                        fragment.socket.on("energy", fragment.energyListener);
                        fragment.socket.on("ncs_status", fragment.ncsStatusListener);
                        fragment.socket.connect();
                    }
                } catch (Exception e) {
                    // Socket errors are printed and swallowed; the attendee list has already been
                    // updated by then.
                    e.printStackTrace();
                }
                break;
            }
            case 7: {
                MeetingPeopleFragment fragment = (MeetingPeopleFragment) target;
                if (entities != null) {
                    for (Attendee attendee : (List<Attendee>) entities) {
                        // The list only grows. An attendee is added when not already present by
                        // equals and not the current user, and an attendee with no uid is never
                        // treated as the current user.
                        if (!fragment.attendees.contains(attendee) &&
                                (attendee.uid == null || !attendee.uid.contains(UserSession.getSubscriberUser()))) {
                            fragment.attendees.add(attendee);
                        }
                    }
                    // A fresh copy is submitted, so the adapter gets a new list instance rather
                    // than the one being mutated.
                    fragment.attendeeAdapter.submitList(new ArrayList<>(fragment.attendees));
                }
                break;
            }
            case 8: {
                CallActivity fragment = (CallActivity) target;
                if (entities != null) {
                    AppUtils.logDebugDetail("CallActivity", "All call queues fetched, size is " + entities.size());
                    fragment.callQueues = new ArrayList<>(entities);
                }
                // onCallQueuesFetched runs even for a null delivery, which leaves callQueues
                // unchanged.
                fragment.onCallQueuesFetched();
                break;
            }
            default:
                // Here a null delivery is ignored entirely and the queue status is not refreshed.
                if (entities != null) {
                    AppUtils.logDebugDetail("CallIncomingActivity", "All call queues fetched, size is " + entities.size());
                    CallIncomingActivity fragment = (CallIncomingActivity) target;
                    fragment.queues = new ArrayList<>(entities);
                    fragment.updateQueueStatus();
                }
                break;
        }
    }
}
