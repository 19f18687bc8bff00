/*
 * Holds the logged-in user's session as one shared object of public fields, and runs the login
 * steps against the server API. The constructor stores the credentials and device details, then
 * startLogin hands off to LoginManager. handleAccessTokenResponse stores the OAuth tokens and
 * requests the subscriber. saveSubscriberInfo records the subscriber and requests the UI Config,
 * and applySubscriberDetails takes a device read result and reports success or failure to the
 * login screen. Most static methods read and write the static instance rather than the UserSession
 * passed to them, and the UI Config helpers gate features and codec order. logout clears caches
 * and stored values, then replaces the instance with a blank one.
 */
package app.callhistory;

import androidx.security.crypto.EncryptedSharedPreferences;
import app.activity.listeners.CallManager;
import app.answering.AnsweringRuleFragment;
import app.api.ApiClient;
import app.calllog.ContactFragment;
import app.colors.ContactRepository;
import app.calllog.VoicemailFragment;
import app.chat.tasks.ChatTaskRunner;
import app.logging.AppUtils;
import app.util.CallIdMapper;
import answering.TransactionHolder;
import app.viewmodel.SelectionViewModel;

import android.app.Activity;

import auth.AccessTokenCallback;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.MyApp;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment;
import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.login.LoginManager;
import com.lanralin.snapmobileandroid.objects.AvlTree;
import com.lanralin.snapmobileandroid.objects.ContactComparator;
import com.lanralin.snapmobileandroid.objects.ConversationSession;
import com.lanralin.snapmobileandroid.utilities.AppPrefsUtils;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneLauncherActivity;
import org.linphone.core.PayloadType;
import org.linphone.core.TransportType;

public final class UserSession {
    /**
     * The one session that static getters and most methods here use; the login constructor sets it
     * to itself and logout swaps in a blank object, so code holding an older reference keeps the
     * old values.
     */
    public static UserSession instance = new UserSession();
    public static final ArrayList<String> queueStatuses = new ArrayList<>(); //Queue statuses from UI Config
    /**
     * Fixed order used by reorderAudioCodecs: payload types with these MIME names come first in
     * this order, and only these names stay enabled there.
     */
    public static final String[] supportedCodecs = new String[]{"opus", "G722", "PCMU", "PCMA", "G729"};
    /**
     * Codec tokens from the UI Config, in configured order, as returned by getEnabledAudioCodecs;
     * it stays null until assigned, and rearrangeAudioCodecs dereferences it, so it has to be set
     * before that method runs.
     */
    public ArrayList<String> audioCodecs;
    /**
     * Zone ID taken from the subscriber record's time_zone; while it is null, getUtcOffsetString
     * uses the device's default zone.
     */
    public String timeZoneId;
    public String loginUsername = "";
    public String loginPassword = "";
    public String serverName = "";
    public String clientSecret = "";
    public String clientId = "";
    public String apiBaseUrl = "";
    public String firstName = "";
    public String lastName = "";
    public String subscriberUser = "";
    public String domain = "";
    public String aor = "";
    public String contactName = "";
    public String email = "";
    public String deviceId = "";
    public String statusMessage = "";
    public String dialPlan = "";
    public String appVersionName = "";
    public String statusText = "";
    public String password = "";
    public String displayName = "";
    public String sipIdentity = "";
    public String sipDomain = "";
    public TransportType transportType = TransportType.Tcp;
    public String authKey = "";
    public String apiVersion = "";
    public String message = "";
    public String mobilePostfix = "";
    public String tabletPostfix = "";
    public String onHoldToneMode = "";
    public String onHoldTone = "";
    public int sipPort = 5000;
    public int tunnelPort = -1;
    public String scope = "";
    public boolean purgeOldItems = false;
    public boolean useLimitQueries = true;
    public boolean nomadicEnabled = false;
    public final ArrayList feedbackList = new ArrayList<>();
    public ArrayList blockedList = new ArrayList<>();
    public long maxMessageSize = 20000000L;
    public String callerIdName = "";
    public String callerIdNumber = "";
    public int maxCallingTime = -1;
    public boolean refreshAnsweringRules = true;
    public boolean dataEdgeCallPlacementEnabled = false;
    public boolean allowOutboundSms = false;
    public boolean allowOutboundMms = false;
    public boolean includeCallerIdInSend = false;
    public boolean videoMode = false;
    public String siteCode = null;
    public String utcOffset = null;
    public String tunnelIp = null;
    /**
     * Set by applySubscriberDetails from the device's call processing rule: 2 when the rule
     * mentions SRTP, 1 when it mentions SoRTP, and left at 0 otherwise.
     */
    public int srtpMode = 0;

    //Maintain the list of supported MMS carriers
    public final ArrayList<String> mmsCarriers = new ArrayList<>(Arrays.asList(new String[]{"bandwidth", "inteliquent"}));
    public int refreshInterval = 1200;
    public String hostId = "";
    public String apiHostname = "";
    public String mlpSrvRecord = "";
    public String registrationServer = "";
    public String registrationPort = "";
    public boolean usingUiConfigServer = false;
    public boolean mobileCallbackEnabled = true;
    public String deviceName = "";
    public String portalSocketUrl = "";
    public String feedbackEmail = "";
    public String maxMmsSize = "";
    public boolean mmsEnabled = false;
    public boolean groupChatEnabled = false;
    public ArrayList<String> emergencyNumbers = new ArrayList<>();
    public boolean useGravatarProxy = false;
    public boolean gravatarEnabled = false;
    public String iframeName;
    public String iframeIcon;
    public String iframeUrl;
    public boolean confirmRequired = false;
    public boolean isResidential = false;
    public boolean smsEnabled = true;
    public boolean directoryHidden = false;
    public boolean contactsDisabled = false;
    public boolean hideSharedContacts = false;
    public boolean sharedContactsDisabled = false;
    public boolean limitedContacts = false;
    public boolean limitedContactTabs = false;
    public boolean restricted = false;
    public boolean restrictedMode = false;
    public boolean ccPlusEnabled = false;
    public boolean usesMeet = false;
    public boolean unusedFlagJ = false;
    public boolean unusedFlagU = false;
    public boolean unusedFlagW = false;
    public String unusedTextD = "";
    public int unusedIntQ = -1;
    public final ArrayList<String> unusedListM = new ArrayList<>();
    public final ArrayList<String> nativeDialNumbers = new ArrayList<>();
    //Calls that were ignored or are being followed by the call screens
    public final ArrayList<String> ignoredCallIds = new ArrayList<>();
    public final ArrayList unusedListL = new ArrayList<>();
    public final ArrayList trackedCalls = new ArrayList<>();
    public boolean answeredWithoutTelephony = false;
    public boolean incomingCallAnswered = false;
    public boolean acceptingCall = false;
    public boolean goToCall = false;
    public boolean callEnded = false;
    public boolean micEnabled = true;
    public int audioRoute = -1;

    /**
     * Blank session with every field at its declared default; logout installs one of these as the
     * instance.
     */
    public UserSession() {
    }

