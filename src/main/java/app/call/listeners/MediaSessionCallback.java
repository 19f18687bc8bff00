package app.call.listeners;

// The bandwidth profile of outgoing calls, one per process: CallManager.placeCallWithParams takes
// it before it applies the profile to the call params (video allowed, no audio bandwidth cap).
public final class MediaSessionCallback {
    /**
     * Null until something assigns it; nothing in this class creates it.
     */
    public static MediaSessionCallback sharedInstance;
}
