/*
 * Updates a tab title on a QueueDetailsFragment with a count delivered by a LiveData; the
 * fragmentId given at construction chooses both the tab and the label.
 */
package app.contactcenter;

import androidx.lifecycle.Observer;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.contactCenter.fragments.QueueDetailsFragment;

public final class QueueCountObserver implements Observer {

    public final int fragmentId;
    public final QueueDetailsFragment fragment;

    public QueueCountObserver(QueueDetailsFragment fragment, int fragmentId){
        this.fragmentId = fragmentId;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object value) {
        switch (fragmentId){
            case 0:
                // Both branches do the same thing; the value must be an Integer, or the cast
                // throws.
                updateCount((Integer)value);
                break;
            default:
                updateCount((Integer)value);
                break;
        }
    }

    public void updateCount(Integer value){
        // Id 0 writes tab 1 with the contacts label, and any other id writes tab 0 with the queue
        // callers label. A value of 5 appends " (5)", zero or less shows the bare label, and null
        // leaves the title as it was.
        switch (fragmentId){
            case 0:
                if(value != null){
                    if(value > 0) {
                        QueueDetailsFragment.updateTabTitle(fragment, 1, fragment.getString(R.string.contacts) + " (" + value + ")");
                    }else{
                        QueueDetailsFragment.updateTabTitle(fragment, 1, fragment.getString(R.string.contacts));
                    }
                }
                break;
            default:
                if(value != null){
                    if(value > 0) {
                        QueueDetailsFragment.updateTabTitle(fragment, 0, fragment.getString(R.string.queue_callers) + " (" + value + ")");
                    }else{
                        QueueDetailsFragment.updateTabTitle(fragment, 0, fragment.getString(R.string.queue_callers));
                    }
                }
                break;
        }
    }
}
