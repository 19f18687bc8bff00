/*
 * Turns a click on one of the queue statistics info buttons into an explanatory dialog on the host
 * fragment. Each listener is built with a fixed index that picks a title and detail string pair.
 * Both strings are resolved from the host's resources at click time and passed to
 * QueueStatsFragment.showInfoDialog.
 */
package app.contactcenter;

import android.view.View;

import com.lanralin.snapmobileandroid.R;

public final class ButtonClickListener implements View.OnClickListener {
    /**
     * Selects the string pair in onClick: 0 through 7 map to their own pairs, and any other value,
     * negative ones included, shows the calls answered pair.
     */
    public final int index;
    public final QueueStatsFragment host;

    public ButtonClickListener(QueueStatsFragment host, int index) {
        this.index = index;
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        // The strings are looked up on each click rather than at construction, so the host
        // fragment must be attached to a context when the button is clicked.
        switch (index) {
            case 0:
                QueueStatsFragment.showInfoDialog(host, this.host.getString(R.string.talk_time_info_title), this.host.getString(R.string.talk_time_info));
                break;
            case 1:
                QueueStatsFragment.showInfoDialog(host, this.host.getString(R.string.calls_handled_info_title), this.host.getString(R.string.calls_handled_info));
                break;
            case 2:
                QueueStatsFragment.showInfoDialog(host, this.host.getString(R.string.answered_calls_count_title), this.host.getString(R.string.answered_calls_count_detail));
                break;
            case 3:
                QueueStatsFragment.showInfoDialog(host, this.host.getString(R.string.missed_calls_count_title), this.host.getString(R.string.missed_calls_count_detail));
                break;
            case 4:
                QueueStatsFragment.showInfoDialog(host, this.host.getString(R.string.answered_calls_duration_title), this.host.getString(R.string.answered_calls_duration_detail));
                break;
            case 5:
                QueueStatsFragment.showInfoDialog(host, this.host.getString(R.string.calls_offered_title), this.host.getString(R.string.calls_offered_detail));
                break;
            case 6:
                QueueStatsFragment.showInfoDialog(host, this.host.getString(R.string.calls_timed_out_title), this.host.getString(R.string.calls_timed_out_detail));
                break;
            case 7:
                QueueStatsFragment.showInfoDialog(host, this.host.getString(R.string.calls_abandoned_title), this.host.getString(R.string.calls_abandoned_detail));
                break;
            default:
                QueueStatsFragment.showInfoDialog(host, this.host.getString(R.string.calls_answered_title), this.host.getString(R.string.calls_answered_detail));
        }
    }
}
