package app.answering;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lanralin.snapmobileandroid.utilities.AppPrefsUtils;

import java.util.Locale;

/**
 * The country code used for dialing when it is not taken from the location: the SIM's country,
 * else the network's, else the device locale's.
 */
public final class CountryCodeHelper {
    private CountryCodeHelper() {
    }

    /**
     * Without a context, the telephony lookup is skipped. The result is stored upper-case, for
     * example "us" → "US". It can be empty when the locale has no country.
     */
    public static void resetCountryCode(Context context) {
        String country = null;
        TelephonyManager telephony = context != null ? (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE) : null;
        if (telephony != null) {
            country = telephony.getSimCountryIso();
            if (country == null || country.isEmpty()) {
                country = telephony.getNetworkCountryIso();
            }
        }
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        // ROOT keeps the upper-casing independent of the device language.
        AppPrefsUtils.message = country.toUpperCase(Locale.ROOT);
    }
}
