// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps accounts, credentials, calls and call logs and tells its listeners what changes. Calls and
 * registrations move one step each time the core is iterated, as the real engine does when the
 * network answers. What the network and the other party would do is played by stand-in members:
 * receiveIncomingCall, receiveMessage, connectBluetoothHeadset here, and Call.answerRemotely and
 * Call.terminateRemotely on a call.
 */
public class Core {
    private static final String STATIC_PICTURE = "StaticImage: Static picture";
    private String videoDevice = STATIC_PICTURE;
    private final Config config;
    private final List<CoreListenerStub> listeners = new CopyOnWriteArrayList<>();
    private final List<Account> accounts = new ArrayList<>();
    private final List<AuthInfo> authInfos = new ArrayList<>();
    private final List<Call> calls = new CopyOnWriteArrayList<>();
    private final List<CallLog> callLogs = new ArrayList<>();
    private final List<ChatRoom> chatRooms = new ArrayList<>();
    private AudioDevice[] audioDevices = {
            new AudioDevice("Earpiece", AudioDevice.Type.Earpiece, AudioDevice.Capabilities.CapabilityPlay),
            new AudioDevice("Speaker", AudioDevice.Type.Speaker, AudioDevice.Capabilities.CapabilityPlay),
            new AudioDevice("Microphone", AudioDevice.Type.Microphone, AudioDevice.Capabilities.CapabilityRecord)};
    private PayloadType[] audioPayloadTypes = {
            new PayloadType("opus", 48000, 2), new PayloadType("speex", 16000, 1), new PayloadType("PCMU", 8000, 1),
            new PayloadType("PCMA", 8000, 1), new PayloadType("G722", 8000, 1), new PayloadType("G729", 8000, 1)};
    private AudioDevice outputAudioDevice = audioDevices[0];
    private AudioDevice inputAudioDevice = audioDevices[2];
    private Account defaultAccount;
    private boolean networkReachable = true;
    private boolean micEnabled = true;
    private int deviceRotation;
    private float micGainDb;
    private Object nativeVideoWindowId;
    private PresenceModel presenceModel;
    private boolean calibrationPending;

    Core(String configPath, String factoryConfigPath, Context context) {
        this.config = new Config(configPath, factoryConfigPath);
    }

    /** Makes a call arrive from the given address, as if an INVITE had come in. */
    public Call receiveIncomingCall(String from) {
        return receiveIncomingCall(from, null);
    }

    /** The same, with the headers the INVITE carried (read back with Call.getToHeader). */
    public Call receiveIncomingCall(String from, Map<String, String> headers) {
        Address remote = interpretUrl(from);
        if (remote == null) {
            return null;
        }
        Call call = new Call(this, Call.Dir.Incoming, localAddress(), remote, new CallParams(), headers);
        calls.add(call);
        call.moveTo("Incoming call", Call.State.IncomingReceived);
        return call;
    }

    /** Makes a text message arrive from the given address, into its one-to-one chat room. */
    public ChatMessage receiveMessage(String from, String text) {
        Address peer = interpretUrl(from);
        if (peer == null) {
            return null;
        }
        ChatRoom room = null;
        for (ChatRoom r : chatRooms) {
            if (r.getPeerAddress().equals(peer)) {
                room = r;
            }
        }
        if (room == null) {
            room = new ChatRoom(peer, ChatRoom.Capabilities.OneToOne.toInt());
            chatRooms.add(room);
        }
        ChatMessage message = new ChatMessage(false, text, null);
        room.events.add(new EventLog(room, message));
        for (CoreListenerStub listener : listeners) {
            listener.onMessageReceived(this, room, message);
        }
        return message;
    }

    /** The contact address the core puts in its requests, from the "sip" section's "contact". */
    public Address createPrimaryContactParsed() {
        return Address.parse(config.getString("sip", "contact", "sip:linphone@unknown-host"));
    }

    /**
     * The description is ignored here, while the SDK sets it on the model's activity.
     */
    public PresenceModel createPresenceModelWithActivity(PresenceActivity.Type type, String description) {
        return new PresenceModel(type);
    }

    /** Null until one is set. */
    public PresenceModel getPresenceModel() {
        return presenceModel;
    }

    public void setPresenceModel(PresenceModel model) {
        presenceModel = model;
    }

    public Config getConfig() {
        return config;
    }

    public void start() {
        setGlobalState(GlobalState.Startup, "Starting up");
        setGlobalState(GlobalState.On, "Ready");
    }

    private void setGlobalState(GlobalState state, String message) {
        for (CoreListenerStub listener : listeners) {
            listener.onGlobalStateChanged(this, state, message);
        }
    }

