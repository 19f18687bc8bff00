// Play-services' GoogleCertificates state (package-private in play-services-basement): its first certificate and the context given at initialisation.
package app.cert;

import android.content.Context;

public final class p_2 {
    /**
     * Built when the class is initialised, and it fails the same way as o_2's certificates.
     */
    public static final KeyedCertificate a = new KeyedCertificate(o_2.certificateBytes("zza"), 0);
    public static Context c;
}
