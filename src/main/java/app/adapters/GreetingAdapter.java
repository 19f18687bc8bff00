/*
 * Shows a list of Greeting objects as expandable-list group rows, each with its file name and an
 * indicator that is visible only for the default greeting. The group count comes from items, while
 * child and id lookups return null or zero. Playback objects such as the media player, seek bar
 * and elapsed-time view are static, so every instance shares them. formatDuration turns
 * milliseconds into a minutes:seconds label.
 */
package app.adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.answering.GreetingsFragment;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import app.callhistory.Greeting;
import app.dialer.VoicemailAdapterBase;
import com.lanralin.snapmobileandroid.R;

import java.util.ArrayList;

import org.linphone.LinphoneActivity;

public final class GreetingAdapter extends VoicemailAdapterBase {
    /**
     * A scheduled pool with two core threads, created once when the class loads and shared by all
     * adapters.
     */
    public static final ScheduledThreadPoolExecutor defaultExecutor = new ScheduledThreadPoolExecutor(2);
    /**
     * Static, so each new adapter replaces the player that every instance sees.
     */
    public static MediaPlayer mediaPlayer;
    public static TextView elapsedView;
    public ProgressBar progressBar;
    public RelativeLayout controlsLayout;
    public ImageView playButton;
    public final LayoutInflater inflater;
    public final GreetingsFragment listener;
    public final ArrayList items;
    public final Context context;

    public GreetingAdapter(final LinphoneActivity mainActivity, final GreetingsFragment listener, ArrayList items) {
        // viewHolders is inherited and starts empty for each adapter.
        viewHolders = new SparseArray<>();
        inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.items = items;
        this.context = mainActivity;

        mediaPlayer = new MediaPlayer();
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        return null;
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        return 0;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }


    @Override
    public Object getGroup(final int groupPosition) {
        return null;
    }

    @Override
    public long getGroupId(final int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded,
                             final View convertView, final ViewGroup parent) {
        ItemViewHolder holder;
        View view = convertView;
        // Rows are recycled: a view is inflated and its holder stored as the tag only when
        // convertView is null. Otherwise the holder saved earlier is reused, so recycled views
        // must come from this same layout.
        if (view == null) {
            view = inflater.inflate(R.layout.view_voicemail_entry, parent, false);
            holder = new ItemViewHolder();

            holder.textView = view.findViewById(R.id.voicemailNumberText);
            holder.imageView = view.findViewById(R.id.callback);

            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }

        // Each element is cast to Greeting, so items must hold only Greeting objects.
        Greeting greeting = (Greeting) items.get(groupPosition);
        holder.textView.setText(greeting.fileName);
        if (greeting.isDefault){
            holder.imageView.setVisibility(View.VISIBLE);
        }else {
            holder.imageView.setVisibility(View.INVISIBLE);
        }
        // The group position is stored in the indicator's tag, so code that reads the tag later
        // can locate the greeting in items.
        holder.imageView.setTag(groupPosition);

        return view;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public static int progressPercent = 0;
    public static int duration;
    public static int durationSeconds;
    public static SeekBar seekBar;
    public boolean isPaused = false;
    public boolean cancelThread = false;
    public boolean hasStarted = false;
    public boolean isPrepared = false;
    public boolean isCompleted = false;
    public Thread playbackThread;

    /**
     * Minutes are not wrapped into hours, and seconds below ten get a leading zero. For example,
     * 125000 ms gives sec 5 and min 2, so "2:05", and 3725000 ms gives "62:05".
     */
    public static String formatDuration(int millis) {
        int sec = (millis / 1000) % 60;
        int min = millis / 60000;

        String secStr = (sec < 10) ? "0" + Integer.toString(sec) : Integer.toString(sec);

        return min + ":" + secStr;
    }
}
