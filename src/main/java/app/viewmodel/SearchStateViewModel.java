/*
 * Three observable fields left null; callers must assign them before observing or setting.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class SearchStateViewModel extends ViewModel {
    public MutableLiveData queryText;
    public MutableLiveData filterText;
    public MutableLiveData sortOrder;
}
