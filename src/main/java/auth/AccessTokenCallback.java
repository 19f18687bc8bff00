/*
 * Handles the result of a server-profile request. It tags Crashlytics with the subscriber, parses
 * the response's "server" object into UserSession fields and ApiClient.baseUrl, then passes the
 * whole response to UserSession.saveOAuthCredentials. The two parses run in separate try blocks,
 * so a bad "server" object does not stop the OAuth step. It then either requests a new access
 * token (isFirstLogin) or reuses the stored tokens and fetches the subscriber through
 * LoginManager. The public fields must be set before onComplete runs, and activity must be an
 * Activity because it is cast wherever it is used.
 */
package auth;

import android.app.Activity;

import app.api.ApiClient;
import app.callhistory.DeviceRegistrationCallback;
import app.callhistory.ResponseCallback;
import app.callhistory.UserSession;
import app.logging.AppUtils;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.login.LoginManager;
import com.lanralin.snapmobileandroid.utilities.ResultCallback;

import org.json.JSONObject;
import org.linphone.core.TransportType;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class AccessTokenCallback implements ResultCallback {
    public boolean isFirstLogin;
    public boolean rememberMe;
    public String userId;
    public String sessionToken;
    public Object activity;
    public String userName;
    public UserSession session;

    @Override
    public final void onComplete(int requestCode, Object object, String response) {
        // Joins subscriber, domain and server with "@": "100", "d" and "s" give "100@d@s".
        String uId = UserSession.getSubscriberUser() + "@" + UserSession.getDomain() + "@" + UserSession.getServerName();
        AppUtils.logInfoDetail("User", "Crashlytics GetAccessTokenTask uId=" + uId);
        // Crashlytics gets the id only when a subscriber user is known; the log line above is
        // written either way.
        if (!UserSession.getSubscriberUser().equals("")) {
            FirebaseCrashlytics.getInstance().setUserId(uId);
        }

        try {
            // Fields are assigned one by one, so if a key is missing, the fields set before it
            // keep their new values and those after keep their old ones.
            JSONObject clientJson = new JSONObject(response).getJSONObject("server");

            UserSession.instance.clientSecret = clientJson.getString("client_secret");
            UserSession.instance.clientId = clientJson.getString("client_id");
            // Spaces are stripped from the hostname for URLs, but apiHostname keeps the raw value.
            ApiClient.baseUrl = "https://" + clientJson.getString("ns_api_hostname").replaceAll(" ", "");

            UserSession.instance.apiHostname = clientJson.getString("ns_api_hostname");

            UserSession.instance.mlpSrvRecord = clientJson.getString("srv_record");

            AppUtils.logDebugDetail("unformatted domain", clientJson.getString("ns_api_hostname"));
            UserSession.instance.apiBaseUrl = "https://" + clientJson.getString("ns_api_hostname").replaceAll(" ", "") + "/ns-api/";

            String srvR = clientJson.getString("srv_record");

            // TCP is the default and only the exact string "no" picks UDP. A missing "tcp" key
            // throws into the outer catch before the srv record is split.
            UserSession.instance.transportType = TransportType.Tcp;
            if (clientJson.getString("tcp").equals("no")) {
                UserSession.instance.transportType = TransportType.Udp;
            }

            try {
                // Splits at the first colon: "a:b" gives "a" and "b". Without a colon, registrationPort
                // keeps its previous value.
                if (srvR.contains(":")) {
                    UserSession.instance.registrationServer = srvR.substring(0, srvR.indexOf(':'));
                    UserSession.instance.registrationPort = srvR.substring(srvR.indexOf(':') + 1);
                }else{
                    UserSession.instance.registrationServer = srvR;
                }
            }catch(Exception e){
                UserSession.instance.registrationServer = srvR;
            }

            String cId = UserSession.instance.apiBaseUrl;
        } catch (Exception e) {
            AppUtils.logErrorDetail("User", ((Activity) activity).getString(R.string.profile_not_set_correctly));
            e.printStackTrace();
        }
        // Parse the Credentials for the OAuth interface
        try {
            JSONObject responseObject = new JSONObject(response);
            UserSession.saveOAuthCredentials(responseObject);
        } catch (Exception e) {
            AppUtils.logError("Could not parse the OAuth credentials response");
            e.printStackTrace();
        }

        // Without a first login, userId and sessionToken become ApiClient's access and refresh
        // tokens, and the subscriber is fetched from apiBaseUrl, which the parse above may have
        // just set.
        if (isFirstLogin) {
            UserSession.requestAccessToken((Activity) activity, session, false);
        } else {
            ApiClient.accessToken = userId;
            ApiClient.refreshToken = sessionToken;
            LoginManager.fetchSubscriber((Activity) activity, UserSession.instance.apiBaseUrl, new ResponseCallback(session, (Activity) activity, rememberMe, 6), new ResponseCallback(session, (Activity) activity, rememberMe, 6), new DeviceRegistrationCallback(9));
        }
    }
}
