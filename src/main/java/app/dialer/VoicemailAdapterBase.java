/*
 * Expandable list adapter base that casts itself to GreetingAdapter, so only that subclass can use
 * it. Each group has exactly one child, which is a greeting player row. Building a child resets
 * the adapter's playback flags and rebinds the shared static seek bar and elapsed-time label to
 * that row. It then loads the greeting's remote audio into one shared MediaPlayer, so the player
 * always holds the most recently built row's audio.
 */
package app.dialer;

import app.adapters.GreetingAdapter;
import app.adapters.GreetingClickListener;
import app.adapters.ItemViewHolder;
import app.adapters.PreparedListener;
import app.adapters.CompletionListener;
import app.adapters.SeekBarHandler;
import app.adapters.TitleViewHolder;
import app.callhistory.Greeting;

import android.media.MediaPlayer;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public abstract class VoicemailAdapterBase extends BaseExpandableListAdapter {

    /**
     * Holders keyed by group position. This field must be assigned before any child method runs.
     */
    public SparseArray viewHolders;

    /**
     * Returns the holder for a position, creating and storing an empty one if none exists. The
     * child methods call it only for this side effect.
     */
    public final ItemViewHolder getGroupHolder(int position) {
        ItemViewHolder subViewHolders = (ItemViewHolder) viewHolders.get(position);

        if (subViewHolders == null) {
            subViewHolders = new ItemViewHolder();
            viewHolders.put(position, subViewHolders);
        }

        return subViewHolders;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        getGroupHolder(groupPosition);
        return 1;
    }

    @Override
    public final int getChildTypeCount() {
        // Two child types are declared, but every child reports type 1.
        return 2;
    }

    @Override
    public final int getChildType(int groupPosition, int childPosition) {
        getGroupHolder(groupPosition);
        return 1;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        getGroupHolder(groupPosition);
        GreetingAdapter adapter = (GreetingAdapter) this;
        TitleViewHolder holder;
        if (convertView == null) {
            convertView = adapter.inflater.inflate(2131558593, parent, false);
            holder = new TitleViewHolder();
            holder.primaryText = (TextView) convertView.findViewById(2131362676);
            holder.secondaryText = (TextView) convertView.findViewById(2131362674);
            convertView.setTag(holder);
            convertView.setAlpha(1.0f);
        } else {
            holder = (TitleViewHolder) convertView.getTag();
        }
        Greeting greeting = (Greeting) adapter.items.get(groupPosition);
        // The greeting's duration must be integer text, or parseInt throws.
        GreetingAdapter.durationSeconds = Integer.parseInt(greeting.duration);
        holder.primaryText.setTag(Integer.valueOf(groupPosition));
        holder.secondaryText.setTag(Integer.valueOf(groupPosition));
        GreetingAdapter.elapsedView = (TextView) convertView.findViewById(2131362559);
        TextView durationView = (TextView) convertView.findViewById(2131362568);
        adapter.progressBar = (ProgressBar) convertView.findViewById(2131363249);
        adapter.controlsLayout = (RelativeLayout) convertView.findViewById(2131362675);
        GreetingAdapter.seekBar = (SeekBar) convertView.findViewById(2131362565);
        adapter.playButton = (ImageView) convertView.findViewById(2131362562);
        // Every rebuild clears these flags and the progress, so playback state never carries over
        // to a rebound row.
        adapter.hasStarted = false;
        adapter.isPaused = false;
        adapter.isPrepared = false;
        adapter.isCompleted = false;
        adapter.cancelThread = false;
        GreetingAdapter.progressPercent = 0;
        adapter.progressBar.setVisibility(View.VISIBLE);
        adapter.controlsLayout.setVisibility(View.INVISIBLE);
        GreetingAdapter.seekBar.setOnSeekBarChangeListener(new SeekBarHandler(0, adapter));
        int totalSeconds = Integer.parseInt(greeting.duration);
        // For example, a duration of "125" shows 2:05: 125 / 60 = 2 minutes, and 125 % 60 = 5,
        // padded to "05".
        int seconds = totalSeconds % 60;
        String secondsText = seconds < 10 ? "0" + seconds : Integer.toString(seconds);
        GreetingAdapter.elapsedView.setText("0:00");
        durationView.setText(totalSeconds / 60 + ":" + secondsText);
        adapter.playButton.setImageResource(2131231410);
        GreetingAdapter.seekBar.setProgress(0);
        adapter.playButton.setOnClickListener(new GreetingClickListener(adapter, 2));
        // The single player is created lazily and reused. reset returns it to the idle state so a
        // new data source can be set.
        if (GreetingAdapter.mediaPlayer == null) {
            GreetingAdapter.mediaPlayer = new MediaPlayer();
        }
        GreetingAdapter.mediaPlayer.reset();
        try {
            GreetingAdapter.mediaPlayer.setDataSource(greeting.remotePath);
            GreetingAdapter.mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        GreetingAdapter.mediaPlayer.setOnPreparedListener(new PreparedListener(0, adapter));
        GreetingAdapter.mediaPlayer.setOnCompletionListener(new CompletionListener(0, adapter));
        // Both text views carry the group position as a tag. The three click listeners differ only
        // by their mode numbers 0, 1 and 2.
        holder.primaryText.setOnClickListener(new GreetingClickListener(adapter, 0));
        holder.secondaryText.setOnClickListener(new GreetingClickListener(adapter, 1));
        return convertView;
    }
}
