package app.ui.pager;

import android.database.DataSetObservable;
import android.view.ViewGroup;

import androidx.fragment.app.E_2;

public abstract class PageAdapter {
    /**
     * Observers registered here are notified when the adapter's data set changes.
     */
    public final DataSetObservable observable = new DataSetObservable();

    public abstract void finishTransaction(E_2 fragment);

    public abstract void onDataChanged();

    public abstract void startUpdate(ViewGroup viewGroup);
}
