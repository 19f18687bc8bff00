/*
 * Routes taps on the greeting screen's controls to AddGreetingFragment, choosing the action from
 * the integer type fixed at construction. Types 0 and 1 both toggle recording through
 * AddGreetingFragment.onRecordClick, and type 2 resets the fragment. Type 3 clears the recording
 * and playback flags, the player and the UI back to the ready state. Any other type shows a
 * blocking progress dialog and hands the entered name to a ChatTaskRunner on the shared executor,
 * with this listener passed along so later steps can reach the same owner.
 */
package app.answering;

import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.view.View;

import app.chat.tasks.ChatTaskRunner;
import androidx.core.content.ContextCompat;

import com.lanralin.snapmobileandroid.R;

import org.linphone.LinphoneActivity;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * owner is the fragment whose views and flags every branch changes; type picks the branch in
     * onClick and never changes after construction.
     */
    public final AddGreetingFragment owner;
    public final int type;
    public ActionClickListener( AddGreetingFragment owner, int t) {
        type = t;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
        case 0 :
            AddGreetingFragment.onRecordClick(owner);
            break;
        case 1 :
            AddGreetingFragment.onRecordClick(owner);
            break;
        case 2:
            owner.resetState();
            break;
        case 3: // discards the recording and returns to the ready state
                owner.isRecording = false;
                owner.isPaused = false;
                owner.isPlayingBack = false;
                owner.stateIcon.setImageResource(R.drawable.ic_hearing_black);
                owner.stateIcon.setColorFilter(ContextCompat.getColor(owner.getContext(), R.color.greyColor), PorterDuff.Mode.SRC_ATOP);
                owner.statusText.setText(R.string.audio_ready);
                // The player is read into a local once, then reset, released and nulled on the
                // recorder, so later code never finds a released player still stored there.
                MediaPlayer player = owner.recorder.player;
                if (player != null) {
                    player.reset();
                    owner.recorder.player.release();
                    owner.recorder.player = null;
                }
                // "0:00" is the marker the recording timer in TaskRunnable treats like null,
                // showing only the elapsed time without a suffix.
                owner.greetingName = "0:00";
                owner.timeText.setVisibility(View.INVISIBLE);
                // Restores the progress animation length to 60000 ms, one minute.
                owner.progressAnimation.setDuration(60000l);
                owner.controlsLayout.setVisibility(View.INVISIBLE);
                owner.stopRecordingUi();
                break;
        default:// saves the greeting under the entered name
                // The dialog is indeterminate and not cancelable, so the back key cannot dismiss
                // it while the save runs; TaskRunnable case 1 dismisses it on failure.
                owner.progressDialog = new ProgressDialog(owner.getActivity());
                owner.progressDialog.setMessage(owner.getActivity().getString(R.string.save_and_build_progress));
                owner.progressDialog.setIndeterminate(true);
                owner.progressDialog.setCancelable(false);
                owner.progressDialog.show();

                // The name is read here on the UI thread; the background task receives only this
                // string.
                String name = owner.nameInput.getText().toString();

                LinphoneActivity.executor.submit(new ChatTaskRunner(this,8,name));
            break;
        }
    }
}
