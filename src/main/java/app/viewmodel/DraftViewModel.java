/*
 * An empty view model with no state or behavior.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

public final class DraftViewModel extends ViewModel {

}
