/*
 * Exposes one shared repository kept in a static field, creating it on first use from the
 * application and the value 13 so later view models reuse it.
 */
package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

public final class ContactsViewModel extends AndroidViewModel {
    public final com.google.gson.internal.bind.h_2 contactsRepo;

    public ContactsViewModel(Application application) {
        super(application);

        if (com.google.gson.internal.bind.h_2.k == null) {
            com.google.gson.internal.bind.h_2.k = new com.google.gson.internal.bind.h_2(application, 13);
        }
        this.contactsRepo = com.google.gson.internal.bind.h_2.k;

    }

}