    /** Moves every call and every registration one step, and reports a pending calibration. */
    public void iterate() {
        if (networkReachable) {
            for (Account account : new ArrayList<>(accounts)) {
                boolean wanted = account.getParams().isRegisterEnabled();
                if (account.state == RegistrationState.Progress) {
                    setRegistrationState(account, wanted ? RegistrationState.Ok : RegistrationState.Cleared, wanted ? "Registration successful" : "Unregistration done");
                } else if (wanted ? account.state != RegistrationState.Ok || account.refreshPending : account.state == RegistrationState.Ok) {
                    setRegistrationState(account, RegistrationState.Progress, wanted ? "Start registration" : "Unregistration in progress");
                }
                account.refreshPending = false;
            }
        }
        for (Call call : calls) {
            call.advance();
        }
        if (calibrationPending) {
            calibrationPending = false;
            // Without a sound card nothing can be measured.
            for (CoreListenerStub listener : listeners) {
                listener.onEcCalibrationResult(this, EcCalibratorStatus.Failed, -1);
            }
        }
    }

    public void addListener(CoreListenerStub listener) {
        listeners.add(listener);
    }

    public void removeListener(CoreListenerStub listener) {
        listeners.remove(listener);
    }

    void notifyCallState(Call call, Call.State state, String message) {
        for (CoreListenerStub listener : listeners) {
            listener.onCallStateChanged(this, call, state, message);
        }
    }

    private void setRegistrationState(Account account, RegistrationState state, String message) {
        account.state = state;
        for (CoreListenerStub listener : listeners) {
            listener.onAccountRegistrationStateChanged(this, account, state, message);
            listener.onRegistrationStateChanged(this, account.proxyConfig, state, message);
        }
    }

    // Accounts and credentials

    public AccountParams createAccountParams() {
        return new AccountParams();
    }

    public Account createAccount(AccountParams params) {
        return new Account(params);
    }

    /** The account registers on the next iterations when its params allow it. */
    public int addAccount(Account account) {
        if (accounts.contains(account)) {
            return -1;
        }
        accounts.add(account);
        if (defaultAccount == null) {
            defaultAccount = account;
        }
        return 0;
    }

    public void removeAccount(Account account) {
        if (!accounts.remove(account)) {
            return;
        }
        if (account == defaultAccount) {
            defaultAccount = accounts.isEmpty() ? null : accounts.get(0);
        }
        if (account.state != RegistrationState.None && account.state != RegistrationState.Cleared) {
            setRegistrationState(account, RegistrationState.Cleared, "Account removed");
        }
    }

    public Account getDefaultAccount() {
        return defaultAccount;
    }

    public void setDefaultAccount(Account account) {
        defaultAccount = account;
    }

    public ProxyConfig[] getProxyConfigList() {
        ProxyConfig[] list = new ProxyConfig[accounts.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = accounts.get(i).proxyConfig;
        }
        return list;
    }

    public ProxyConfig getDefaultProxyConfig() {
        return defaultAccount == null ? null : defaultAccount.proxyConfig;
    }

    /** Registers every enabled account again. */
    public void refreshRegisters() {
        for (Account account : accounts) {
            account.refreshPending = true;
        }
    }

    public void ensureRegistered() {
        refreshRegisters();
    }

    /** Unreachable network drops every registration to None; registering resumes once it is back. */
    public void setNetworkReachable(boolean reachable) {
        networkReachable = reachable;
        if (!reachable) {
            for (Account account : new ArrayList<>(accounts)) {
                if (account.state != RegistrationState.None) {
                    setRegistrationState(account, RegistrationState.None, "Network unreachable");
                }
            }
        }
    }

    public void addAuthInfo(AuthInfo info) {
        authInfos.add(info);
    }

    public void removeAuthInfo(AuthInfo info) {
        authInfos.remove(info);
    }

    public AuthInfo[] getAuthInfoList() {
        return authInfos.toArray(new AuthInfo[0]);
    }

    /** A null realm or domain matches any. */
    public AuthInfo findAuthInfo(String realm, String username, String domain) {
        for (AuthInfo info : authInfos) {
            if (info.getUsername() != null && info.getUsername().equals(username)
                    && (realm == null || info.getRealm() == null || realm.equals(info.getRealm()))
                    && (domain == null || info.getDomain() == null || domain.equals(info.getDomain()))) {
                return info;
            }
        }
        return null;
    }

    public AccountCreator createAccountCreator(String xmlrpcUrl) {
        return new AccountCreator(xmlrpcUrl);
    }

    /**
     * The url is ignored here, while the SDK's session sends its requests to it.
     */
    public XmlRpcSession createXmlRpcSession(String url) {
        return new XmlRpcSession();
    }

    // Calls

    private Address localAddress() {
        Address identity = defaultAccount == null ? null : defaultAccount.getParams().getIdentityAddress();
        return identity != null ? identity : new Address(null, "anonymous", "anonymous.invalid", 0);
    }

