/*
 * Supplies the two pages of a ViewPager2: position 0 shows MyQueuesFragment and any other position
 * shows QueueStatsFragment. FragmentStateAdapter calls createFragment when a page is first needed.
 */
package app.queue;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import app.contactcenter.MyQueuesFragment;
import app.contactcenter.QueueStatsFragment;

import androidx.viewpager2.adapter.FragmentStateAdapter;

public final class QueuePagerAdapter extends FragmentStateAdapter
{
    public QueuePagerAdapter( FragmentManager fragmentManager, Lifecycle lifecycle )
    {
        super( fragmentManager, lifecycle );
    }

    @Override
    public final int getItemCount()
    {
        // Fixed page count, so ViewPager2 only asks for positions 0 and 1.
        return 2;
    }

    @Override
    public final Fragment createFragment( int position )
    {
        if ( position == 0 )
        {
            return new MyQueuesFragment();
        }

        // The stats page is given a "queue" argument set to null.
        Fragment fragment = new QueueStatsFragment();
        Bundle args = new Bundle();
        args.putString( "queue", null );
        fragment.setArguments( args );
        return fragment;
    }
}
