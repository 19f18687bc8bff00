// Google's signing certificates that play-services trusts (its GoogleCertificates lists are package-private in play-services-basement), read from the served library.
package app.cert;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class o_2 {
    /** The two Google certificates play-services checks packages against, release first. */
    public static final CertificateData[] a = {new ByteCertificate(certificateBytes("zzc")), new ByteCertificate(certificateBytes("zzd"))};

    /** The encoded bytes of one of basement's GoogleCertificates (zzn) certificate fields. */
    static byte[] certificateBytes(String field) {
        try {
            // Both lookups are by name, so a library without these members fails here.
            Field certificate = Class.forName("com.google.android.gms.common.zzn").getDeclaredField(field);
            // Needed because the field and the method are not public.
            certificate.setAccessible(true);
            Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
            bytes.setAccessible(true);
            return (byte[]) bytes.invoke(certificate.get(null));
        } catch (ReflectiveOperationException e) {
            // This runs from static initialisers, so a failure here makes the class fail to
            // initialise.
            throw new IllegalStateException("No Google certificate " + field + " in play-services-basement", e);
        }
    }
}
