/*
 * Copies LiveData values into ContactFragment's static state. Kind 0 sets contactType from an
 * Integer; any other kind replaces scrollPositions with the received map.
 */
package app.calllog;

import androidx.lifecycle.Observer;

import java.util.Map;

public final class ContactStateObserver implements Observer {
    public final int kind;

    public ContactStateObserver(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onChanged(Object data) {
        int i = kind;
        switch (i) {
            case 0: {
                // A null value throws NullPointerException when it is unboxed.
                int type = (Integer) data;
                boolean listEnabled = ContactFragment.listEnabled;
                ContactFragment.contactType = type;
                return;
            }
        }
        Map positions = (Map) data;
        ContactFragment.scrollPositions = positions;
    }
}
