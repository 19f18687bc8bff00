package callservice;

// Keeps the calls that the call screens have in hand, the one the user answered or switched to,
// and whether the next call placed from the dialer is a transfer.

import java.util.ArrayList;

import org.linphone.core.Call;

public final class ServiceManager {
    private static final ServiceManager instance = new ServiceManager();

    public final ArrayList<Call> calls = new ArrayList<>();
    public Call activeCall;
    public boolean transferRequested;

    public static ServiceManager getInstance() {
        return instance;
    }

    /**
     * Duplicates are ignored, so each call is held once; setActiveCall relies on this when it adds
     * the call again.
     */
    public synchronized void addCall(Call call) {
        if (!calls.contains(call)) {
            calls.add(call);
        }
    }

    public synchronized void removeCall(Call call) {
        calls.remove(call);
        // Compared by reference: removing the call that is active also clears activeCall, so a
        // removed call does not stay active.
        if (activeCall == call) {
            activeCall = null;
        }
    }

    public synchronized void setActiveCall(Call call) {
        addCall(call);
        activeCall = call;
    }

    /** Forgets every call and the transfer request, once the call connections are cleared. */
    public synchronized void reset() {
        calls.clear();
        activeCall = null;
        transferRequested = false;
    }
}
