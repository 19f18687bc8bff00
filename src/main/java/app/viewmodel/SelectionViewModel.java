package app.viewmodel;

import androidx.lifecycle.I_2;
import androidx.lifecycle.ViewModel;

public final class SelectionViewModel extends ViewModel {
    /**
     * Created with the view model, so observers can attach before any selection is made.
     */
    public final I_2 selection = new I_2();
}
