package addparticipants;

// Keeps the dialer's contact rows in step with the server: kind 0 gets the presence map
// (extension -> status), kind 1 the map of extensions that use the app.

import androidx.lifecycle.Observer;

import app.callhistory.Contact;
import app.callhistory.ServerContact;

import com.lanralin.snapmobileandroid.fragments.DialerBottomSheetFragment;

import java.util.Map;

public final class DialerStateObserver implements Observer<Object> {
    public final DialerBottomSheetFragment dialer;
    public final int kind;

    public DialerStateObserver(DialerBottomSheetFragment dialer, int kind) {
        this.dialer = dialer;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        if (!(value instanceof Map) || dialer.contactAdapter == null) {
            return;
        }
        Map<?, ?> map = (Map<?, ?>) value;
        for (Contact contact : dialer.contactAdapter.items) {
            if (!(contact instanceof ServerContact)) {
                continue;
            }
            ServerContact serverContact = (ServerContact) contact;
            if (kind == 0) {
                Object status = map.get(serverContact.getExtension());
                if (status != null) {
                    serverContact.setStatus((String) status);
                }
            } else {
                serverContact.showInApp = map.containsKey(serverContact.getExtension());
            }
        }
        dialer.contactAdapter.notifyDataSetChanged();
    }
}
