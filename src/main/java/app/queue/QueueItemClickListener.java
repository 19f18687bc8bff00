/*
 * Handles taps on a queue row's action area by logging the agent into or out of that queue through
 * the adapter's DataViewModel. The adapter creates one per bound row, capturing that row's item,
 * availability and context.
 */
package app.queue;

import android.content.Context;
import android.view.View;

import app.callcenter.model.CallQueue;
import viewmodel.DataViewModel;

public final class QueueItemClickListener implements View.OnClickListener
{
    public final QueueAdapter adapter;
    public final boolean available;
    public final CallQueue item;
    public final Context context;

    public QueueItemClickListener(
            QueueAdapter adapter,
            boolean available,
            CallQueue item,
            Context context )
    {
        this.adapter = adapter;
        this.available = available;
        this.item = item;
        this.context = context;
    }

    @Override
    public final void onClick( View view )
    {
        // Mirrors the adapter's styling test, so the action taken matches the state the row shows:
        // that state logs in, every other state logs out.
        boolean isOtherState =
                !available && !item.agent.entryOption.equalsIgnoreCase( "immediate" );
        DataViewModel viewModel = adapter.actionHandler;
        // The queue is identified to the data manager by the item's name, not its id.
        String queueId = item.name;
        if ( isOtherState )
        {
            viewModel.dataManager.logIn( context, queueId );
        }
        else
        {
            viewModel.dataManager.logOut( context, queueId );
        }
    }
}
