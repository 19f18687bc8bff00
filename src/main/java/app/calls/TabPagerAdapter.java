package app.calls;

import android.view.ViewGroup;

import androidx.fragment.app.E_2;
import androidx.fragment.app.d0_2;

import meeting.VideoMeeting;

import pager.BasePagerAdapter;

/**
 * Pager adapter that gathers fragment removals into one pending transaction and commits it in
 * finishUpdate.
 */
public final class TabPagerAdapter extends BasePagerAdapter {
    public E_2 currentPrimaryItem = null;
    public androidx.fragment.app.a_2 currentTransaction = null;
    public final d0_2 fragmentManager;
    public final int behavior;
    public final VideoMeeting callback;
    public boolean transactionRunning;

    public TabPagerAdapter(d0_2 fm, VideoMeeting callback) {
        this.fragmentManager = fm;
        this.behavior = 1;
        this.callback = callback;
    }

    @Override
    public final void destroyItem(E_2 fragment) {
        if (this.currentTransaction == null) {
            this.currentTransaction = new androidx.fragment.app.a_2(this.fragmentManager);
        }
        this.currentTransaction.f(fragment);
        // Forgets the primary item when it is removed, so no removed fragment is kept as current.
        if (fragment.equals(this.currentPrimaryItem)) {
            this.currentPrimaryItem = null;
        }
    }

    @Override
    public final void finishUpdate() {
        androidx.fragment.app.a_2 transaction = this.currentTransaction;
        if (transaction != null) {
            if (!this.transactionRunning) {
                try {
                    this.transactionRunning = true;
                    if (transaction.g) {
                        throw new IllegalStateException("This transaction is already being added to the back stack");
                    }
                    transaction.h = false;
                    transaction.q.y(transaction, true);
                } finally {
                    this.transactionRunning = false;
                }
            }
            this.currentTransaction = null;
        }
    }

    @Override
    public final void startUpdate(ViewGroup container) {
        // The id is required up front; a container with id -1 fails here before any fragment work.
        if (container.getId() == -1) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }
}
