// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.mediastream.video.capture.hwconf;

import android.os.Build;

/** Device model checks for audio quirks. */
public final class Hacks {
    private Hacks() {
    }

    private static boolean isGalaxySOrTab() {
        String device = Build.DEVICE;
        return device.startsWith("GT-I9000") || device.startsWith("GT-P1000") || device.startsWith("GT-I9010")
                || device.startsWith("SGH-I896") || device.startsWith("SGH-I897") || device.startsWith("SGH-T959")
                || device.startsWith("SGH-T849") || device.startsWith("SPH-D700") || device.startsWith("SCH-I500")
                || device.startsWith("SC-02B");
    }

    /** Galaxy S and Tab models need the audio mode reset, except the SC-02B. */
    public static boolean needGalaxySAudioHack() {
        return isGalaxySOrTab() && !Build.DEVICE.startsWith("SC-02B");
    }
}
