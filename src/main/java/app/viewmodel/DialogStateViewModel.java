package app.viewmodel;

import androidx.lifecycle.I_2;
import androidx.lifecycle.ViewModel;

public final class DialogStateViewModel extends ViewModel {
    public final I_2 dialogVisible = new I_2();
    /**
     * Both start with no value until set.
     */
    public final I_2 dialogMessage = new I_2();
}
