/*
 * Feeds the queue statistics screen from two sources: type 0 receives the user's daily call
 * statistics, and any other type receives the list of queues the user belongs to. The queues
 * observer sets loaded, which the statistics observer reads to decide whether to keep the
 * statistics. Both paths finish by calling refreshView.
 */
package app.contactcenter;

import android.util.Log;

import androidx.lifecycle.Observer;

import app.callcenter.model.DailyCallStats;

import java.util.List;

public final class StatsObserver implements Observer {
    public final QueueStatsFragment fragment;
    public final int type;

    public StatsObserver(QueueStatsFragment host, int observerType) {
        type = observerType;
        fragment = host;
    }

    @Override
    public final void onChanged(Object value) {
        switch(type) {
            case 0:
                DailyCallStats dailyCallStats = (DailyCallStats) value;
                if (dailyCallStats != null)  {
                    String info = ("Calls handled: " + dailyCallStats.callsHandled + " Talk time: " + dailyCallStats.totalTalkTime + " Average talk time: " + dailyCallStats.averageTalkTime
                            + " Inbound calls: " + dailyCallStats.incomingAnswered + " Inbound minutes (in sec): " + dailyCallStats.incomingMissed + " Outbound attempts " + dailyCallStats.outgoingAttempts
                            + " Outbound minutes (in sec): " + dailyCallStats.outgoingMissed + " Outbound average talk time: " + dailyCallStats.outgoingAverageTime);
                    Log.d("MyStatsFragment", "onChanged: Call agent stats: " + info);
                }

                // Statistics are dropped when no non-empty queue list has arrived and no queue
                // name is set. If they arrive before the queues, they stay null until the next
                // statistics delivery.
                if (!this.fragment.loaded && this.fragment.queueName == null) {
                    this.fragment.stats = null;
                    Log.d("MyStatsFragment", "onChanged: Not updating the agent stats since it's not currently added to any queue");
                } else {
                    this.fragment.stats = dailyCallStats;
                }

                this.fragment.refreshView();
                break;
            default:
                List entities = (List<?>) value;
                if (entities != null) {
                    Log.d("MyStatsFragment", "onChanged: All my queues retrieved: " + entities.size());
                    // loaded is true only for a non-empty list; empty and null both count as not
                    // being in any queue.
                    this.fragment.loaded = entities.size() > 0;
                } else {
                    this.fragment.loaded = false;
                }
                this.fragment.refreshView();
        }

    }
}
