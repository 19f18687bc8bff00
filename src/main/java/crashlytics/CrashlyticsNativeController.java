/*
 * Stands in for a native crash component that arrives later through a DeferredValue. The query
 * methods read the delegate held in delegateRef and, while none is set, answer with a shared empty
 * AppComponents or with false. Opening a native session is queued on the provider instead, so it
 * runs once the component becomes available.
 */
package crashlytics;

import app.bootstrap.AppComponents;

import deferred.DeferredValue;

import dispatch.IndexedAction;

import providers.LazyProvider;

import report.SessionMetadata;

import strings.StringHelper;

import tasks.DeferredCall;

import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

public final class CrashlyticsNativeController implements NativeCrashComponent {
    public static final AppComponents noOpSession = new AppComponents();
    /**
     * Starts as null; getSessionSettings, hasActiveSession and hasNativeSession each read it once
     * per call.
     */
    public final AtomicReference delegateRef = new AtomicReference(null);
    public final DeferredValue nativeProvider;

    public CrashlyticsNativeController(DeferredValue deferredComponent) {
        this.nativeProvider = deferredComponent;
        ((LazyProvider) deferredComponent).whenAvailable(new IndexedAction(12, this));
    }

    @Override
    public final AppComponents getSessionSettings(String sessionId) {
        NativeCrashComponent delegate = (NativeCrashComponent) this.delegateRef.get();
        if (delegate == null) {
            return noOpSession;
        }
        return delegate.getSessionSettings(sessionId);
    }

    @Override
    public final boolean hasActiveSession() {
        NativeCrashComponent delegate = (NativeCrashComponent) this.delegateRef.get();
        return delegate != null && delegate.hasActiveSession();
    }

    @Override
    public final boolean hasNativeSession(String sessionId) {
        NativeCrashComponent delegate = (NativeCrashComponent) this.delegateRef.get();
        return delegate != null && delegate.hasNativeSession(sessionId);
    }

    @Override
    public final void openNativeSession(String sessionId, String detail, long timestamp, SessionMetadata metadata) {
        // Level 2 is Android's VERBOSE, so this message appears only when verbose logging is
        // enabled for the tag.
        String message = StringHelper.concat("Deferring native open session: ", sessionId);
        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
            Log.v("FirebaseCrashlytics", message, null);
        }
        // The session id, detail, timestamp and metadata are captured in a DeferredCall with code
        // 3 and handed to the provider, without checking delegateRef.
        DeferredCall deferredCall = new DeferredCall(sessionId, detail, timestamp, metadata, 3);
        ((LazyProvider) this.nativeProvider).whenAvailable(deferredCall);
    }
}
