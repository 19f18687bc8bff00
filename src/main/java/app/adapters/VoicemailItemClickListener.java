/*
 * Routes a click either to opening or closing a voicemail row's inline player, or to removing an
 * attendee. Which one depends on the constructor: the MessageListAdapter one sets kind 0 and the
 * CallHistoryAdapter one sets kind 1. On a voicemail row it writes directly into the
 * VoicemailFragment that is the adapter's action listener. It stops any playback thread, closes a
 * different row that was open, and then either opens this row and starts playback or closes it.
 * When it opens the row, it binds the player views to fields of the fragment. The fragment's
 * rootView records which row was last toggled, across clicks.
 */
package app.adapters;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.calllog.VoicemailClickListener;
import app.calllog.VoicemailFragment;
import app.callhistory.Voicemail;
import app.calls.CallHistoryAdapter;
import app.crypto.keys.StringBuilders;
import app.logging.AppUtils;
import androidx.recyclerview.widget.ListAdapter;
import app.permissions.BluetoothSupport;
import meeting.Attendee;

import com.lanralin.snapmobileandroid.objects.Disposable;

import java.util.ArrayList;

public final class VoicemailItemClickListener implements View.OnClickListener {
    public final int kind;
    public final ListAdapter owner;
    /**
     * Row index in the current list of the folder being shown. It is used to fetch the voicemail,
     * or passed on with the attendee.
     */
    public final int position;
    /**
     * A VoicemailViewHolder for kind 0 or an Attendee for kind 1, cast to match the kind in
     * onClick.
     */
    public final Object target;

