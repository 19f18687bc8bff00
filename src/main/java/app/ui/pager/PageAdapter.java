/*
 * Abstract page source whose observable field holds registered DataSetObservers; subclasses supply
 * the update start, fragment transaction finish and data change hooks.
 */
package app.ui.pager;

import android.database.DataSetObservable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class PageAdapter {
    public final DataSetObservable observable = new DataSetObservable();

    public abstract void finishTransaction(Fragment fragment);

    public abstract void onDataChanged();

    public abstract void startUpdate(ViewGroup viewGroup);
}