    /**
     * Starts a credential or token login: records a device ID and app version, saves the user, and
     * then begins the asynchronous token request through startLogin.
     */
    public UserSession(final String username, final String password, final String server, final String clientId, final String clientSecret,
                       final Activity theActivity, final boolean isTokenLogin, final boolean isNonInteractive) {
        // Assigned before anything else so that the static code reached from startLogin, which
        // reads instance rather than this, sees the new credentials.
        instance = this;
        final String server1 = server;
        try {
            String userName = username;

            this.loginUsername = userName;
            this.loginPassword = password;
            this.serverName = server1;
            if (server1 != null) {
                AppUtils.logDebugDetail("Server name", server1);
            }

            // Keeps the password in secure preferences as the last used one unless it is exactly
            // "1"; when the secure store cannot be opened (null), the save is skipped.
            if (!"1".equals(password)) {
                // Save the last used password.
                SharedPreferences preferences =
                        CallIdMapper.getSecurePreferences(theActivity);
                if (preferences != null) {
                    CallIdMapper.putSecureString(preferences, "last_used_password", password);
                }
            }

            // Uses the telephony device ID when there is one, and falls back to
            // Settings.Secure.ANDROID_ID both when that ID is null and when reading it throws, for
            // example a SecurityException when the phone-state permission is missing.
            try {
                TelephonyManager telephonyManager = (TelephonyManager) theActivity.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager.getDeviceId() != null) {
                    instance.deviceId = telephonyManager.getDeviceId();
                } else {
                    instance.deviceId = Settings.Secure.getString(theActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } catch (Exception exception) {
                instance.deviceId = Settings.Secure.getString(theActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            //Check version name
            instance.appVersionName = theActivity.getPackageManager().getPackageInfo(theActivity.getPackageName(), 0).versionName;
            //Check version code
            int versionCode = theActivity.getPackageManager().getPackageInfo(theActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Without the package's own version info the app ends the whole process with status -1
            // instead of going on with the login.
            AppUtils.logErrorDetail("User", "Error retrieving application version name and code.");
            e.printStackTrace();
            System.exit(-1);
        } catch (SecurityException e) {
            e.printStackTrace();
            // A security failure outside the device-ID lookup stops the login: a LoginActivity
            // caller is told it failed, and the return skips saving the user and starting the
            // token request.
            if (theActivity instanceof LoginActivity) {
                ((LoginActivity) theActivity).onLoginFailed(isTokenLogin, false);
            }
            return;
        }

        // Runs only after the device ID and version are set, so the saved user carries them;
        // startLogin comes last because it begins the asynchronous login steps.
        AppPrefsUtils.saveUser(theActivity);
        startLogin(password, clientId, clientSecret, theActivity, isTokenLogin, isNonInteractive);
    }

    /**
     * Stores the UI Config value as a boolean through parseUiBoolString; does nothing when there
     * is no instance.
     */
    public static void setConfirmRequired(String value) {
        if (instance != null) {
            instance.confirmRequired = parseUiBoolString(value);
        }
    }

    public static String getServerName() {
        return (instance != null) ? instance.serverName : null;
    }

    public static String getMessage() {
        return (instance != null) ? instance.message : null;
    }

    public static String getAor() {
        return (instance != null) ? instance.aor : null;
    }

    /**
     * Builds a ServerContact for the logged-in user from the instance's names, with the subscriber
     * user as extension and the email, and sets showInApp from the chat UI Config flag.
     */
    public static ServerContact buildProfile(Context context) {
        ArrayList emails = new ArrayList<String>();
        String attributes = (instance != null) ? instance.email : null;
        // The email list always holds exactly one entry, which is null when there is no instance
        // and may be the empty default.
        emails.add(attributes);
        ServerContact serverContact = new ServerContact();
        String firstName = getFirstName();
        serverContact.setFirstName(firstName);
        String lastName = getLastName();
        serverContact.setLastName(lastName);
        String loggedInUserId = getSubscriberUser();
        serverContact.extension = loggedInUserId;
        serverContact.emails = emails;
        boolean chatEnabled = isChatEnabled(context);
        serverContact.showInApp = chatEnabled;
        return serverContact;
    }

    /**
     * Turns the subscriber's time-zone offset into a signed hour count followed by HOUR, with the
     * sign opposite to the zone's offset. For +05:30 the steps give an offset of 19800000 ms, the
     * text "+05:30", 330 total minutes, 50.0 hundredths of an hour and the result "-5.5 HOUR". For
     * -03:30 they give -210 minutes and "3.5 HOUR".
     */
    public static String getUtcOffsetString() {
        String timeZone = instance.timeZoneId;
        TimeZone tz;
        // A zone ID that Java does not recognize makes TimeZone.getTimeZone return GMT, so an
        // unknown time_zone yields a zero offset rather than an error.
        if (timeZone == null) {
            //Fall back to the default time zone
            tz = TimeZone.getDefault();
        } else {
            tz = TimeZone.getTimeZone(timeZone);
        }
        Calendar mCalendar = java.util.Calendar.getInstance(tz);
        // The offset is taken at the current instant, so daylight saving time changes the result
        // during the year.
        int offset = tz.getOffset(mCalendar.getTimeInMillis());
        String sign = (offset >= 0) ? "+" : "-";
        String result = sign + String.format(Locale.getDefault(), "%02d:%02d", Math.abs(offset / 3600000), Math.abs((offset / 60000)
                % 60));
        String[] split = result.split(":");
        int numOfHours = Integer.parseInt(split[0]);
        int numOfMinutes = Integer.parseInt(split[1]);
        // Integer.parseInt reads the signed hour text ("-03" gives -3), and the minutes take the
        // sign of the offset, so totalMinutes is the full signed offset, e.g. -180 - 30 = -210.
        int totalMinutes = (60 * numOfHours) + (offset < 0 ? -numOfMinutes : numOfMinutes);
        int absTotalMinutes = Math.abs(totalMinutes);
        int hours = absTotalMinutes / 60;
        int minutes = numOfMinutes;
        // Minutes become hundredths of an hour: 30 gives 50.0, 15 gives 25.0 and 45 gives 75.0.
        double remainingMinutes = (minutes * 100) / 60.0;
        Log.d("User", "utcOffsetToHours: RemainingMinutes: " + remainingMinutes + " Hours: " + numOfHours + " Minutes: " + numOfMinutes
                + " Total minutes: " + totalMinutes + " Absolute total minutes: " + absTotalMinutes + " Absolute hours: " + hours);

        //Include the full shift amount.
        sign = (totalMinutes < 0) ? "" : "-";
        // Just above, a non-negative offset gets a leading minus and a negative one gets no sign,
        // which makes the written number the shift from local time back to UTC, e.g. -5.5 for
        // +05:30 and 3.5 for -03:30.
        String postFix = "HOUR";
        // Whole-hour zones skip the fraction and return, for example, "-1 HOUR" for +01:00.
        if (remainingMinutes != 0.0) {
            //Write the fraction of an hour without trailing zeros
            String fraction = String.valueOf(remainingMinutes);
            int fractionDigits;
            try {
                fraction = fraction.trim();
                if (fraction.endsWith(".0")) {
                    fraction = fraction.substring(0, fraction.length() - 2);
                }
                // Trailing zeros are cut after the ".0" is dropped, so 50 becomes 5 and is written
                // as ".5", while 25 and 75 have no trailing zero and stay two digits.
                int lastIndex = fraction.length() - 1;
                for (int i = fraction.length() - 1; i >= 0; i--) {
                    if (fraction.charAt(i) != '0') {
                        lastIndex = i;
                        break;
                    }
                }
                fractionDigits = Integer.parseInt(fraction.substring(0, lastIndex + 1));
            } catch (NumberFormatException e) {
                fractionDigits = Integer.parseInt(fraction);
            }
            // hours is the absolute hour count, so the sign of the result comes only from the sign
            // string chosen above.
            return String.format(Locale.getDefault(), "%s%d%s " + postFix, sign, hours, "." + fractionDigits);
        }
        // Called with no fraction, so for +01:00 the result is the hour count with no decimal
        // point.
        return String.format(Locale.getDefault(), "%s%d " + postFix, sign, hours);
    }

    /**
     * Checks the string to see if some form of TRUE is indicated.
     * Accepted TRUE values are: yes, y, true, t, on, 1
     */
    public static boolean parseUiBoolString(String stringToParse) {
        // Matching ignores case, so "YES", "True" and "On" count as true; null, empty text and
        // every other value, including "0" and "no", give false.
        return stringToParse != null && !stringToParse.equals("")
                && (stringToParse.equalsIgnoreCase("yes")
                || stringToParse.equalsIgnoreCase("y")
                || stringToParse.equalsIgnoreCase("true")
                || stringToParse.equalsIgnoreCase("t")
                || stringToParse.equalsIgnoreCase("on")
                || stringToParse.equalsIgnoreCase("1"));
    }

    /**
     * Reorders and enables the core's audio payload types according to the UI Config list in
     * audioCodecs, then gives the new array back to the core.
     */
    public static void rearrangeAudioCodecs() {
        //Get payload types in the array
        PayloadType[] payloadTypes = CallManager.getInstance().core.getAudioPayloadTypes();
        // Builds a debug line with the configured tokens and the core's current MIME types before
        // the array is changed below.
        String payloadArrayString = "UIConfig codecs: " + instance.audioCodecs.toString() + ", Array: ";
        for (PayloadType payloadType : payloadTypes) {
            payloadArrayString += payloadType.getMimeType() + ", ";
        }

        AppUtils.logDebugDetail("rearrangeArrayUIConfig", payloadArrayString);
        //Rearrange codecs according to UI Config
        PayloadType[] newPayloads = new PayloadType[payloadTypes.length];
        //Process UI Config codecs first
        int matched = 0;
        // The outer loop follows the configured order, so each token takes every still-unclaimed
        // payload it matches, in the core's order. Claimed slots are set to null so that a payload
        // matched by an earlier token is never copied twice. Example: tokens [G722, opus] over
        // [PCMU, opus, G722] yield G722 and then opus.
        for (int i = 0; i < instance.audioCodecs.size(); i++) {

            for (int j = 0; j < payloadTypes.length; j++) {
                boolean codecMatch = false;
                if (payloadTypes[j] == null) {
                    continue;
                }
                codecMatch = matchesCodec((String) instance.audioCodecs.get(i), payloadTypes[j]);
                if (codecMatch) {
                    newPayloads[matched++] = payloadTypes[j];
                    payloadTypes[j] = null;
                }
            }

        }
        //Process the remaining codecs
        int index = matched;
        // Unclaimed payloads keep their relative order after the configured ones; together the two
        // passes copy each non-null payload exactly once, so every slot of newPayloads is filled.
        for (int j = 0; j < payloadTypes.length; j++) {
            if (payloadTypes[j] != null) {
                newPayloads[index] = payloadTypes[j];
                index++;
            }
        }
        //Enable the codecs from the new list
        boolean enable;
        // A payload is enabled only if some configured token matches it by the same rule as
        // matchesCodec, and the rest are disabled, so in the example above PCMU ends up last and
        // disabled.
        for (PayloadType p : newPayloads) {

            enable = false;
            for (String codec : instance.audioCodecs) {
                if (codec.contains(":")) {
                    if (codec.toLowerCase().contains(p.getMimeType().toLowerCase())
                            && (codec.toLowerCase().contains(Integer.toString(p.getClockRate()).toLowerCase())
                            || codec.substring(codec.indexOf(":") + 1).contains(Integer.toString(p.getChannels())))) {
                        enable = true;
                        AppUtils.logDebugDetail("Allowed audio codec", "Name: " + p.getMimeType() + ", Clock rate: " + p.getClockRate()
                                + ", Channels: " + p.getChannels());
                        break;
                    }
                } else if (codec.toLowerCase().contains(p.getMimeType().toLowerCase())) {
                    enable = true;
                    AppUtils.logDebugDetail("Allowed audio codec", "Name: " + p.getMimeType() + ", Clock rate: " + p.getClockRate() + ", " +
                            "Channels: " + p.getChannels());
                    break;
                }
            }
            p.enable(enable);
        }
        // Writing the array back applies both the new order and the enable flags to the core.
        CallManager.getInstance().core.setAudioPayloadTypes(newPayloads);
    }

    /**
     * Arranges codecs in a particular order
     */
    public static void reorderAudioCodecs() {
        //Get payload types in the array
        PayloadType[] payloadTypes = CallManager.getInstance().core.getAudioPayloadTypes();
        //Rearrange codecs according to pre-determined order
        PayloadType[] newPayloads = new PayloadType[payloadTypes.length];

        // The same two-pass reorder as rearrangeAudioCodecs, but keyed on exact, case-insensitive
        // MIME names from supportedCodecs; for core types [PCMA, speex, opus, PCMU] the result is
        // opus, PCMU, PCMA, speex.
        int matched = 0;
        for (int i = 0; i < supportedCodecs.length; i++) {
            for (int j = 0; j < payloadTypes.length; j++) {
                if (payloadTypes[j] != null) {

                    if (payloadTypes[j].getMimeType().equalsIgnoreCase(supportedCodecs[i])) {
                        newPayloads[matched++] = payloadTypes[j];
                        payloadTypes[j] = null;
                    }
                }
            }
        }

        //Process the remaining codecs
        int index = matched;
        for (int j = 0; j < payloadTypes.length; j++) {
            if (payloadTypes[j] != null) {
                newPayloads[index] = payloadTypes[j];
                index++;
            }
        }

        //Enable the codecs from the new list
        for (int i = 0; i < newPayloads.length; i++) {
            // A payload stays enabled only when its MIME name equals one of the five supported
            // names, so speex in the example is disabled, while every clock rate of a supported
            // name stays enabled.
            boolean enable = false;
            for (String supportedCodec : supportedCodecs) {
                if (newPayloads[i].getMimeType().equalsIgnoreCase(supportedCodec)) {
                    enable = true;
                    AppUtils.logDebugDetail("Allowed audio codec", "Name: " + newPayloads[i].getMimeType() + ", Clock rate: " + newPayloads[i].getClockRate() + ", " +
                            "Channels: " + newPayloads[i].getChannels());
                    break;
                }
            }
            newPayloads[i].enable(enable);
        }
        CallManager.getInstance().core.setAudioPayloadTypes(newPayloads);
    }

    /**
     * Reads MOBILE_ENABLED_CODEC_LIST_AUDIO and keeps the tokens the core can play, in configured
     * order and spelled as configured; it returns null when the option is missing or anything
     * throws, and an empty list when no token matches.
     */
    public static ArrayList<String> getEnabledAudioCodecs(Context context) {
        try {
            //Fetch codecs that are included in the UI Config
            String codecList = getUiConfigString(context, "MOBILE_ENABLED_CODEC_LIST_AUDIO", null);
            if (codecList != null) {
                AppUtils.logDebugDetail("Audio codecs UIConfig", codecList);
            }

            if (codecList == null) {
                return null;
            }

            //Allowed codecs for audio that contain codecs from "codecList"
            ArrayList<String> allowedCodecs = new ArrayList<>();
            // A comma anywhere makes comma the only delimiter, otherwise spaces separate tokens:
            // "opus,G722" splits on commas, "opus G722" on spaces, and "opus, G722" on commas with
            // the space trimmed away.
            String delimiter = !codecList.contains(",") ? " " : ",";

            StringTokenizer tokenizer = new StringTokenizer(codecList, delimiter);
            String token;
            while (tokenizer.hasMoreTokens()) {
                token = tokenizer.nextToken().trim();
                // Blank tokens and the literal text "null" are dropped.
                if (!token.equals("") && !token.equalsIgnoreCase("null")) {
                    // The payload list is fetched again for each token; a null list skips that
                    // token instead of failing.
                    PayloadType[] payloadTypes = CallManager.getInstance().core.getAudioPayloadTypes();
                    if (payloadTypes == null) {
                        continue;
                    }

                    // A token is added once even if several payloads match it, and tokens for
                    // codecs the core lacks, such as G729 on a core without it, are left out.
                    for (PayloadType p : payloadTypes) {
                        if (matchesCodec(token, p)) {
                            allowedCodecs.add(token);
                            break;
                        }
                    }
                }
            }
            return allowedCodecs;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Substring matching on lower-cased text. A token with a colon needs the MIME name, and then
     * either the clock rate anywhere in it or the channel count after the colon, so "opus:48000"
     * matches opus at 48000 Hz and "opus:2" matches two-channel opus. A token without a colon only
     * needs to contain the MIME name, so "opus" matches every opus entry.
     */
    public static boolean matchesCodec(String token, PayloadType p) {
        if (token.contains(":")) {
            return token.toLowerCase().contains(p.getMimeType().toLowerCase())
                    && (token.toLowerCase().contains(Integer.toString(p.getClockRate()).toLowerCase())
                    || token.substring(token.indexOf(":") + 1).contains(Integer.toString(p.getChannels())));
        } else if (token.toLowerCase().contains(p.getMimeType().toLowerCase())) {
            return true;
        }
        return false;
    }

    /**
     * Loads call queue statuses from the UI Config.
     */
    public static void loadQueueStatusStrings(Context context) {

        // Cleared first so that repeated loads replace the list instead of adding to it; the list
        // is static, and logout does not clear it.
        queueStatuses.clear();

        // All eight slots are read before any is added, and missing slots are skipped, so
        // positions close up: with only slots 1 and 3 set, the list has two items.
        String status1 = getUiConfigString(context, "PORTAL_CALL_QUEUE_STATUS_CUSTOM_1", null);
        String status2 = getUiConfigString(context, "PORTAL_CALL_QUEUE_STATUS_CUSTOM_2", null);
        String status3 = getUiConfigString(context, "PORTAL_CALL_QUEUE_STATUS_CUSTOM_3", null);
        String status4 = getUiConfigString(context, "PORTAL_CALL_QUEUE_STATUS_CUSTOM_4", null);
        String status5 = getUiConfigString(context, "PORTAL_CALL_QUEUE_STATUS_CUSTOM_5", null);
        String status6 = getUiConfigString(context, "PORTAL_CALL_QUEUE_STATUS_CUSTOM_6", null);
        String status7 = getUiConfigString(context, "PORTAL_CALL_QUEUE_STATUS_CUSTOM_7", null);
        String status8 = getUiConfigString(context, "PORTAL_CALL_QUEUE_STATUS_CUSTOM_8", null);

        if (status1 != null) {
            queueStatuses.add(status1);
        }
        if (status2 != null) {
            queueStatuses.add(status2);
        }
        if (status3 != null) {
            queueStatuses.add(status3);
        }
        if (status4 != null) {
            queueStatuses.add(status4);
        }
        if (status5 != null) {
            queueStatuses.add(status5);
        }
        if (status6 != null) {
            queueStatuses.add(status6);
        }
        if (status7 != null) {
            queueStatuses.add(status7);
        }
        if (status8 != null) {
            queueStatuses.add(status8);
        }
    }

    //The parameter is a server response containing a "server" object with the OAuth client credentials
    public static void saveOAuthCredentials(JSONObject serverResponseObject) {
        // Any JSON failure, including a missing "server" object, is printed and ignored, which
        // leaves the credentials saved earlier untouched.
        try {
            JSONObject server = serverResponseObject.getJSONObject("server");

            // Each value is optional in the response, but the preferences are written only when
            // both are present, so a response with only one of them changes nothing.
            String clientId = (server.has("client_id")) ? server.getString("client_id") : null;

            String clientSecret = (server.has("client_secret")) ? server.getString("client_secret") : null;

            //Save OAuth credentials as Shared Preferences
            SharedPreferences sharedPrefs =
                    MyApp.instance.getApplicationContext().getSharedPreferences(MyApp.instance.getApplicationContext().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            if (sharedPrefs != null) {
                if (clientId != null && clientSecret != null) {
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString(MyApp.instance.getApplicationContext().getString(R.string.client_id), clientId);
                    editor.putString(MyApp.instance.getApplicationContext().getString(R.string.client_secret), clientSecret);
                    editor.apply();
                    AppUtils.logDebugDetail("User", "SharedPrefs -- ID: " + clientId);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Determine whether or not to display the "Voicemail" tab.
     */
    public static boolean shouldShowVoicemail(Context context) {
        // The tab is shown when the option is missing or the UI Config cannot be read.
        return getUiConfigBoolean(context, "MOBILE_ANDROID_SHOW_VOICEMAIL", true);
    }

    /**
     * Requests an OAuth2 access token with the login credentials.
     */
    public static void requestAccessToken(Context context, UserSession user, boolean isNonInteractive) {
        // apiBaseUrl is joined to the token path without a separator, so it is expected to end
        // with a slash.
        String tokenUrl = instance.apiBaseUrl + "oauth2/token/";
        // The request values come from instance, not from the user argument, which only goes to
        // the response callback.
        ResponseCallback responseCallback = new ResponseCallback(user, context, isNonInteractive, 0);
        VolleyErrorCallback errorCallback = new VolleyErrorCallback(isNonInteractive, 0);
        DeviceRegistrationCallback registrationCallback = new DeviceRegistrationCallback(0);
        LoginManager loginManager = LoginManager.INSTANCE;
        // OAuth2 password grant: the client credentials plus the login username and password.
        HashMap<String, String> map = new HashMap<>();
        map.put("client_id", instance.clientId);
        map.put("client_secret", instance.clientSecret);
        map.put("grant_type", "password");
        map.put("username", instance.loginUsername);
        map.put("password", instance.loginPassword);
        // Only the parameter names are logged, so the values, including the password, do not
        // appear in the log.
        AppUtils.logDebugDetail("User", "Access token task parameters: " + map.keySet());
        VolleyUtility.sendRequest(context, tokenUrl, map, responseCallback, errorCallback, registrationCallback);
    }

    /**
     * Reads the user's device and saves the login credentials.
     */
    public static void readDeviceAndSaveCredentials(Context context, UserSession user, boolean isNonInteractive) {
        // A ChatTaskRunner built with 12 is queued on LinphoneActivity.executor; submit returns at
        // once, so the device request below is sent without waiting for it.
        LinphoneActivity.executor.submit(new ChatTaskRunner(user, 12, context));
        String serverUrl = instance.apiBaseUrl;
        ResponseCallback responseCallback = new ResponseCallback(user, context, isNonInteractive, 5);
        ContactRepository errorCallback = new ContactRepository(user, context, 4);
        DeviceRegistrationCallback registrationCallback = new DeviceRegistrationCallback(4);
        // LoginActivity.instance may be null, in which case isTablet reports a phone and the
        // mobile postfix is used.
        boolean tablet = isTablet(LoginActivity.instance);
        LoginManager loginManager = LoginManager.INSTANCE;
        HashMap<String, String> map = new HashMap<>();
        String postfix;
        // Postfix rule: mobilePostfix or "m" on phones, and tabletPostfix or "t" on tablets, so
        // subscriber 1001 in domain acme on a tablet with no configured postfix reads device
        // sip:1001t@acme.
        if (instance.mobilePostfix.equals("")) {
            postfix = "m";
        } else {
            postfix = instance.mobilePostfix;
        }
        if (tablet) {
            postfix = instance.tabletPostfix.equals("") ? "t" : instance.tabletPostfix;
        }
        AppUtils.logDebugDetail("Postfix letter", postfix);
        map.put("object", "device");
        map.put("action", "read");
        map.put("domain", instance.domain);
        map.put("user", getSubscriberUser());
        map.put("device", "sip:" + getSubscriberUser() + postfix + "@" + instance.domain);
        map.put("format", "json");
        map.put("fields", "expires,aor,authentication_key,subscriber_name");
        map.put("noNDP", "yes");
        VolleyUtility.sendRequest(context, serverUrl, map, responseCallback, errorCallback, registrationCallback);

        //Save credentials after starting the device read
        if (getUiConfigBoolean(context, "MOBILE_ANDROID_ENABLED", true)) {
            // Saved only when MOBILE_ANDROID_ENABLED is true or missing. The server name and
            // username go to the "LanraLinApp" file, the username also goes to the main preference
            // file, and the password goes only to the encrypted store, which is skipped when that
            // store cannot be opened.
            SharedPreferences credentialsPrefs = context.getSharedPreferences("LanraLinApp", Context.MODE_PRIVATE);
            SharedPreferences userPrefs =
                    context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = credentialsPrefs.edit();
            editor.putString("servername", instance.serverName);
            editor.putString("username", instance.loginUsername);
            editor.apply();
            userPrefs.edit().putString("username", instance.loginUsername).apply();
            EncryptedSharedPreferences securePrefs = CallIdMapper.getSecurePreferences(context);
            if (securePrefs != null) {
                CallIdMapper.putSecureString(securePrefs, "password", instance.loginPassword);
            }
        }
    }

    /**
     * Creates a device for the user with a random authentication key.
     */
    public static void createDevice(UserSession user, Context context) {
        // Creates the device record instead of reading it, and fills the session's SIP identity,
        // domain, display name and key from the same values it sends, so they match the new device
        // without another read.
        String serverUrl = instance.apiBaseUrl;
        DeviceRegistrationCallback responseCallback = new DeviceRegistrationCallback(5);
        DeviceRegistrationCallback errorCallback = new DeviceRegistrationCallback(6);
        DeviceRegistrationCallback finishCallback = new DeviceRegistrationCallback(7);
        boolean tablet = isTablet(LoginActivity.instance);
        LoginManager loginManager = LoginManager.INSTANCE;
        HashMap<String, String> map = new HashMap<>();
        // SecureRandom picks each of the 10 characters from the 62 letters and digits, which gives
        // 62^10 possible keys.
        Random random = new SecureRandom();
        StringBuilder keyBuilder = new StringBuilder(10);
        for (int i = 0; i < 10; i++) {
            keyBuilder.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(random.nextInt(62)));
        }
        String authenticationKey = keyBuilder.toString();
        String postfix;
        if (instance.mobilePostfix.equals("")) {
            postfix = "m";
        } else {
            postfix = instance.mobilePostfix;
        }
        if (tablet) {
            if (instance.tabletPostfix.equals("")) {
                postfix = "t";
            } else {
                postfix = instance.tabletPostfix;
            }
        }
        AppUtils.logDebugDetail("Postfix letter", postfix);
        // Registration expiry from ANDROID_SIP_EXPIRY_TIME, sent as text; it is "30" when the
        // option is missing.
        String expires = getUiConfigString(context, "ANDROID_SIP_EXPIRY_TIME", "30");
        map.put("object", "device");
        map.put("action", "create");
        map.put("format", "json");
        map.put("authentication_key", authenticationKey);
        map.put("domain", instance.domain);
        map.put("user", getSubscriberUser());
        map.put("expires", expires);
        map.put("device", "sip:" + getSubscriberUser() + postfix + "@" + instance.domain);
        // The display name is the first and last name joined by one space, so empty names leave a
        // lone space.
        instance.displayName = instance.firstName + " " + instance.lastName;
        if (tablet) {
            // sipIdentity repeats the postfix choice above, so it equals the user part of the
            // device address, for example 1001t.
            instance.sipIdentity = getSubscriberUser() + (!instance.tabletPostfix.equals("") ? instance.tabletPostfix : "t");
        } else {
            instance.sipIdentity = getSubscriberUser() + (!instance.mobilePostfix.equals("") ? instance.mobilePostfix : "m");
        }
        instance.sipDomain = instance.domain;
        instance.authKey = authenticationKey;
        VolleyUtility.sendRequest(context, serverUrl, map, responseCallback, errorCallback, finishCallback);
    }

    /**
     * Log the access token error for the initial request.
     */
    public static void logInitialAccessTokenError(UserSession user, VolleyError error) {
        String cat = "User";
        String message;
        NetworkResponse response = error.networkResponse;
        // Without a network response only "null" is logged, because there are no headers to
        // report.
        if (response != null) {
            Map headers = response.headers;
            message = "\n\nHeaders: " + (headers != null ? headers.toString() : "null") + ", message: " + error.getMessage();
        } else {
            message = "\n\nnull";
        }
        AppUtils.logDebugDetail(cat, "Initial access token volley error is " + message);
    }

    /**
     * Handle the result of the token request.
     * If a token was successfully returned from the server, get the current logged-in subscriber.
     * Otherwise, the login fails.
     */
    public static void handleAccessTokenResponse(UserSession user, Context context, String resultToCheck, boolean isRefresh, boolean isNonInteractive) {
        // A null result means there was no token response: the login screen, if active, reports
        // failure, and nothing else happens.
        if (resultToCheck == null) {
            try {
                AppUtils.logDebugDetail("GetAccessTokenTask", "Return value is NULL");
                if (LoginActivity.isActive()) {
                    LoginActivity.instance.onLoginFailed(isRefresh, isNonInteractive);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Stays null if the text is not a JSON object; the getString calls further down then
            // throw, and that catch reports the failure.
            JSONObject tokenResultObject = null;
            try {
                //Try handling the string as an object
                tokenResultObject = new JSONObject(resultToCheck);
                // && binds more tightly than ||, so MFA is required when either "mfa" or "scope"
                // equals "mfa_required"; the prompt receives the whole response, and the method
                // returns without storing any tokens.
                if (tokenResultObject.has("mfa") && tokenResultObject.getString("mfa").equals("mfa_required")
                        || tokenResultObject.has("scope") && tokenResultObject.getString("scope").equals("mfa_required")) {
                    try {
                        if (LoginActivity.isActive()) {
                            LoginActivity.instance.showMfaPrompt(tokenResultObject);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both tokens are required, and a missing one throws into the failure path.
            try {
                String aToken = tokenResultObject.getString("access_token");
                String rToken = tokenResultObject.getString("refresh_token");
                //Check for the legacy token
                if (tokenResultObject.has("legacy") && tokenResultObject.getBoolean("legacy")) {
                    aToken = tokenResultObject.getString("access_token");
                    rToken = tokenResultObject.getString("refresh_token");
                } else if (!tokenResultObject.has("scope") || "".equals(tokenResultObject.get("scope"))) {
                    // A non-legacy response needs a non-empty scope; without one the login fails
                    // through this exception even though both tokens were present.
                    throw new Exception("legacyLoginError");
                }

                // The tokens are written in two separate edits, each applied asynchronously, and
                // are skipped entirely if the encrypted store is unavailable; ApiClient still
                // receives them below for this run.
                EncryptedSharedPreferences secureSettings = CallIdMapper.getSecurePreferences(context);
                if (secureSettings != null) {
                    SharedPreferences.Editor editor = (SharedPreferences.Editor) secureSettings.edit();
                    editor.putString("accesstoken", aToken);
                    editor.apply();
                    editor = (SharedPreferences.Editor) secureSettings.edit();
                    editor.putString("refreshtoken", rToken);
                    editor.apply();
                }

                // The static ApiClient fields hold the tokens for the rest of the session, apart
                // from whatever the encrypted store kept.
                ApiClient.accessToken = aToken;
                ApiClient.refreshToken = rToken;
                // Next step: the subscriber request, with callbacks built with 1, and the response
                // and error callbacks receive isRefresh here.
                LoginManager.fetchSubscriber(
                        context, instance.apiBaseUrl,
                        new ResponseCallback(user, context, isRefresh, 1),
                        new VolleyErrorCallback(isRefresh, 1),
                        new DeviceRegistrationCallback(1)
                );
            } catch (Exception ex) {
                // Missing tokens, an empty scope and a response that was not JSON all end here and
                // report failure with the same flags as the null case.
                ex.printStackTrace();

                try {
                    if (LoginActivity.isActive()) {
                        LoginActivity.instance.onLoginFailed(isRefresh, isNonInteractive);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Saves the subscriber information that's returned after login.
     * Also fetches the domain UI Config.
     */
    public static void saveSubscriberInfo(Context context, UserSession user, String resultToCheck, boolean isNonInteractive) {
        AppUtils.logDebugDetail("User", "saveSubscriberInfo: " + resultToCheck);
        try {
            // Only the first element of the array is used; an empty array throws and ends the
            // method.
            JSONArray userresults = new JSONArray(resultToCheck);
            JSONObject currentuserresult = userresults.getJSONObject(0);
            String subscriberProfile = currentuserresult.getString("user");
            instance.subscriberUser = subscriberProfile;
            String subscriberDomain = currentuserresult.getString("domain");
            instance.domain = subscriberDomain;
            // aor is the user and domain joined by @, so 1001 and acme give 1001@acme; the
            // repeated reads of user and domain below use the same keys and store the same values.
            String idAor = instance.subscriberUser + "@" + instance.domain;
            instance.aor = idAor;
            String role = currentuserresult.getString("scope");
            instance.scope = role;
            String subscriberUser = currentuserresult.getString("user");
            instance.subscriberUser = subscriberUser;
            String theDomain = currentuserresult.getString("domain");
            instance.domain = theDomain;

            // message is reset to empty when it is absent, so a previous value does not linger,
            // while email keeps whatever it held before when absent.
            if (currentuserresult.has("message")) {
                instance.message = currentuserresult.getString("message");
            } else {
                instance.message = "";
            }

            // first_name, last_name and dial_plan are required. A missing one throws, and the
            // catch below only prints it, so the UI Config request is not sent and no failure is
            // reported.
            instance.firstName = currentuserresult.getString("first_name");
            instance.lastName = currentuserresult.getString("last_name");
            if (currentuserresult.has("email")) {
                instance.email = currentuserresult.getString("email");
            }

            instance.dialPlan = currentuserresult.getString("dial_plan");
            // vmail_greeting is required and parsed as an integer: "3" gives 3, while empty or
            // non-numeric text gives 0.
            if (!currentuserresult.getString("vmail_greeting").equals("")) {
                try {
                    ApiClient.vmailGreeting = Integer.parseInt(currentuserresult.getString("vmail_greeting"));
                } catch (Exception numberException) {
                    numberException.printStackTrace();
                    //Set to 0 if the current value is something unexpected.
                    ApiClient.vmailGreeting = 0;
                }

            } else {
                ApiClient.vmailGreeting = 0;
            }
            // Without time_zone the earlier value stays, and getUtcOffsetString uses the default
            // zone if it was never set.
            if (currentuserresult.has("time_zone")) {
                instance.timeZoneId = currentuserresult.getString("time_zone");
            }
            //Call uiconfig to continue workflow.
            user.fetchUiConfig(context, isNonInteractive);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the subscriber information returned from a /read/ device request.
     */
    public static void applySubscriberDetails(UserSession user, final JSONArray subInfoArray, boolean isNonInteractive) {

        try {
            // An empty array skips every field update and goes straight to reporting success.
            if (subInfoArray.length() > 0) {
                JSONObject subinfo = subInfoArray.getJSONObject(0);
                try {
                    String subName;
                    // Display name order of preference: sub_fullname, then subscriber_name, and
                    // otherwise empty.
                    if (subinfo.has("sub_fullname")) {
                        subName = subinfo.getString("sub_fullname");
                        instance.displayName = subName;
                    } else if (subinfo.has("subscriber_name")) {
                        subName = subinfo.getString("subscriber_name");
                        instance.displayName = subName;
                    } else {
                        instance.displayName = "";
                    }

                    // The aor has its "sip:" prefix removed and is split at "@", so
                    // "sip:1001m@acme" gives sipDomain acme. An aor without "@" makes aor[1] throw
                    // outside the JSONException catch, which fails the login.
                    String subscriberAor = subinfo.getString("aor");
                    subscriberAor = subscriberAor.replace("sip:", "");
                    String[] aor = subscriberAor.split("@");

                    // sipIdentity is built from aor_user plus the same postfix rule used for the
                    // device address.
                    if (isTablet(LoginActivity.instance)) {
                        instance.sipIdentity = subinfo.getString("aor_user")
                                + (instance.tabletPostfix.equals("") ? "t" : instance.tabletPostfix);
                    } else {
                        instance.sipIdentity = subinfo.getString("aor_user")
                                + (instance.mobilePostfix.equals("") ? "m" : instance.mobilePostfix);
                    }
                    AppUtils.logDebugDetail("Postfix", instance.sipIdentity);
                    instance.sipDomain = aor[1];
                    // The server's authentication key replaces any key generated locally by
                    // createDevice.
                    instance.authKey = subinfo.getString("authentication_key");
                    if (subinfo.has("call_processing_rule")) {
                        String callProcessingRule = subinfo.getString("call_processing_rule");
                        // Checked in this order: a rule containing SRTP or srtp sets 2; otherwise
                        // SoRTP, sortp or SORTP sets 1; any other rule, or no rule, leaves
                        // srtpMode as it was.
                        if (callProcessingRule.contains("SRTP") || callProcessingRule.contains("srtp")) {
                            instance.srtpMode = 2;
                        } else if (callProcessingRule.contains("SoRTP") || callProcessingRule.contains("sortp") || callProcessingRule.contains("SORTP")) {
                            instance.srtpMode = 1;
                        }
                    }

                    // expires is only validated. Non-digits are stripped, so "3600s" parses as
                    // 3600, while text with no digits leaves an empty string whose parse throws
                    // NumberFormatException.
                    if (subinfo.has("expires") && (!subinfo.getString("expires").equals("") && !subinfo.getString("expires").equalsIgnoreCase("null"))) {
                        String expiresStr = subinfo.getString("expires");
                        expiresStr = expiresStr.replaceAll("\\D", "");
                        // The parsed value is not stored; a malformed value fails the login
                        Math.max(Integer.parseInt(expiresStr), 30);
                    } else {
                        AppUtils.logDebugDetail("User", "Expires value for user device is null or unexpected, setting expires to default of 30");
                    }
                } catch (JSONException e) {
                    // A missing required key such as aor, aor_user or authentication_key is
                    // printed here, and the method still goes on to report success, keeping the
                    // fields that were set before it.
                    e.printStackTrace();
                }
            }

            try {
                // Success goes to the login screen when it is active; otherwise the launcher
                // activity, if it exists, opens the main activity.
                if (LoginActivity.isActive()) {
                    LoginActivity.instance.onLoginSucceeded(true);
                } else {
                    LinphoneLauncherActivity launcherActivity = LinphoneLauncherActivity.instance;
                    if (launcherActivity != null) {
                        launcherActivity.openMainActivity();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Exceptions other than JSONException, such as the expires parse or the aor split,
            // land here and report a failed login with isNonInteractive as the first argument.
            e.printStackTrace();

            try {
                if (LoginActivity.isActive()) {
                    LoginActivity.instance.onLoginFailed(isNonInteractive, false);
                }
            } catch (Exception internalException) {
                internalException.printStackTrace();
            }
        }
    }

    /**
     * True when the server's major API version is 41 or higher; "Version 41.2" gives 41.
     */
    public static boolean supportsApi41() {
        AppUtils.logDebugDetail("ApiVersionFortyOnePlus", String.valueOf((instance.getMajorApiVersion() >= 41)));
        return (instance != null) && (instance.getMajorApiVersion() >= 41);
    }

    public static boolean shouldShowVideoButton(Context context) {
        // True only when call center, contacts, voicemail, chat and call history are all off and
        // MOBILE_ANDROID_SHOW_VIDEO is false; with no UI Config, the defaults make it false.
        return !isCallCenterEnabled(context)
                && !shouldShowContacts(context)
                && !shouldShowVoicemail(context)
                && !isChatEnabled(context)
                && !shouldShowCallHistory(context)
                && !getUiConfigBoolean(context, "MOBILE_ANDROID_SHOW_VIDEO", true);
    }

    /**
     * Checks to see if the logged-in user can access the Call Center categories.
     */
    public static boolean isCallCenterEnabled(Context context) {
        //Check MOBILE_ANDROID_CALL_CENTER_ENABLED UIConfig value
        if (getUiConfigBoolean(context, "MOBILE_ANDROID_CALL_CENTER_ENABLED", false)) {
            // The UI Config switch has to be on first; then MOBILE_SHOW_CALL_CENTER_AGENT grants
            // access whatever the scope.
            AppUtils.logDebugDetail("User", "callCenterEnabled via UI config. User scope: " + instance.scope);
            //Check UIConfig for options to show Call Center section
            if (getUiConfigBoolean(context, "MOBILE_SHOW_CALL_CENTER_AGENT", false)) {
                return true;
            }

            //Check Call Center role/scope
            String role = instance.scope;
            // Otherwise access depends on the exact, case-sensitive scope saved by
            // saveSubscriberInfo.
            return (role.equals("Call Center Agent") || role.equals("Call Center Supervisor"));
        } else {
            AppUtils.logDebugDetail("User", "callCenterDisabled via UI config. User scope: " + instance.scope);
            return false;
        }
    }

    /**
     * Determines whether or not to show Call History.
     */
    public static boolean shouldShowCallHistory(Context context) {
        return getUiConfigBoolean(context, "MOBILE_ANDROID_SHOW_CALLHISTORY", true);
    }

    /**
     * Returns whether or not Chat and SMS is enabled for this device and user.
     */
    public static boolean isChatEnabled(Context context) {
        return getUiConfigBoolean(context, "MOBILE_ANDROID_CHAT_ENABLED", true);
    }

    /**
     * Parses the value of a UI Config parameter.
     * Returns TRUE if some form of TRUE is set, and the given default value
     * if the setting does not exist or the data cannot be retrieved.
     */
    public static boolean getUiConfigBoolean(Context context, String configOptionName, boolean defaultReturnValue) {

        // The UI Config array is read through CallIdMapper on every call, and when there is none
        // the default is returned.
        JSONArray configs = CallIdMapper.getUiConfig(context);
        if (configs == null) {
            return defaultReturnValue;
        }

        // Linear scan: the first entry whose config_name equals the option exactly, including
        // case, decides the answer even if later entries repeat the name.
        for (int i = 0; i < configs.length(); i++) {
            try {
                // An entry missing config_name throws a JSONException that is printed and skipped,
                // so one bad entry does not stop the scan; a matching entry without config_value
                // is skipped the same way and the scan goes on.
                if (((JSONObject) configs.get(i)).getString("config_name").contentEquals(configOptionName)) {
                    if (((JSONObject) configs.get(i)).getString("config_name").equals("MOBILE_ANDROID_ENABLED")) {
                        AppUtils.logDebugDetail("CheckBoolUIConfig", "found MOBILE_ANDROID_ENABLED::" + ((JSONObject) configs.get(i)).toString());
                    }
                    // The value goes through parseUiBoolString, so an entry that exists but holds
                    // no true word gives false, not the default.
                    return parseUiBoolString(((JSONObject) configs.get(i)).getString("config_value"));
                }
            } catch (JSONException jex) {
                jex.printStackTrace();
            }
        }

        return defaultReturnValue;
    }

    /**
     * Counts the device as a tablet when the screen diagonal is at least 7.8 inches; a null
     * activity counts as a phone.
     */
    public static boolean isTablet(LoginActivity loginActivity) {
        if (loginActivity == null) {
            return false;
        }

        Display display = loginActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Physical size is pixels divided by dots per inch on each axis: 1200 by 1920 pixels at
        // 240 dpi is 5 by 8 inches, a diagonal of about 9.4, so tablet; 1080 by 1920 at 420 dpi is
        // about 5.2 inches, so phone.
        float widthInInches = metrics.widthPixels / metrics.xdpi;
        float heightInInches = metrics.heightPixels / metrics.ydpi;
        double diagonalInInches = Math.sqrt(
                Math.pow(widthInInches, 2) + Math.pow(heightInInches, 2));

        return diagonalInInches >= 7.8;
    }

    /**
     * Returns UI Config option if available. Otherwise, returns the given default value.
     */
    public static String getUiConfigString(Context context, String configOptionName, String defaultReturnValue) {

        // Same lookup as getUiConfigBoolean, returning the raw config_value text of the first
        // exact match.
        JSONArray configs = CallIdMapper.getUiConfig(context);
        if (configs == null) {
            return defaultReturnValue;
        }

        for (int i = 0; i < configs.length(); i++) {
            try {
                if (((JSONObject) configs.get(i)).getString("config_name").contentEquals(configOptionName)) {

                    // PORTAL_LEGACY_WINDOW_BEHAVIOR only accepts force_reset, warn or silent,
                    // compared case-sensitively. Any other value, such as "WARN", comes back as
                    // force_reset, while a missing option still returns the caller's default.
                    final String NMS_REJOIN_SETTING = "PORTAL_LEGACY_WINDOW_BEHAVIOR";
                    if (NMS_REJOIN_SETTING.equals(configOptionName)) {
                        ArrayList legacyWindowBehaviorOpts = new ArrayList(3);
                        legacyWindowBehaviorOpts.add("force_reset");
                        legacyWindowBehaviorOpts.add("warn");
                        legacyWindowBehaviorOpts.add("silent");
                        String value = configs.getJSONObject(i).getString("config_value");
                        value = legacyWindowBehaviorOpts.contains(value) ? value : "force_reset"; //Default to Force-reset if the value isn't one of the documented
                        return value;
                    } else {
                        return configs.getJSONObject(i).getString("config_value");
                    }
                }
            } catch (JSONException jex) {
                jex.printStackTrace();
            }
        }

        return defaultReturnValue;
    }

    /**
     * Determine whether or not to display the "Contacts" tab.
     */
    public static boolean shouldShowContacts(Context context) {
        // The tab is shown when the option is missing or the UI Config cannot be read.
        return getUiConfigBoolean(context, "MOBILE_ANDROID_SHOW_CONTACTS", true);
    }

    public static void logout(Context context) {
        EncryptedSharedPreferences secureSettings = null;
        // The encrypted store is opened first; if that throws, secureSettings stays null and the
        // encrypted entries below are left alone until the second attempt at the end.
        try {
            secureSettings = CallIdMapper.getSecurePreferences(context);
            CallIdMapper.getString(secureSettings, context.getString(2131952907), null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        final SharedPreferences preferences =
                context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        // These values are read before clear() so they can be written back: the first-launch flag,
        // mobile number, API version, login type and the permission and dialog flags survive
        // logout, and everything else in the main preference file is removed.
        final String firstLaunchSettingValue = CallIdMapper.getString(preferences, context.getString(R.string.first_launch_suceeded), null);
        final String msisdnValue = CallIdMapper.getString(preferences, "mobile number", null);
        final int apiVersion = CallIdMapper.getInt(preferences, "API Version");
        final String loginType = CallIdMapper.getString(preferences, "login_type", null);
        final boolean contactImagesPermission = CallIdMapper.getBoolean(preferences, "Gravitar Permission", false);
        final boolean contactsPermission = CallIdMapper.getBoolean(preferences, "Phone Contacts Permission", false);
        final boolean contactsPermissionDialogShown = CallIdMapper.getBoolean(preferences, "contacts_perm_shown", false);
        final boolean mlpDialogShown = CallIdMapper.getBoolean(preferences, "accepted_mlp_dialog", false);
        SharedPreferences.Editor editor = preferences.edit();
        // With SharedPreferences.Editor, clear() takes effect before the puts of the same edit
        // whatever the call order, so the values restored below are kept.
        editor.clear();
        // Two encrypted entries are cleared here, one of them the last used password that the
        // constructor saved.
        if (secureSettings != null) {
            SharedPreferences.Editor sEditor = (SharedPreferences.Editor) secureSettings.edit();
            sEditor.putString(context.getString(2131952906), null);
            sEditor.putString("last_used_password", null);
            sEditor.apply();
            AppUtils.logDebugDetail("Host name reset", CallIdMapper.getString(secureSettings, context.getString(2131952906),
                    null));
        }
        //Store first launch setting
        editor.putString(context.getString(R.string.first_launch_suceeded), firstLaunchSettingValue);
        editor.putString("mobile number", msisdnValue);
        editor.putInt("API Version", apiVersion);
        editor.putString("login_type", loginType);
        editor.putBoolean("Gravitar Permission", contactImagesPermission);
        editor.putBoolean("Phone Contacts Permission", contactsPermission);
        editor.putBoolean("contacts_perm_shown", contactsPermissionDialogShown);
        editor.putBoolean("accepted_mlp_dialog", mlpDialogShown);
        editor.apply();

        // Session caches are reset in turn: call history, the voicemail screen's loading state and
        // indicators, the contact lists, transactions, answering rules, the directory lists and
        // the chat sessions.
        CallHistoryItem.reset();

        //Reset voicemail fragment
        VoicemailFragment vmInstance = VoicemailFragment.getInstance();
        if (vmInstance != null) {
            VoicemailFragment.isLoading = false;
            if (vmInstance.refreshLayout != null) {
                vmInstance.refreshLayout.setRefreshing(false);
            }
            if (vmInstance.emptyRefreshLayout != null) {
                vmInstance.emptyRefreshLayout.setRefreshing(false);
            }
            vmInstance.updateState(0, 1);
            vmInstance.updateState(1, 1);
            vmInstance.updateState(2, 1);

            if (vmInstance.voicemailList != null) {
                vmInstance.voicemailList.stopLoading();
            }
        }

        //Reset any contact lists
        ContactFragment contactFragmentInstance = ContactFragment.instance; // Can be null
        // The fragment is given the same list object as ServerContact.regularContacts, so the
        // clear() below empties the fragment's list as well.
        if (contactFragmentInstance != null && contactFragmentInstance.serverContacts != null) {
            ServerContact.regularContacts.sort(new ContactComparator(1, true));
            contactFragmentInstance.serverContacts = ServerContact.regularContacts;
        }

        ServerContact.regularContacts.clear();
        // The contact index and paging counters restart, so the next load begins at offset 0.
        ServerContact.regularIndex = new AvlTree();
        ServerContact.startOffset = 0;
        ServerContact.pageCount = 0;
        // allContacts is emptied in place when it exists and created otherwise, so it is never
        // left null.
        ArrayList allContacts = ContactCard.allContacts;
        if (allContacts != null) {
            allContacts.clear();
        } else {
            ContactCard.allContacts = new ArrayList<>();
        }

        TransactionHolder.getInstance(null);

        // Destroy AnsweringRulesFragment
        AnsweringRuleFragment answeringRuleFragment = AnsweringRuleFragment.instance;
        if (answeringRuleFragment != null) {
            answeringRuleFragment.onDestroy();
        }

        //Clear request lists
        DirectoryFilter.entries.clear();
        DirectoryFilter.history.clear();

        // Chat state is reset only while the chat fragment exists: conversations are cleared, and
        // postValue delivers an empty selection to its view model later on the main thread.
        ChatAndSMSFragment chatFragment = ChatAndSMSFragment.instance;
        if (chatFragment != null) {
            ConversationSession.sessions.clear();
            SelectionViewModel viewModel = chatFragment.viewModel;
            ArrayList itemHolder = new ArrayList<>();
            viewModel.selection.postValue(itemHolder);
            ChatAndSMSFragment.currentState = 1;
        }

        // The instance is replaced after the caches are cleared; from here on, static getters
        // return blank defaults instead of the old user's values.
        instance = new UserSession();

        //Delete the stored user information
        try {
            // The store is opened again and three more entries are set to null, each in its own
            // edit; any failure, including a null store, is printed and ignored.
            secureSettings = CallIdMapper.getSecurePreferences(context);
            SharedPreferences.Editor sEditor = (SharedPreferences.Editor) secureSettings.edit();
            sEditor.putString("user", null);
            sEditor.apply();

            sEditor = (SharedPreferences.Editor) secureSettings.edit();
            sEditor.putString("api_hostname", null);
            sEditor.apply();

            sEditor = (SharedPreferences.Editor) secureSettings.edit();
            sEditor.putString("access_token", null);
            sEditor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String getApiBaseUrl() {
        return (instance != null) ? instance.apiBaseUrl : null;
    }

    public static String getDomain() {
        return (instance != null) ? instance.domain : null;
    }

    public static String getSubscriberUser() {
        return (instance != null) ? instance.subscriberUser : null;
    }

    public static String getFirstName() {
        return (instance != null) ? instance.firstName : null;
    }

    /**
     * Generate the contact "initials" for usage in an avatar.
     */
    public static String getInitials(Context context) {
        // Takes the first letter of each non-empty name, first then last, or last then first when
        // MOBILE_REVERSE_NAME_DISPLAY_ORDER is true: Ada Lovelace gives "AL" or "LA", and two
        // empty names give an empty string.
        String initialsString = "";
        if (getUiConfigBoolean(context, "MOBILE_REVERSE_NAME_DISPLAY_ORDER", false)) {
            if (!"".equals(getLastName())) {
                initialsString += getLastName().substring(0, 1);
            }

            if (!"".equals(getFirstName())) {
                initialsString += getFirstName().substring(0, 1);
            }
        } else {
            if (!"".equals(getFirstName())) {
                initialsString += getFirstName().substring(0, 1);
            }

            if (!"".equals(getLastName())) {
                initialsString += getLastName().substring(0, 1);
            }
        }

        return initialsString;
    }

    public static String getLastName() {
        return (instance != null) ? instance.lastName : null;
    }

    public final int getMajorApiVersion() {
        // An empty version string counts as 0, which makes supportsApi41 false.
        if ("".equals(this.apiVersion)) {
            return 0;
        }

        // Takes the text after the first space up to the first dot: "Version 41.2" gives "41", and
        // with no space indexOf returns -1, so "41.2" also gives "41".
        String subResult = this.apiVersion.substring(this.apiVersion.indexOf(32) + 1, this.apiVersion.indexOf('.'));
        AppUtils.logDebugDetail("Major API Version", subResult);

        // Text without a dot makes the substring call throw, and a non-numeric part makes parseInt
        // throw; neither is caught here.
        return Integer.parseInt(subResult);
    }

    /**
     * Requests every UI Config option ("*") for the subscriber's domain, user and scope, so
     * saveSubscriberInfo has to set those first; the response callback receives this session.
     */
    public final void fetchUiConfig(Context context, boolean isNonInteractive) {
        //User uiconfig
        String serverUrl = instance.apiBaseUrl;
        ResponseCallback responseCallback = new ResponseCallback(context, this, isNonInteractive);
        VolleyErrorCallback errorCallback = new VolleyErrorCallback(isNonInteractive, 2);
        DeviceRegistrationCallback registrationCallback = new DeviceRegistrationCallback(2);
        LoginManager loginManager = LoginManager.INSTANCE;
        HashMap<String, String> map = new HashMap<>();
        map.put("object", "uiconfig");
        map.put("action", "read");
        map.put("domain", instance.domain);
        map.put("user", getSubscriberUser());
        map.put("config_name", "*");
        map.put("role", instance.scope);
        map.put("format", "json");
        VolleyUtility.sendRequest(context, serverUrl, map, responseCallback, errorCallback, registrationCallback);
    }

    /**
     * Determine whether or not the UI config allows the given MSISDN to send SMS/MMS.
     */
    public final boolean supportsMms(DirectoryFilter filter) {
        // An empty carrier list means no carrier supports MMS.
        if (mmsCarriers.isEmpty()) {
            return false;
        }

        // setMmsCarriers stores carriers lower-cased, so lower-casing the suffix makes the
        // comparison case-insensitive, and "Bandwidth" matches.
        return mmsCarriers.contains(filter.suffix.toLowerCase());
    }

    /**
     * Replaces the default carriers with the configured list, split on commas if there are any and
     * otherwise on spaces, each token trimmed and lower-cased: "Bandwidth, Inteliquent" gives
     * [bandwidth, inteliquent].
     */
    public final void setMmsCarriers(String mmsCarriersFromUiConfig) {
        mmsCarriers.clear();
        String delimiter = (!mmsCarriersFromUiConfig.contains(",")) ? " " : ",";
        StringTokenizer tokenizer = new StringTokenizer(mmsCarriersFromUiConfig, delimiter);
        String token;
        while (tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken().trim();
            mmsCarriers.add(token.toLowerCase());
        }

        AppUtils.logDebugDetail("User", "Supported MMS Carriers: " + mmsCarriers.toString());
    }

    public final String getAvatarUrl() {
        String md5;
        final String avatarUrl;
        // Builds a Gravatar image address from the MD5 hex of the email, where d=mp asks for
        // Gravatar's placeholder image when the address has none; a null or empty email gives an
        // empty string.
        if (this.email != null && this.email.length() > 0) {
            md5 = this.email;
            // When several addresses are stored separated by ";", only the first one is hashed.
            if (this.email.contains(";")) {
                md5 = this.email.substring(0, this.email.indexOf(";"));
            }

            avatarUrl = "https://www.gravatar.com/avatar/" + Contact.md5Hex(md5);
            md5 = avatarUrl + "?d=mp";
        } else {
            md5 = "";
        }

        return md5;
    }

    /**
     * Starts the login by requesting a token with the given credentials.
     */
    public final void startLogin(String password, String clientId, String clientSecret, Activity activity,
                                 boolean isTokenLogin, boolean isNonInteractive) {
        // Packs the login values into an AccessTokenCallback and hands it to
        // LoginManager.registerDevice: the password parameter goes into userName, clientId into
        // userId and clientSecret into sessionToken.
        AccessTokenCallback loginTask = new AccessTokenCallback();
        loginTask.session = this;
        loginTask.activity = activity;
        // rememberMe follows isNonInteractive, and isFirstLogin is true for credential logins and
        // false for token logins.
        loginTask.rememberMe = isNonInteractive;
        loginTask.isFirstLogin = !isTokenLogin;
        loginTask.userId = clientId;
        loginTask.sessionToken = clientSecret;
        loginTask.userName = password;
        LoginManager.registerDevice(activity, loginTask, new VolleyErrorCallback(isTokenLogin, 3), new DeviceRegistrationCallback(8));
    }
}
