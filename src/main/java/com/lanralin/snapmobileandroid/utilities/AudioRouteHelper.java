/*
 * Picks Linphone audio devices for the current call by route. hasBluetoothOutput scans the core's
 * device list for a Bluetooth device that can play audio. routeAudio maps a CallAudioState route
 * constant to device types, scans the core's devices, and sets the chosen output and input devices
 * on the core. The three use…Route methods first store the route on the given connection and then
 * call routeAudio. They are synchronized on the class, so they run one at a time, but direct calls
 * to routeAudio are not serialized.
 */
package com.lanralin.snapmobileandroid.utilities;

import app.activity.listeners.CallManager;
import app.logging.AppUtils;
import com.lanralin.snapmobileandroid.objects.MyConnection;

import android.telecom.CallAudioState;

import org.linphone.core.AudioDevice;
import org.linphone.core.Core;

public abstract class AudioRouteHelper {

    /**
     * Check if we have Bluetooth output currently.
     */
    public static boolean hasBluetoothOutput() {
        String TAG = "Audio Route Helper";

        // Any exception during the lookup is printed, and the method then falls through to false.
        try {
            Core currentCore;
            // With no CallManager instance or no core, nothing is scanned and the result is false.
            if (CallManager.getInstance() != null && CallManager.getInstance().core != null) {
                currentCore = CallManager.getInstance().core;

                AudioDevice[] coreAudioDeviceList = currentCore.getAudioDevices();

                // Returns at the first match. Only type Bluetooth counts here, not BluetoothA2DP,
                // and playback is tested with hasCapability instead of comparing the whole
                // capability value as routeAudio does.
                for (AudioDevice audioDevice : coreAudioDeviceList) {
                    if ((audioDevice.getType() == AudioDevice.Type.Bluetooth) && audioDevice.hasCapability(AudioDevice.Capabilities.CapabilityPlay)) {
                        AppUtils.logInfo("[" + TAG + "] Found bluetooth audio device [${audioDevice.deviceName} (${audioDevice.driverName})]");
                        return true;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Sets the call's output and input device for a CallAudioState route. Every device is checked,
     * and each matching one overwrites the earlier pick, so the last match in the core's list
     * wins. A route value outside the four cases matches nothing and leaves both devices
     * unchanged.
     */
    public static void routeAudio(int routeAudio){

        AppUtils.logDebugDetail("AudioRouteUtility", "[SMA-1830] Looking for route " + MyConnection.routeName(routeAudio));

        AudioDevice outputDevice = null;
        AudioDevice inputDevice = null;
        // Runs only while CallManager reports a call; otherwise nothing changes.
        if(CallManager.isInCall() != null) {

            AudioDevice[] coreAudioDeviceList = CallManager.getInstance().core.getAudioDevices();
            for (AudioDevice audioDevice : coreAudioDeviceList) {

                // Devices that are null or have no type are skipped.
                if (audioDevice != null && audioDevice.getType() != null) {
                    AppUtils.logDebugDetail("AudioRouteUtility", "[SMA-1830] Audio device found with type ::" + audioDevice.getType());
                    AppUtils.logDebugDetail("AudioRouteUtility", "[SMA-1830] Audio device found name ::" + audioDevice.getDeviceName());
                    AppUtils.logDebugDetail("AudioRouteUtility", "[SMA-1830] Audio device found capabilities :: " + audioDevice.getCapabilities());

                    switch (routeAudio) {
                        case CallAudioState.ROUTE_EARPIECE:
                            // For the earpiece route, earpiece and microphone devices are
                            // candidates. Capabilities are compared by equality: CapabilityAll
                            // makes a device both input and output, CapabilityRecord makes it
                            // input only, and CapabilityPlay makes it output only. For example, an
                            // earpiece with CapabilityPlay and a microphone with CapabilityRecord
                            // give the earpiece as output and the microphone as input.
                            if (audioDevice.getType() == AudioDevice.Type.Earpiece || audioDevice.getType() == AudioDevice.Type.Microphone) {
                                AppUtils.logDebugDetail("AudioRouteUtility", "[SMA-1830] Earpiece device found, passing it to call");
                                if (audioDevice.getCapabilities() == AudioDevice.Capabilities.CapabilityAll ||
                                        audioDevice.getCapabilities() == AudioDevice.Capabilities.CapabilityRecord)
                                    inputDevice = audioDevice;

                                if (audioDevice.getCapabilities() == AudioDevice.Capabilities.CapabilityAll ||
                                        audioDevice.getCapabilities() == AudioDevice.Capabilities.CapabilityPlay)
                                    outputDevice = audioDevice;
                            }
                            break;
                        case CallAudioState.ROUTE_BLUETOOTH:
                            // Both Bluetooth and BluetoothA2DP devices match here. With several of
                            // them, the later one in the list replaces the earlier one for each
                            // role it can fill.
                            if (audioDevice.getType() == AudioDevice.Type.Bluetooth || audioDevice.getType() == AudioDevice.Type.BluetoothA2DP) {
                                AppUtils.logDebugDetail("AudioRouteUtility", "[SMA-1830] Bluetooth device found, passing it to call");
                                if (audioDevice.getCapabilities() == AudioDevice.Capabilities.CapabilityAll ||
                                        audioDevice.getCapabilities() == AudioDevice.Capabilities.CapabilityRecord)
                                    inputDevice = audioDevice;

                                if (audioDevice.getCapabilities() == AudioDevice.Capabilities.CapabilityAll ||
                                        audioDevice.getCapabilities() == AudioDevice.Capabilities.CapabilityPlay)
                                    outputDevice = audioDevice;
                            }
                            break;
                        case CallAudioState.ROUTE_SPEAKER:
                            // The speaker route pairs a playback speaker with a microphone for
                            // input, chosen by the same capability rules.
                            if (audioDevice.getType() == AudioDevice.Type.Speaker || audioDevice.getType() == AudioDevice.Type.Microphone) {

                                AppUtils.logDebugDetail("AudioRouteUtility", "[SMA-1830] Speaker device found, passing it to call");
                                if (audioDevice.getCapabilities() == AudioDevice.Capabilities.CapabilityAll ||
                                        audioDevice.getCapabilities() == AudioDevice.Capabilities.CapabilityRecord)
                                    inputDevice = audioDevice;

                                if (audioDevice.getCapabilities() == AudioDevice.Capabilities.CapabilityAll ||
                                        audioDevice.getCapabilities() == AudioDevice.Capabilities.CapabilityPlay)
                                    outputDevice = audioDevice;
                            }
                            break;
                        case CallAudioState.ROUTE_WIRED_OR_EARPIECE:
                            // ROUTE_WIRED_OR_EARPIECE matches only headset devices, so with no
                            // headset in the list neither device is set.
                            if (audioDevice.getType() == AudioDevice.Type.Headset) {
                                AppUtils.logDebugDetail("AudioRouteUtility", "[SMA-1830] Headset device found, passing it to call");
                                if (audioDevice.getCapabilities() == AudioDevice.Capabilities.CapabilityAll ||
                                        audioDevice.getCapabilities() == AudioDevice.Capabilities.CapabilityRecord)
                                    inputDevice = audioDevice;

                                if (audioDevice.getCapabilities() == AudioDevice.Capabilities.CapabilityAll ||
                                        audioDevice.getCapabilities() == AudioDevice.Capabilities.CapabilityPlay)
                                    outputDevice = audioDevice;
                            }
                            break;
                    }
                }
            }

            // The call state is checked again before each set, so no device is applied if the call
            // has ended in the meantime. Output and input are applied independently, so one can
            // change while the other stays as it was.
            if(outputDevice != null && CallManager.isInCall() != null) {
                AppUtils.logDebugDetail("AudioRouteUtility", "[SMA-1830] Final Output device, passing it to call" + outputDevice.getDeviceName() + " :: capability :: " + outputDevice.getCapabilities());

                CallManager.getInstance().core.setOutputAudioDevice(outputDevice);
            }

            if(inputDevice != null && CallManager.isInCall() != null) {
                AppUtils.logDebugDetail("AudioRouteUtility", "[SMA-1830] Final Input device, passing it to call" + inputDevice.getDeviceName() + " :: capability :: " + inputDevice.getCapabilities());

                CallManager.getInstance().core.setInputAudioDevice(inputDevice);
            }
        }
    }

    /**
     * Records the speaker route on the connection when one is given, then routes the core even if
     * the connection is null.
     */
    public static synchronized void useSpeakerRoute(MyConnection connection) {
        if (connection != null) {
            connection.setAudioRoute(CallAudioState.ROUTE_SPEAKER);
        }

        routeAudio(CallAudioState.ROUTE_SPEAKER);
    }

    /**
     * Same order as useSpeakerRoute, for the earpiece route.
     */
    public static synchronized void useEarpieceRoute(MyConnection connection) {
        if (connection != null) {
            connection.setAudioRoute(CallAudioState.ROUTE_EARPIECE);
        }

        routeAudio(CallAudioState.ROUTE_EARPIECE);
    }

    /**
     * Same order as useSpeakerRoute, for the Bluetooth route. The core is routed without first
     * checking hasBluetoothOutput, and with no Bluetooth device present routeAudio sets nothing.
     */
    public static synchronized void useBluetoothRoute(MyConnection connection) {
        if (connection != null) {
            connection.setAudioRoute(CallAudioState.ROUTE_BLUETOOTH);
        }
        routeAudio(CallAudioState.ROUTE_BLUETOOTH);
    }
}