    public VoicemailItemClickListener(MessageListAdapter messageListAdapter, int position, VoicemailViewHolder voicemailViewHolder) {
        this.kind = 0;
        this.owner = messageListAdapter;
        this.position = position;
        this.target = voicemailViewHolder;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        int position = this.position;
        Object target = this.target;
        ListAdapter baseAdapter = this.owner;
        switch (kind) {
            case 0:
                Disposable disposable = ((MessageListAdapter) baseAdapter).actionListener;
                // With no action listener the click does nothing. The listener must be a
                // VoicemailFragment, as the cast below requires.
                if (disposable != null) {
                    View itemView = ((VoicemailViewHolder) target).contentView;
                    VoicemailFragment voicemailFragment = (VoicemailFragment) disposable;
                    // Marks playback stopped and interrupts any playback thread before the row is
                    // toggled.
                    voicemailFragment.isStopped = true;
                    Thread thread = voicemailFragment.playbackThread;
                    if (thread != null) {
                        thread.interrupt();
                        voicemailFragment.playbackThread = null;
                    }
                    View previousView = voicemailFragment.rootView;
                    // Only a different row that was opened before gets closed here. Clicking the
                    // open row again reaches the collapse branch below instead.
                    if (!(previousView == itemView || previousView == null)) {
                        AppUtils.logDebugDetail("VoicemailFragment", "collapseItem onItemClick due to different views");
                        voicemailFragment.updateControls(voicemailFragment.rootView);
                    }
                    AppUtils.logDebugDetail("VoicemailFragment", "toggleExpandItem onItemClick");
                    if (!(itemView == null || itemView.findViewById(2131363547) == null)) {
                        View playerPanel = itemView.findViewById(2131363547);
                        Voicemail voicemail = null;
                        // GONE (8) means the player is closed, so this branch opens it. Any other
                        // visibility closes the row.
                        if (playerPanel.getVisibility() == 8) {
                            TextView detailText = (TextView) itemView.findViewById(2131363560);
                            TextView titleText = (TextView) itemView.findViewById(2131363562);
                            voicemailFragment.titleText = titleText;
                            titleText.setMaxLines(10);
                            try {
                                // Picks the list for the folder shown: 0 is new, 1 is saved, 2 is
                                // trash, and any other value falls back to new. A stale position
                                // throws here and is logged, leaving voicemail null, so the panel
                                // opens without playback.
                                int type = VoicemailFragment.voicemailType;
                                if (type == 0) {
                                    voicemail = (Voicemail) new ArrayList(voicemailFragment.newAdapter.getCurrentList()).get(position);
                                } else if (type == 1) {
                                    voicemail = (Voicemail) new ArrayList(voicemailFragment.savedAdapter.getCurrentList()).get(position);
                                } else if (type != 2) {
                                    voicemail = (Voicemail) new ArrayList(voicemailFragment.newAdapter.getCurrentList()).get(position);
                                } else {
                                    voicemail = (Voicemail) new ArrayList(voicemailFragment.trashAdapter.getCurrentList()).get(position);
                                }
                            } catch (Exception e) {
                                Log.e("VoicemailFragment: setupMedia: ", "Index " + position, e);
                            }
                            ProgressBar progressBar = (ProgressBar) itemView.findViewById(2131363249);
                            voicemailFragment.progressBar = progressBar;
                            // The progress bar is shown while the player and control layouts are
                            // set to GONE.
                            progressBar.setVisibility(0);
                            RelativeLayout playerLayout = (RelativeLayout) itemView.findViewById(2131363248);
                            voicemailFragment.playerLayout = playerLayout;
                            playerLayout.setVisibility(8);
                            RelativeLayout controlsLayout = (RelativeLayout) itemView.findViewById(2131363247);
                            voicemailFragment.controlsLayout = controlsLayout;
                            controlsLayout.setVisibility(8);
                            voicemailFragment.durationText = (TextView) itemView.findViewById(2131363543);
                            voicemailFragment.seekBar = (SeekBar) itemView.findViewById(2131363556);
                            TextView totalTimeText = (TextView) itemView.findViewById(2131363558);
                            voicemailFragment.playImage = (ImageView) itemView.findViewById(2131363553);
                            SeekBar seekBar = voicemailFragment.seekBar;
                            ImageView speakerIcon = (ImageView) itemView.findViewById(2131363557);
                            // The speaker toggle becomes INVISIBLE when the fragment has no
                            // context or BluetoothSupport.isEnabled returns false.
                            if (voicemailFragment.getContext() == null || !BluetoothSupport.isEnabled(voicemailFragment.getContext())) {
                                speakerIcon.setVisibility(4);
                            }
                            speakerIcon.setOnClickListener(new VoicemailClickListener(voicemailFragment, 1));
                            seekBar.setOnSeekBarChangeListener(new SeekBarHandler(1, voicemailFragment));
                            // An audioRoute of 1 shows one speaker icon and anything else shows
                            // the other. The collapse branch repeats this choice, so both states
                            // agree.
                            if (voicemailFragment.audioRoute == 1) {
                                AppUtils.logDebugDetail("VoicemailFragment", "volume_up");
                                speakerIcon.setImageResource(2131231071);
                            } else {
                                AppUtils.logDebugDetail("VoicemailFragment", "volume_down");
                                speakerIcon.setImageResource(2131231070);
                            }
                            // All playback flags are cleared before playVoicemail starts a fresh
                            // run for this item.
                            voicemailFragment.isPlaying = false;
                            voicemailFragment.isPrepared = false;
                            voicemailFragment.isPaused = false;
                            voicemailFragment.isBuffering = false;
                            voicemailFragment.isStopped = false;
                            VoicemailFragment.playbackState = 0;
                            if (voicemail != null) {
                                // Duration must be whole seconds as a decimal string; anything
                                // else makes parseInt throw NumberFormatException here, outside
                                // the try. For example, "125" gives 125 % 60 = 5, padded to "05",
                                // and 125 / 60 = 2, so the label is "2:05".
                                int seconds = Integer.parseInt(voicemail.duration) % 60;
                                String secondsText = seconds < 10 ? "0" + seconds : Integer.toString(seconds);
                                int minutes = Integer.parseInt(voicemail.duration) / 60;
                                voicemailFragment.durationText.setText("0:00");
                                voicemailFragment.timeLabel = minutes + ":" + secondsText;
                                totalTimeText.setText(voicemailFragment.timeLabel);
                                voicemailFragment.playImage.setImageResource(2131231064);
                                seekBar.setProgress(0);
                                voicemailFragment.playImage.setOnClickListener(new VoicemailClickListener(voicemailFragment, 2));
                                voicemailFragment.playVoicemail(voicemail);
                            }
                            playerPanel.setVisibility(0);
                            itemView.findViewById(2131363552).setVisibility(8);
                            itemView.findViewById(2131363546).setVisibility(8);
                            LinearLayout listContainer = (LinearLayout) itemView.findViewById(2131363561);
                            voicemailFragment.listContainer = listContainer;
                            // The expand control appears only when the last laid-out line of the
                            // detail text is ellipsized. A null detail view, or one not yet laid
                            // out, hides it.
                            if (detailText == null || detailText.getLayout() == null || detailText.getLayout().getLineCount() <= 0 || detailText.getLayout().getEllipsisCount(detailText.getLayout().getLineCount() - 1) <= 0) {
                                voicemailFragment.listContainer.setVisibility(8);
                            } else {
                                VoicemailClickListener expandListener = new VoicemailClickListener(voicemailFragment, 0);
                                itemView.findViewById(2131363562).setClickable(true);
                                voicemailFragment.titleText.setOnClickListener(expandListener);
                                voicemailFragment.listContainer.setOnClickListener(expandListener);
                                listContainer.setVisibility(0);
                            }
                            TextView labelText = (TextView) itemView.findViewById(2131363554);
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) labelText.getLayoutParams();
                            // An open row aligns the label to the parent's end (RelativeLayout
                            // rule 21, ALIGN_PARENT_END). The collapse branch removes that rule
                            // and places the label before the view it shows again (rule 16,
                            // START_OF).
                            layoutParams.addRule(21);
                            labelText.setLayoutParams(layoutParams);
                        } else {
                            // Closing reverses the open layout. The player panel and expand
                            // control are hidden, the two views hidden on open are shown again,
                            // and the title goes back to one line and is no longer clickable.
                            itemView.findViewById(2131363547).setVisibility(8);
                            itemView.findViewById(2131363552).setVisibility(0);
                            itemView.findViewById(2131363546).setVisibility(0);
                            itemView.findViewById(2131363561).setVisibility(8);
                            itemView.findViewById(2131363562).setClickable(false);
                            ((TextView) itemView.findViewById(2131363562)).setMaxLines(1);
                            if (voicemailFragment.audioRoute == 1) {
                                AppUtils.logDebugDetail("VoicemailFragment", "volume_up");
                                ((ImageView) itemView.findViewById(2131363557)).setImageResource(2131231071);
                            } else {
                                AppUtils.logDebugDetail("VoicemailFragment", "volume_down");
                                ((ImageView) itemView.findViewById(2131363557)).setImageResource(2131231070);
                            }
                            TextView labelText = (TextView) itemView.findViewById(2131363554);
                            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) labelText.getLayoutParams();
                            layoutParams2.removeRule(21);
                            layoutParams2.addRule(16, itemView.findViewById(2131363552).getId());
                            labelText.setLayoutParams(layoutParams2);
                        }
                    }
                    // Recorded even when the row was just closed, so the next click on another row
                    // calls updateControls on this one.
                    voicemailFragment.rootView = itemView;
                }
                return;
            default:
                ((CallHistoryAdapter) baseAdapter).removeListener.onAttendeeRemoved((Attendee) target, position);
                return;
        }
    }

    public VoicemailItemClickListener(CallHistoryAdapter callHistoryAdapter, Attendee attendee, int position) {
        this.kind = 1;
        this.owner = callHistoryAdapter;
        this.target = attendee;
        this.position = position;
    }
}
