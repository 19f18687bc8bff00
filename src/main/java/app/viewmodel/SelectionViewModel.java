/*
 * Holds one observable selection value shared by this view model's observers.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class SelectionViewModel extends ViewModel {
    public final MutableLiveData selection = new MutableLiveData();
}
