/*
 * Holds two observable values, visibility and message, which start with no value until set.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class DialogStateViewModel extends ViewModel {
    public final MutableLiveData dialogVisible = new MutableLiveData();
    public final MutableLiveData dialogMessage = new MutableLiveData();
}
