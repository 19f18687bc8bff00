package app.viewmodel;

import app.callhistory.Contact;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class EventViewModel extends ViewModel {

    public final MutableLiveData eventData = new MutableLiveData();

    // Method to update the data
    public void publishEvent(Contact data) {
        // Updates the value and notifies observers.
        eventData.postValue(data);  // When we need to notify the observers
    }

}
