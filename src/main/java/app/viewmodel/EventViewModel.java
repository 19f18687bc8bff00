package app.viewmodel;

import app.callhistory.Contact;

import androidx.lifecycle.I_2;
import androidx.lifecycle.ViewModel;

public final class EventViewModel extends ViewModel {

    public final I_2 eventData = new I_2();

    // Method to update the data
    public void publishEvent(Contact data) {
        // Updates the value and notifies observers.
        eventData.j(data);  // When we need to notify the observers
    }

}
