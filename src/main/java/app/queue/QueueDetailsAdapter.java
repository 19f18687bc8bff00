/*
 * Shows queued contact records in a recycler list. Each row has the name, the email, a status row
 * that is visible only when status is "yes", and a waiting time as mm:ss. A handler started in the
 * constructor rebinds every row each second so the times advance. The two loading-item methods add
 * or remove a placeholder ContactRecord at the end of the list. Both copy the current list before
 * calling submitList, because ListAdapter diffs the new list against the old one.
 */
package app.queue;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import app.callcenter.model.ContactRecord;


import app.logging.AppUtils;


import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class QueueDetailsAdapter
extends ListAdapter {
    public static final ItemDiffCallback diffCallback = new ItemDiffCallback(2);
    /**
     * Holds the repeating refresh runnable posted by the constructor, so refreshes run on this
     * handler's looper thread.
     */
    public final Handler handler = new Handler();

    public QueueDetailsAdapter() {
        super(diffCallback);
        // The no-argument Handler binds to the constructing thread's Looper, so this adapter must
        // be built on a Looper thread. The runnable first fires one second later, then rebinds the
        // rows every second so their waiting times count up.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
                handler.postDelayed(this, 1000L);
            }
        }, 1000L);
    }

    @Override
    public final void onBindViewHolder(ViewHolder baseViewHolder, int n) {
        QueueDetailsViewHolder object = (QueueDetailsViewHolder)baseViewHolder;
        ContactRecord object2 = (ContactRecord)this.getItem(n);
        object.titleText.setText(object2.user);
        object.subtitleText.setText(object2.email);
        if (object2.status.equalsIgnoreCase("yes")) {
            // 0 is View.VISIBLE.
            object.statusLayout.setVisibility(0);
        } else {
            object.statusLayout.setVisibility(View.GONE);
        }
        // seconds elapsed since the record's timestamp, shifted by its offset
        long l = (SystemClock.elapsedRealtime() - object2.timestamp + object2.type) / 1000L;
        // Minutes are not capped or split into hours. For example, 3725 seconds gives 3725/60 = 62
        // and 3725%60 = 5, shown as "62:05".
        String string2 = String.format("%02d:%02d", new Object[]{l / 60L, l % 60L});
        object.timeText.setText(string2);
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup recyclerView, int n) {
        View view = LayoutInflater.from(recyclerView.getContext()).inflate(2131558715, recyclerView, false);
        QueueDetailsViewHolder queueDetailsViewHolder = new QueueDetailsViewHolder(view);
        queueDetailsViewHolder.titleText = (TextView)view.findViewById(2131362091);
        queueDetailsViewHolder.subtitleText = (TextView)view.findViewById(2131362093);
        queueDetailsViewHolder.timeText = (TextView)view.findViewById(2131362096);
        RelativeLayout relativeLayout = (RelativeLayout)view.findViewById(2131362095);
        LinearLayout linearLayout = (LinearLayout)view.findViewById(2131362094);
        queueDetailsViewHolder.statusLayout = (LinearLayout)view.findViewById(2131363138);
        queueDetailsViewHolder.iconView = (ImageView)view.findViewById(2131362905);
        return queueDetailsViewHolder;
    }

    public final void addLoadingItem() {
        // On an empty list nothing happens, so a loading row is only ever added after at least one
        // existing row.
        if (this.getItemCount() > 0) {
            ContactRecord object = (ContactRecord)this.getItem(this.getItemCount() - 1);
            // A placeholder is appended only when the last row is non-null and has a non-empty id
            // and domain.
            if (object != null && !object.id.equals("") && !object.domain.equals("")) {
                AppUtils.logDebugDetail("QUEUE_DETAILS", "adding loading view");
                ArrayList list = new ArrayList(this.getCurrentList());
                ContactRecord contactRecord = new ContactRecord();
                list.add(contactRecord);
                this.submitList(list);
            }
        }
    }

    public final void removeLoadingItem() {
        if (this.getItemCount() > 0) {
            ContactRecord object = (ContactRecord)this.getItem(this.getItemCount() - 1);
            // This is the reverse of the add test. The last row is dropped only when it is null or
            // has an empty id or domain, so a last row with both fields filled stays.
            if (object == null || object.id.equals("") || object.domain.equals("")) {
                AppUtils.logDebugDetail("QUEUE_DETAILS", "removing loading view");
                ArrayList list = new ArrayList(this.getCurrentList());
                // Removes only the final element. Earlier rows are never checked.
                list.remove(list.size() - 1);
                this.submitList(list);
            }
        }
    }
}
