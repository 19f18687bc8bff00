/*
 * Holds one observable list state value, empty until something sets it.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class ListStateViewModel extends ViewModel {
    public final MutableLiveData listState = new MutableLiveData();
}
