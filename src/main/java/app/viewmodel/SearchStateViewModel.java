package app.viewmodel;

import androidx.lifecycle.I_2;
import androidx.lifecycle.ViewModel;

public final class SearchStateViewModel extends ViewModel {
    /**
     * These fields start null and must be assigned before use.
     */
    public I_2 queryText;
    public I_2 filterText;
    public I_2 sortOrder;
}
