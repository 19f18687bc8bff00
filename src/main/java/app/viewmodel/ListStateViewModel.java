package app.viewmodel;

import androidx.lifecycle.I_2;
import androidx.lifecycle.ViewModel;

public final class ListStateViewModel extends ViewModel {
    /**
     * One holder per view model, created with it.
     */
    public final I_2 listState = new I_2();
}
