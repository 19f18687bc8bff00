// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.core;

public class AudioDevice {
    public enum Type { Microphone, Earpiece, Speaker, Bluetooth, BluetoothA2DP, Headset }

    public enum Capabilities { CapabilityRecord, CapabilityPlay, CapabilityAll }

    private final String deviceName;
    private final Type type;
    private final Capabilities capabilities;

    AudioDevice(String deviceName, Type type, Capabilities capabilities) {
        this.deviceName = deviceName;
        this.type = type;
        this.capabilities = capabilities;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public Type getType() {
        return type;
    }

    public Capabilities getCapabilities() {
        return capabilities;
    }

    public boolean hasCapability(Capabilities capability) {
        return capabilities == capability || capabilities == Capabilities.CapabilityAll;
    }
}
