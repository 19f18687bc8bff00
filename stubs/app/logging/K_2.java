// Stand-in for play-services' internal ICertData binder stub base (common.internal.zzz / internal.common.zzb in play-services-basement).
package app.logging;

import android.os.Binder;
import android.os.IBinder;

/** A local certificate binder registered under its interface descriptor. */
public abstract class K_2 extends Binder implements w_2 {
    public K_2(String descriptor, int kind) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
