/*
 * Runs the success and error steps of the login sequence, with the type code choosing the step.
 * Type 0 passes a password token reply on, and types 1 and default save subscriber info. Type 2
 * applies the UI configuration to the shared UserSession instance (registration server, transport,
 * codecs, flags and limits) and then requests the SMS numbers. Type 3 turns that reply into
 * DirectoryFilter lists and a saved default number, and type 5 either creates a device or applies
 * its details. Each chained request gets new callbacks carrying the same manager, context and
 * rememberMe, so steps share state only through UserSession, DirectoryFilter and shared
 * preferences.
 */
package app.callhistory;

import static app.callhistory.UserSession.instance;

import app.util.CallIdMapper;

import app.activity.listeners.CallManager;

import android.content.Context;
import android.content.SharedPreferences;

import app.logging.AppUtils;

import com.android.volley.VolleyError;
import com.microsoft.graph.models.a_2;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.login.LoginManager;
import com.lanralin.snapmobileandroid.utilities.ResultCallback;
import com.lanralin.snapmobileandroid.utilities.SuccessListener;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.linphone.core.PayloadType;
import org.linphone.core.TransportType;

public final class ResponseCallback implements ResultCallback, SuccessListener {
	public final int type;
	public final UserSession manager;
	/**
	 * Carried through every step, handed to the next callbacks, and passed as the first argument
	 * of onLoginFailed.
	 */
	public final boolean rememberMe;
	public final Context context;
	public ResponseCallback(UserSession manager, Context context, boolean rememberMe, int type) {
		this.type = type;
		this.manager = manager;
		this.context = context;
		this.rememberMe = rememberMe;
	}
	/**
	 * Shortcut for the UI-config step: type 2 with the same fields.
	 */
	public ResponseCallback(Context context, UserSession manager, boolean rememberMe) {
		this.type = 2;
		this.manager = manager;
		this.rememberMe = rememberMe;
		this.context = context;
	}
	@Override
	public final void onComplete(int id, Object requestParams, String returnJSON){

		// The type code alone picks the step; the id and requestParams arguments are not read
		// here.
		switch (this.type) {
		case 0:
			a_2.s("Successfully fetched tokens with password, response: ", returnJSON, "User");
			UserSession.handleAccessTokenResponse(manager, context, returnJSON, rememberMe, true);
			break;

		case 1:
			UserSession.saveSubscriberInfo(context, manager, returnJSON, rememberMe);
			break;

		case 2:
			try{
				// Stores the raw config reply with the context before any lookup below runs.
				CallIdMapper.storeUiConfigs(context, returnJSON);

				String serverName = manager.getUiConfigString(context, "MOBILE_REGISTRATION_SERVER", null);
				
				manager.loadQueueStatusStrings(context);

				AppUtils.logDebugDetail("SRV Record Printout", "UIConfig: " + serverName + ", MLP Srv Record: " + instance.mlpSrvRecord + ", API Hostname: " + instance.apiHostname);

				// Server choice runs in this order: the UIConfig value wins, then the MLP SRV
				// record, then the API hostname. Each _sip._udp., _sip._tcp. or _sip._tls. prefix
				// is stripped and sets the transport; the checks are independent, so with no
				// prefix the previous transportType is kept.
				if(serverName != null && !"".equals(serverName))
				{
					AppUtils.logWarnDetail("User", "MOBILE_REGISTRATION_SERVER " + serverName);

					AppUtils.logDebugDetail("Srv Record", "Using UIconfig");
					instance.registrationServer = serverName;

					if(instance.registrationServer.contains("_sip._udp."))
					{
						AppUtils.logDebugDetail("Srv Record", "Using UDP transport with UIConfig");
						instance.registrationServer = instance.registrationServer.replace("_sip._udp.", "");
						instance.transportType = TransportType.Udp;
					}
					if(instance.registrationServer.contains("_sip._tcp."))
					{
						AppUtils.logDebugDetail("Srv Record", "Using TCP transport with UIConfig");
						instance.registrationServer = instance.registrationServer.replace("_sip._tcp.", "");
						instance.transportType = TransportType.Tcp;
					}
					if(instance.registrationServer.contains("_sip._tls."))
					{
						AppUtils.logDebugDetail("Srv Record", "Using TLS transport with UIConfig");
						instance.registrationServer = instance.registrationServer.replace("_sip._tls.", "");
						instance.transportType = TransportType.Tls;
					}

					instance.usingUiConfigServer = true;
				}
				else
				{
					// UIConfig MOBILE_REGISTRATION_SERVER isn't being used
					if(instance.mlpSrvRecord != null && !instance.mlpSrvRecord.equals(""))
					{
						AppUtils.logDebugDetail("Srv Record", "Using srv record from MLP");

						// Splits at the first colon: the host comes before it and the port string
						// after, so host:5061 gives port "5061". Without a colon the port is left
						// untouched. Both paths force UDP.
						if(instance.mlpSrvRecord.contains(":"))
						{
							// port is given after the colon
							instance.registrationServer = instance.mlpSrvRecord.substring(0, instance.mlpSrvRecord.indexOf(":"));
							instance.registrationPort = instance.mlpSrvRecord.substring(instance.mlpSrvRecord.indexOf(":") + 1);
							AppUtils.logDebugDetail("Srv Record", "Using UDP transport with MLP srv, port number is " + instance.registrationPort);
						}
						else
						{
							AppUtils.logDebugDetail("Srv Record", "Using UDP transport with MLP srv, no port specified, will enable dns srv");
							instance.registrationServer = instance.mlpSrvRecord;
						}

						instance.transportType = TransportType.Udp;
					}
					else
					{
						AppUtils.logDebugDetail("Srv Record", "Using api hostname with UDP transport, no port number specified, will enable dns srv");
						instance.registrationServer = instance.apiHostname.replace("https://", "").replace("/ns-api/", "");
						instance.transportType = TransportType.Udp;
					}
				}

				// Both codec blocks below depend on this list: a null list takes only the default
				// path.
				instance.audioCodecs = UserSession.getEnabledAudioCodecs(context);
        
				String deviceReferenceFromUIConfig = manager.getUiConfigString(context, "MOBILE_ANDROID_LOGIN_DEVICE_POSTFIX", null);
				String tabletDeviceReferenceFromUIConfig = manager.getUiConfigString(context, "MOBILE_ANDROID_TABLET_LOGIN_DEVICE_POSTFIX", null);
				String portalSocketHostname = manager.getUiConfigString(context, "PORTAL_SOCKET_HOSTNAME", null);
				String feedbackEmail = manager.getUiConfigString(context, "MOBILE_ANDROID_FEEDBACK_EMAIL", null);
				String maxMmsSize = manager.getUiConfigString(context, "PORTAL_MMS_MAX_SIZE", null);
				String mmsEnabled = manager.getUiConfigString(context, "MOBILE_ANDROID_MULTIMEDIA_CHAT_ENABLED", null);
				String groupChatEnabled = manager.getUiConfigString(context, "MOBILE_ANDROID_GROUP_CHAT_ENABLED", null);
				String ssoTimeoutSeconds = manager.getUiConfigString(context, "MOBILE_ANDROID_SSO_TIMEOUT", null);
				String emergencyNumberCSV = manager.getUiConfigString(context, "MOBILE_EMERGENCY_NUMBER", null);
				String refreshTokenIntervalHours = manager.getUiConfigString(context,"MOBILE_REFRESH_TOKENS_INTERVAL",null);
				String maxChatFileSize = manager.getUiConfigString(context, "PORTAL_CHAT_FILE_SIZE_LIMIT", null);
				String callerTextUi = manager.getUiConfigString(context, "MOBILE_ANDROID_TELEPHONY_TIMEOUT_INTERVAL", null);
				String sipPortString = manager.getUiConfigString(context, "MOBILE_CUSTOM_SIP_PORT", null);
				String gravatarProxy = manager.getUiConfigString(context, "MOBILE_ANDROID_USE_GRAVATAR_PROXY", null);
				String gravatarEnabled = manager.getUiConfigString(context, "MOBILE_ANDROID_GRAVATAR_ENABLED", null);
				String spMobileGroupMessagingCarriersString = manager.getUiConfigString(context, "PORTAL_MMS_GROUP_MESSAGING_SUPPORTED_CARRIERS", null);


				String iframeName = manager.getUiConfigString(context, "MOBILE_ANDROID_IFRAME_NAME", null);
				String iframeUrl  = manager.getUiConfigString(context, "MOBILE_ANDROID_IFRAME_URL", null);
				String iframeIcon = manager.getUiConfigString(context, "MOBILE_ANDROID_IFRAME_ICON", null);
				// Defaults to true when the key is absent.
				instance.mobileCallbackEnabled = UserSession.getUiConfigBoolean(context, "MOBILE_ANDROID_MOBILE_CALLBACK_ENABLED", true) ;

                String noRTPPacketMaxInterval = manager.getUiConfigString(context, "MOBILE_NO_RTP_TIMEOUT", null);

				if (deviceReferenceFromUIConfig != null && !deviceReferenceFromUIConfig.equals("")) {
					instance.mobilePostfix = deviceReferenceFromUIConfig;
				}
				if (tabletDeviceReferenceFromUIConfig != null && !tabletDeviceReferenceFromUIConfig.equals("")) {
					instance.tabletPostfix = tabletDeviceReferenceFromUIConfig;
				}
        
				// An empty but non-null list runs this default block and then the UIConfig block
				// below as well, because that block checks only for null.
				if (instance.audioCodecs == null || instance.audioCodecs.isEmpty()) {
					AppUtils.logDebugDetail("Audio codecs", "Using default codecs");
					try{
						UserSession.reorderAudioCodecs();
					}
					catch(RuntimeException rte){} // failures while reordering codecs are ignored
					PayloadType[] codecs = CallManager.getInstance().core.getAudioPayloadTypes();
					for (int i = 0; i < codecs.length; i++) {
						PayloadType pt = codecs[i];
						AppUtils.logDebugDetail("AUDIO CODECS IN USE", "Name: " + pt.getMimeType()+ ", Clock rate: " + pt.getClockRate() + ", Channels: " + pt.getChannels() + ", ENABLED: " + pt.enabled() + "!!");
					}
				}

				// if we are using ui config codecs, apply that here
				if (instance.audioCodecs != null) {
					AppUtils.logDebugDetail("Audio codecs", "Using UIConfig codecs");
					UserSession.rearrangeAudioCodecs();  
					PayloadType[] codecs = CallManager.getInstance().core.getAudioPayloadTypes();
					for (int i = 0; i < codecs.length; i++) {
						PayloadType pt = codecs[i];
						AppUtils.logDebugDetail("AUDIO CODECS IN USE", "Name: " + pt.getMimeType()+ ", Clock rate: " + pt.getClockRate() + ", Channels: " + pt.getChannels() + ", ENABLED: " + pt.enabled() + "!!");
					}					
				}

				if (portalSocketHostname != null && !portalSocketHostname.equals("")) {
					instance.portalSocketUrl = "https://" + portalSocketHostname.replaceAll(" ", "");
					AppUtils.logDebugDetail("Portal socket hostname", portalSocketHostname);
				}
				if (feedbackEmail != null && !feedbackEmail.equals("")) {
					AppUtils.logDebugDetail("Feedback email", feedbackEmail);
					instance.feedbackEmail = feedbackEmail;
				}
				if (maxMmsSize != null && !maxMmsSize.equals("")) {
					AppUtils.logDebugDetail("Max SMS Size", maxMmsSize);
					instance.maxMmsSize = maxMmsSize;
				}
				if (mmsEnabled != null && !mmsEnabled.equals("")){
					AppUtils.logDebugDetail("MMS Enabled", mmsEnabled);
					instance.mmsEnabled =  UserSession.parseUiBoolString(mmsEnabled);
				}

				if (groupChatEnabled != null && !groupChatEnabled.equals("")){
					AppUtils.logDebugDetail("Group Chat Enabled", groupChatEnabled);
					instance.groupChatEnabled = UserSession.parseUiBoolString(groupChatEnabled);
				}

				if (ssoTimeoutSeconds != null && !ssoTimeoutSeconds.equals("")){
					AppUtils.logDebugDetail("SSO Timeout", ssoTimeoutSeconds);
				}

				if (emergencyNumberCSV != null && !emergencyNumberCSV.equals("")){
					// StringTokenizer skips empty fields, so "a,,b" gives [a, b]; spaces around
					// numbers are kept.
					StringTokenizer tokens = new StringTokenizer(emergencyNumberCSV, ",");
					ArrayList<String> emergencyNums = new ArrayList<>();
					while(tokens.hasMoreTokens()){
						emergencyNums.add(tokens.nextToken());
					}
					AppUtils.logDebugDetail("Emergency Numbers", emergencyNums.toString());

					instance.emergencyNumbers = emergencyNums;
				}

				if (refreshTokenIntervalHours != null && !refreshTokenIntervalHours.equals("")){
					// the refresh interval setting is read but not applied
				}

				if (maxChatFileSize != null && !maxChatFileSize.equals("")){
					// Default is 20 MB
					try{
					// The fallback of 20000000 applies only when parsing fails; a missing key
					// keeps the earlier value.
					instance.maxMessageSize = Long.parseLong(maxChatFileSize);
					}
					catch(Exception e){
						e.printStackTrace();
						instance.maxMessageSize = 20000000L;
					}
				}

				if (callerTextUi != null && !callerTextUi.equals("")) {
					try{
						// The setting is multiplied by 1000, so 30 stores 30000 in sipPort. A
						// non-numeric value leaves sipPort unchanged.
						instance.sipPort = Integer.parseInt(callerTextUi) * 1000;
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}

				if (sipPortString != null && !sipPortString.equals("")) {
					AppUtils.logDebugDetail("Sip port UIConfig", sipPortString);
					try{
						// A non-numeric value is logged and leaves tunnelPort as it was.
						instance.tunnelPort = Integer.parseInt(sipPortString);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}

				if (gravatarProxy != null && !gravatarProxy.equals("")) {

					instance.useGravatarProxy = UserSession.parseUiBoolString(gravatarProxy);
				}

				if (gravatarEnabled != null && !gravatarEnabled.equals("")) {
					instance.gravatarEnabled = UserSession.parseUiBoolString(gravatarEnabled);
				}

				// The literal text "null" is also treated as absent, in any letter case.
				if (spMobileGroupMessagingCarriersString != null && !spMobileGroupMessagingCarriersString.equals("") && !spMobileGroupMessagingCarriersString.equalsIgnoreCase("null")) {
				    manager.setMmsCarriers(spMobileGroupMessagingCarriersString);
				}

				if(noRTPPacketMaxInterval != null && !noRTPPacketMaxInterval.equals("")){
                    // Default is 1200
                    try{
                        // Falls back to 1200 only on a parse failure; an absent key keeps the
                        // earlier value.
                        instance.refreshInterval = Integer.parseInt(noRTPPacketMaxInterval);
                    }
                    catch(Exception e){
                        e.printStackTrace();
                        instance.refreshInterval = 1200;
                    }
                }

        // Assigned without the empty checks used above, so whatever the lookups returned,
        // including null, replaces the earlier values.
        instance.iframeName = iframeName;
        instance.iframeIcon = iframeIcon;
        instance.iframeUrl = iframeUrl;
		
			}
			catch(Exception e){
				// Any exception in the config step fails the login and breaks out before the SMS
				// request is sent.
				e.printStackTrace();
				try{
					LoginActivity activity = LoginActivity.instance;
					if(activity != null){
						activity.onLoginFailed(rememberMe, false);
					}
				}
				catch(Exception de){
					de.printStackTrace();
				}
				break;
			}

			// MOBILE_ANDROID_ENABLED defaults to true. When it is false, login fails only if the
			// login screen is active; otherwise the chain simply stops here.
			if(UserSession.getUiConfigBoolean(context, "MOBILE_ANDROID_ENABLED", true)) {
				String baseUrl = instance.apiBaseUrl;
				// Type 3 handles the SMS reply and type 4 its error. Both end in
				// readDeviceAndSaveCredentials, so login proceeds whether or not the numbers load.
				// The code-3 DeviceRegistrationCallback logs nothing from onError.
				ResponseCallback processSMSNumbersResponse = new ResponseCallback(manager, context, rememberMe, 3);
				ResponseCallback processSMSNumbersError = new ResponseCallback(manager, context, rememberMe, 4);
				DeviceRegistrationCallback processUserDeviceResponse = new DeviceRegistrationCallback(3);

				LoginManager loginManager = LoginManager.INSTANCE;
				// Parameters object=smsnumber and action=read are extended with the subscriber's
				// domain and user as dest, plus format=json.
				HashMap<String, String> baseParams = a_2.l("object", "smsnumber", "action", "read");
				baseParams.put("domain", UserSession.getDomain());
				baseParams.put("dest", UserSession.getSubscriberUser());
				baseParams.put("format", "json");
				VolleyUtility.sendGsonRequest(context, baseUrl, baseParams, processSMSNumbersResponse, processSMSNumbersError, processUserDeviceResponse);

			} else if (LoginActivity.isActive()) {
				LoginActivity.instance.onLoginFailed(rememberMe, false);
			}
			break;
		case 3:
			try {
				// Each entry must hold number, application, domain, dest and carrier. A missing
				// key throws, which skips the remaining entries but keeps those already added.
				JSONArray reponseJson = new JSONArray(returnJSON);
				JSONObject jsonObj;
				for(int i = 0; i < reponseJson.length(); i++) {
					jsonObj = (JSONObject)reponseJson.get(i);
					String number = jsonObj.getString("number");
					// required fields whose values are not used
					jsonObj.getString("application");
					jsonObj.getString("domain");
					jsonObj.getString("dest");
					String carrier = jsonObj.getString("carrier");
					// The third argument is true when either mmsCapable or groupMMSCapable is the
					// string "true"; the fourth depends on groupMMSCapable only.
					DirectoryFilter directoryFilter =
							new DirectoryFilter(number, carrier,
									(jsonObj.has("mmsCapable") && jsonObj.getString("mmsCapable").equals("true")) || (jsonObj.has("groupMMSCapable") && jsonObj.getString("groupMMSCapable").equals("true")),
									(jsonObj.has("groupMMSCapable") && jsonObj.getString("groupMMSCapable").equals("true"))
							);

					DirectoryFilter.history.add(directoryFilter);
					AppUtils.logDebugDetail("SMS Number Obj", jsonObj.toString());

					// entries receives only numbers whose mmsCapable is true, and only once per
					// equals() match.
					if(jsonObj.has("mmsCapable")) {
						if (jsonObj.getBoolean("mmsCapable") && !DirectoryFilter.entries.contains(directoryFilter)) {
							DirectoryFilter.entries.add(directoryFilter);
						}
					}
				}
			}
			catch(Exception e) {
				// Parse errors are only logged; default-number selection and the device step still
				// run.
				AppUtils.logErrorDetail("User", "General exception in GetUIConfigsTask" + e.getMessage());
			}

			SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
			String rawDefaultSMSNumber = CallIdMapper.getString(sharedPref, "Default SMS Number", null);
			int defaultSMSNumberIndex = CallIdMapper.getInt(sharedPref, "Saved SMS Number");

			// Reconciles the saved default SMS number with the loaded list. A saved number found
			// in the list stores its index, the last one if it appears twice; otherwise index 0
			// and the first number are saved. With no saved number, an out-of-range saved index
			// resets to 0: index 3 with two numbers gives 0.
			if(!DirectoryFilter.history.isEmpty()) {
				if(rawDefaultSMSNumber != null) {
					boolean prefixFound = false;
					for (int i = 0; i < DirectoryFilter.history.size(); i++) {
						if (DirectoryFilter.history.get(i).prefix.equals(rawDefaultSMSNumber)) {
							sharedPref.edit().putInt("Saved SMS Number", i).apply();
							prefixFound = true;
						}
					}

					if (!prefixFound) {
						sharedPref.edit().putInt("Saved SMS Number", 0).apply();
						sharedPref.edit().putString("Default SMS Number", DirectoryFilter.history.get(0).prefix).apply();
					}
				} else {
					if (defaultSMSNumberIndex >= DirectoryFilter.history.size()) {
						sharedPref.edit().putInt("Saved SMS Number", 0).apply();
						sharedPref.edit().putString("Default SMS Number", DirectoryFilter.history.get(0).prefix).apply();
					} else {
						sharedPref.edit().putString("Default SMS Number", DirectoryFilter.history.get(defaultSMSNumberIndex).prefix).apply();
					}
				}	
			}

			UserSession.readDeviceAndSaveCredentials(context, manager, rememberMe);
			break;
		case 5:
			try{
				JSONArray responseJSON = new JSONArray(returnJSON);
				// An empty array means the subscriber has no device yet, so one is created; a
				// reply that fails to parse also leads to creating one.
				if(responseJSON.length() == 0){
					UserSession.createDevice(manager, context);
				}
				else{
					UserSession.applySubscriberDetails(manager, responseJSON, rememberMe);
				}
			}
			catch(Exception e) {
				e.printStackTrace();
				UserSession.createDevice(manager, context);
			}
			break;
		default:
			// Any type code not matched above logs and saves subscriber info in the same way as
			// type 1.
			AppUtils.logDebugDetail("User","Saved access + refresh tokens were still valid -- continuing");
			UserSession.saveSubscriberInfo(context, manager, returnJSON, rememberMe);
			break;
        }

    }

	@Override
	public final void onSuccess(VolleyError error, int id, Object optionalParams) {
		// Every type except 4 treats the error as a failed request with saved tokens: it logs the
		// error when present, then always requests a new access token.
		switch (this.type) {
		default:
   
			if(error != null) {
			    UserSession.logInitialAccessTokenError(manager, error);
			}
			// fall back to fetching a new access token
			UserSession.requestAccessToken(context, manager, rememberMe);
			break;
		case 4:
			// Login carries on after any error; details are logged when a network response is present.
			if(error != null) {
				if (error.networkResponse != null) {
					if (error.networkResponse.headers != null) {
						AppUtils.logErrorDetail("Volley Error getSmsNumbersTask", error.getMessage() + " " + error.networkResponse.headers.toString());
					} else if (error.getMessage() != null) {
						AppUtils.logErrorDetail("Volley error getSmsNumbersTask", error.getMessage());
						}

					}
				}
			UserSession.readDeviceAndSaveCredentials(context, manager, rememberMe);
			break;
		}
	}
}
