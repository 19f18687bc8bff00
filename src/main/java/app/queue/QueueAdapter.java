/*
 * Displays CallQueue rows in a RecyclerView and lets an agent join or leave a queue from each row.
 * ListAdapter keeps the list and diffs every submitted list with a kind-0 ItemDiffCallback.
 * onCreateViewHolder inflates the row and caches its views in a QueueViewHolder, and
 * onBindViewHolder fills them and wires click listeners that reach the actionHandler view model.
 * addLoadingItem and removeLoadingItem append or drop a trailing placeholder CallQueue while more
 * data loads.
 */
package app.queue;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import app.queue.listeners.QueueActions;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callcenter.model.CallQueue;
import app.logging.AppUtils;
import app.ui.ActionClickListener;
import viewmodel.DataViewModel;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.Locale;

public final class QueueAdapter extends ListAdapter

{
    /**
     * Held for callers; binding itself does not read it.
     */
    public final QueueActions listener;
    /**
     * Read by QueueItemClickListener to reach the data manager that logs the agent in or out.
     */
    public final DataViewModel actionHandler;
    /**
     * When false, the per-row action area is hidden and gets no click listener.
     */
    public final boolean showActions;
    /**
     * Shared by every adapter instance; kind 0 makes the callback cast items to CallQueue.
     */
    public static final ItemDiffCallback DIFF_CALLBACK = new ItemDiffCallback( 0 );

    public QueueAdapter(QueueActions listener, DataViewModel actionHandler, boolean showActions )
    {
        super( DIFF_CALLBACK );
        this.listener = listener;
        this.actionHandler = actionHandler;
        this.showActions = showActions;
    }

    @Override
    public final ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
    {
        // Passing false for attachToRoot leaves attaching the row to RecyclerView, which requires
        // it.
        View itemView = LayoutInflater.from( parent.getContext() ).inflate(
                2131558689,
                parent,
                false );
        QueueViewHolder holder = new QueueViewHolder( itemView );
        // Views are found once per holder here so that binding, which runs far more often, does no
        // lookups.
        holder.titleText = itemView.findViewById( 2131363158 );
        holder.statusText = itemView.findViewById( 2131363506 );
        holder.subtitleText = itemView.findViewById( 2131363156 );
        holder.detailText = itemView.findViewById( 2131363160 );
        holder.countText = itemView.findViewById( 2131361920 );
        holder.badgeView = itemView.findViewById( 2131363361 );
        holder.arrowView = itemView.findViewById( 2131363362 );
        holder.iconView = itemView.findViewById( 2131362725 );
        holder.actionLayout = itemView.findViewById( 2131362726 );
        holder.contentLayout = itemView.findViewById( 2131362939 );
        holder.rowLayout = itemView.findViewById( 2131362938 );
        return holder;
    }

    @Override
    public final void onBindViewHolder( ViewHolder viewHolder, int position )
    {
        QueueViewHolder holder = ( QueueViewHolder ) viewHolder;
        CallQueue item = ( CallQueue ) getItem( position );
        // The status match ignores case, so "Available" and "AVAILABLE" both count as available.
        boolean available = item.agent.stat.equalsIgnoreCase( "available" );
        Context context = holder.contentLayout.getContext();
        View actionView = holder.actionLayout;
        if ( showActions )
        {
            actionView.setVisibility( View.VISIBLE );
            // A fresh listener captures this row's item and availability, so a recycled holder
            // never acts on its previous item.
            actionView.setOnClickListener( new QueueItemClickListener(
                    this,
                    available,
                    item,
                    context
            ) );
        }
        else
        {
            actionView.setVisibility( View.GONE );
        }

        ActionClickListener clickListener = new ActionClickListener(
                this,
                3,
                item );
        holder.rowLayout.setOnClickListener( clickListener );
        holder.titleText.setText( item.description );
        holder.subtitleText.setText( item.name );
        holder.detailText.setText( item.queuedCallCount );
        // Formatting with the default locale makes the count use that locale's digits.
        String amount = String.format(
                Locale.getDefault(),
                "%d",
                item.availableAgentCount );
        holder.countText.setText( amount );
        ImageView iconView = holder.iconView;
        ImageView arrowView = holder.arrowView;
        TextView statusText = holder.statusText;
        View badgeView = holder.badgeView;
        // Same test QueueItemClickListener uses to choose log-in; for example, an agent whose
        // status is not available and whose entry option is anything but "immediate" gets the
        // first style with the arrow shown, and every other combination gets the second style with
        // the arrow hidden.
        if ( !available && !item.agent.entryOption.equalsIgnoreCase( "immediate" ) )
        {
            ( ( ImageView ) badgeView ).setImageDrawable(
                    new ColorDrawable( -50384 ) );
            statusText.setText( context.getString( 2131952498 ) );
            arrowView.setVisibility( View.VISIBLE );
            Drawable icon = AppCompatResources.getDrawable(
                    context,
                    2131231201 );
            iconView.setImageDrawable( icon );
        }
        else
        {
            ( ( ImageView ) badgeView ).setImageDrawable(
                    new ColorDrawable( -15094499 ) );
            statusText.setText( context.getString( 2131952507 ) );
            arrowView.setVisibility( View.GONE );
            iconView.setImageDrawable( AppCompatResources.getDrawable(
                    context,
                    2131231203 ) );
        }
    }

    /**
     * Adds a placeholder only when the last row has non-empty id and domain, so calling it again
     * while the placeholder is last adds nothing; an empty list gets no placeholder.
     */
    public final void addLoadingItem()
    {
        if ( getItemCount() > 0 )
        {
            CallQueue lastItem = ( CallQueue ) getItem( getItemCount() - 1 );
            if ( lastItem != null && !lastItem.id.equals( "" ) && !lastItem.domain.equals( "" ) )
            {
                AppUtils.logDebugDetail( "MyQueueAdapter", "adding loading view" );
                // The list is copied because ListAdapter ignores a submitList call with the same
                // list instance it already holds.
                ArrayList currentList = new ArrayList( getCurrentList() );
                currentList.add( new CallQueue() );
                submitList( currentList );
            }
        }
    }

    /**
     * Treats a last row that is null or has an empty id or domain as the placeholder and drops it;
     * a real last row is left alone.
     */
    public final void removeLoadingItem()
    {
        if ( getItemCount() > 0 )
        {
            CallQueue lastItem = ( CallQueue ) getItem( getItemCount() - 1 );
            if ( lastItem == null || lastItem.id.equals( "" ) || lastItem.domain.equals( "" ) )
            {
                AppUtils.logDebugDetail( "MyQueueAdapter", "removing loading view" );
                ArrayList currentList = new ArrayList( getCurrentList() );
                currentList.remove( currentList.size() - 1 );
                submitList( currentList );
            }
        }
    }
}