    /** A full SIP address, or a user name or number completed with the default account's domain. */
    public Address interpretUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        String s = url.trim();
        if (s.startsWith("sip:") || s.startsWith("sips:") || s.contains("<")) {
            return Address.parse(s);
        }
        if (!s.contains("@")) {
            s = s + "@" + localAddress().getDomain();
        }
        return Address.parse("sip:" + s);
    }

    public CallParams createCallParams(Call call) {
        return call == null ? new CallParams() : call.getCurrentParams().copy();
    }

    public Call inviteAddressWithParams(Address address, CallParams params) {
        if (address == null) {
            return null;
        }
        Call call = new Call(this, Call.Dir.Outgoing, localAddress(), address, params == null ? new CallParams() : params.copy(), null);
        calls.add(call);
        // It rings at the far end until that end answers (Call.answerRemotely)
        call.moveTo("Starting outgoing call", Call.State.OutgoingInit, Call.State.OutgoingProgress, Call.State.OutgoingRinging);
        return call;
    }

    void removeCall(Call call) {
        calls.remove(call);
    }

    void addCallLog(CallLog log) {
        callLogs.add(0, log);
    }

    public Call[] getCalls() {
        return calls.toArray(new Call[0]);
    }

    public int getCallsNb() {
        return calls.size();
    }

    /** The latest call that is being placed or talked on (not ringing in, paused or over). */
    public Call getCurrentCall() {
        for (int i = calls.size() - 1; i >= 0; i--) {
            switch (calls.get(i).getState()) {
                case OutgoingInit: case OutgoingProgress: case OutgoingRinging: case OutgoingEarlyMedia:
                case Connected: case StreamsRunning: case Updating: case UpdatedByRemote: case Resuming:
                    return calls.get(i);
                default:
                    break;
            }
        }
        return null;
    }

    public void terminateAllCalls() {
        for (Call call : calls) {
            call.terminate();
        }
    }

    public void pauseAllCalls() {
        for (Call call : calls) {
            call.pause();
        }
    }

    /** Newest first. */
    public CallLog[] getCallLogs() {
        return callLogs.toArray(new CallLog[0]);
    }

    // The stand-in never merges calls into a conference.

    public boolean isInConference() {
        return false;
    }

    public int getConferenceSize() {
        return 0;
    }

    public void removeFromConference(Call call) {
    }

    public void leaveConference() {
    }

    public void terminateConference() {
    }

    // Media settings: kept, though no media flows

    public boolean isMicEnabled() {
        return micEnabled;
    }

    public void setMicEnabled(boolean enabled) {
        micEnabled = enabled;
    }

    public void setDeviceRotation(int rotation) {
        deviceRotation = rotation;
    }

    public void setMicGainDb(float gain) {
        micGainDb = gain;
    }

    /** The view video would be drawn in. */
    public void setNativeVideoWindowId(Object windowId) {
        nativeVideoWindowId = windowId;
    }

    // Video settings come from the "video" section of the config; no camera or display is driven.

    public boolean isVideoCaptureEnabled() {
        return config.getBool("video", "capture", false);
    }

    public boolean isVideoDisplayEnabled() {
        return config.getBool("video", "display", false);
    }

    /** No camera is opened: the only capture device is the static picture. */
    public String[] getVideoDevicesList() {
        return new String[] {STATIC_PICTURE};
    }

    public String getVideoDevice() {
        return videoDevice;
    }

    public int setVideoDevice(String device) {
        if (!java.util.Arrays.asList(getVideoDevicesList()).contains(device)) {
            return -1;
        }
        videoDevice = device;
        return 0;
    }

    public VideoActivationPolicy getVideoActivationPolicy() {
        return new VideoActivationPolicy(config.getBool("video", "automatically_initiate", false), config.getBool("video", "automatically_accept", false));
    }

    public String getVideoDisplayFilter() {
        return null;
    }

    public AudioDevice[] getAudioDevices() {
        return audioDevices.clone();
    }

    /** Stand-in only: a Bluetooth headset pairs with the phone; its device joins the audio devices. */
    public void connectBluetoothHeadset(String name) {
        AudioDevice[] devices = java.util.Arrays.copyOf(audioDevices, audioDevices.length + 1);
        devices[audioDevices.length] = new AudioDevice(name, AudioDevice.Type.Bluetooth, AudioDevice.Capabilities.CapabilityAll);
        audioDevices = devices;
    }

    public AudioDevice getOutputAudioDevice() {
        return outputAudioDevice;
    }

    public void setOutputAudioDevice(AudioDevice device) {
        outputAudioDevice = device;
    }

    public AudioDevice getInputAudioDevice() {
        return inputAudioDevice;
    }

    public void setInputAudioDevice(AudioDevice device) {
        inputAudioDevice = device;
    }

    public PayloadType[] getAudioPayloadTypes() {
        return audioPayloadTypes.clone();
    }

    public void setAudioPayloadTypes(PayloadType[] payloadTypes) {
        audioPayloadTypes = payloadTypes.clone();
    }

    PayloadType firstEnabledAudioPayloadType() {
        for (PayloadType payloadType : audioPayloadTypes) {
            if (payloadType != null && payloadType.enabled()) {
                return payloadType;
            }
        }
        return null;
    }

    /**
     * Always false here, while the SDK asks the device whether it has one.
     */
    public boolean hasBuiltinEchoCanceller() {
        return false;
    }

    /** The result is reported to the listeners on the next iteration. */
    public void startEchoCancellerCalibration() {
        calibrationPending = true;
    }

    /** There is no sound to stop. */
    public void stopDtmf() {
    }

    /** No logs are collected, so there is nothing to upload. */
    public void uploadLogCollection() {
    }
}
