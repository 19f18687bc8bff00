// Stand-in for play-services' internal ICertData interface (common.internal.zzaa in play-services-basement).
package app.logging;

import android.os.IInterface;

/** A certificate that can be passed across a binder. */
public interface w_2 extends IInterface {
}
