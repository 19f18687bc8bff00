/*
 * Static helpers for an authenticated HTTPS API, plus Volley, Parcel and UI utilities.
 * requestWithParams and the two fetch methods send the static accessToken as a Bearer header. On a
 * 401 they call refreshAccessToken, which posts the stored refresh token through postForm, and
 * hand its reply to saveTokens; if new tokens are stored, they repeat the call once with retry
 * disabled. authenticateJwt uses Basic authorization instead and returns a cookie and a token in a
 * map. Uploads share one lazily created Volley queue, and the Parcel readers read a field's size
 * from its header int, then move to the field's end. baseUrl, accessToken, refreshToken and the
 * media queue are static state shared across the process.
 */
package app.api;

import androidx.security.crypto.EncryptedSharedPreferences;


import app.jalvibex.MediaItemFailureHandler;

import core.MessageException;

import app.call.listeners.StackTraceCompressor;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.PoolingByteArrayOutputStream;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.google.gson.internal.bind.ResponseListener;

import com.microsoft.graph.models.a_2;

import app.chat.tasks.SendMessageRequest;

import app.callhistory.UserSession;

import app.logging.AppUtils;

import app.util.CallIdMapper;
import kotlin.jvm.internal.Intrinsics;

import androidx.customview.poolingcontainer.PoolingContainer;
import androidx.work.impl.model.WorkGenerationalId;
import androidx.work.impl.model.WorkSpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;

import okhttp3.Protocol;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Has only static members and is never instantiated in this file.
 */
public abstract class ApiClient {
    /**
     * saveTokens and refreshAccessToken each declare a local variable of the same name that
     * shadows this field, so neither of them reads or sets it.
     */
    public static Context appContext;
    /**
     * When non-null and non-empty, this is the host prefix for the "/ns-api/" paths in
     * refreshAccessToken, fetchJsonArray and fetchJsonObject; the first two fall back to a stored
     * API URL when it is empty.
     */
    public static String baseUrl;
    /**
     * Sent as a Bearer header by postForm, requestWithParams, both fetch methods and submitLog;
     * saveTokens replaces it together with refreshToken.
     */
    public static String accessToken;
    /**
     * Only saveTokens sets this field in memory; refreshAccessToken reads the refresh token from
     * the encrypted preferences, not from here.
     */
    public static String refreshToken;
    public static Boolean loggedIn;
    public static int errorCount;
    public static int vmailGreeting;

    /**
     * The response must carry scope, access_token and refresh_token. A missing key, or a null
     * response such as a failed refreshAccessToken, throws inside the try, and the method returns
     * false with no state changed.
     */
    public static boolean saveTokens(JSONObject response)
    {
        // Prefers the running service's application context and falls back to the activity; if
        // both are absent, null is passed to CallIdMapper as is.
        Context appContext = null;
        if (LinphoneService.isReady()) {
            appContext = LinphoneService.instance().getApplicationContext();
        } else if (LinphoneActivity.isInstantiated()) {
            appContext = LinphoneActivity.instance;
        }
        boolean success = false;
        try{
            String scope = response.getString("scope");
            String newAccessToken = response.getString("access_token");
            String newRefreshToken = response.getString("refresh_token");
            // This check runs only after all three keys are read, so an mfa_required reply reaches
            // it only if it also contains both tokens; it returns false and leaves the tokens as
            // they were.
            if(scope.equals("mfa_required"))
            {
                AppUtils.logDebugDetail("ApiManager", "Scope is MFA required, kicking to login");
                return false;
            }
            // The in-memory tokens change before they are persisted. If the encrypted store is
            // unavailable, this process still uses the new tokens, but the method returns false,
            // so callers skip their retry.
            ApiClient.accessToken = newAccessToken;
            ApiClient.refreshToken = newRefreshToken;

            AppUtils.logDebugDetail("ApiManager", "New refresh token received");
            EncryptedSharedPreferences keystore = CallIdMapper.getSecurePreferences(appContext);
            if(keystore!=null){
                SharedPreferences.Editor storedParams = (SharedPreferences.Editor)keystore.edit();
                storedParams.putString("accesstoken",newAccessToken);
                storedParams.putString("refreshtoken",newRefreshToken);
                // apply() writes to disk asynchronously and reports no failure, so success means
                // the edit was queued, not that it was written.
                storedParams.apply();
                success = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }

        return success;
    }

    /**
     * Exchanges the stored refresh token for a new token set and returns the parsed JSON reply. It
     * returns null when no context is available or the request or parse fails. It stores nothing;
     * callers pass the result to saveTokens.
     */
    public static JSONObject refreshAccessToken(String userAgent)
    {
        Context appContext = null;
        if (LinphoneService.isReady()) {
            appContext = LinphoneService.instance().getApplicationContext();
        } else if (LinphoneActivity.isInstantiated()) {
            appContext = LinphoneActivity.instance;
        }
        if(appContext!=null) {
            // Client credentials, username and API URL come from the plain preferences file named
            // by a string resource. Only the refresh token comes from the encrypted store, and it
            // stays "" when that store is unavailable.
            SharedPreferences sharedPref = appContext.getSharedPreferences(
                    appContext.getString(2131952905), Context.MODE_PRIVATE);
            EncryptedSharedPreferences keystore = CallIdMapper.getSecurePreferences(appContext);
            String consumer_key = CallIdMapper.getString(sharedPref, appContext.getString(2131952902), "");
            String consumer_secret = CallIdMapper.getString(sharedPref, appContext.getString(2131952903), "");
            String refresh_token = "";

            if (keystore != null) {
                refresh_token = CallIdMapper.getString(keystore, "refreshtoken", "");
            }
            String username = CallIdMapper.getString(sharedPref, appContext.getString(2131952910), "");
            String api_url = CallIdMapper.getString(sharedPref, appContext.getString(2131952900), "");
            String url = "";

            if (baseUrl != null && !baseUrl.equals("")) {
                url = baseUrl + "/ns-api/oauth2/token/";
            } else {
                url = api_url + "oauth2/token/";
            }
            String oParams = "grant_type=refresh_token&client_id=" +
                    consumer_key +
                    "&client_secret=" +
                    consumer_secret +
                    "&refresh_token=" +
                    refresh_token +
                    "&username=" +
                    username;

            // Only its limit field is used: postForm writes the response code there, and this
            // method never reads it. A JSON error reply is therefore returned like a success, and
            // saveTokens then fails on the missing keys.
            StackTraceCompressor httpCode = new StackTraceCompressor(-1, 4);
            String jsonStringResponse = "";

            try {
                // Uses 30 s read and connect timeouts. A body that is not JSON throws
                // JSONException, which is caught, so the method returns null.
                jsonStringResponse = ApiClient.postForm(url, oParams, httpCode, 30000, 30000, userAgent);
                JSONObject jsonResponse = new JSONObject(jsonStringResponse);
                return jsonResponse;
            } catch (Exception e) {
                AppUtils.logErrorDetail("ApiManager", "Unable to get new access token!");
            }
        }
        return null;
    }

    /**
     * Sends formBody as a UTF-8 POST. Returns the body read from the input stream for 200, 201 or
     * 202, otherwise from the error stream, or "" when there is no stream. The response code is
     * written to httpCode.limit, and the connection is always disconnected.
     */
    private static String postForm(String url, String formBody, StackTraceCompressor httpCode, int readTimeout, int connectTimeout, String userAgent) throws IOException {
        AppUtils.logDebugDetail("ApiManager", "getApiData: URL: " + url);
        HttpsURLConnection con = (HttpsURLConnection) new URL(url).openConnection();
        try {
            // A fresh TLS context with the default key and trust managers. If setting it up
            // throws, the error is printed and the connection keeps its default socket factory;
            // the other request methods repeat this pattern.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, new SecureRandom());
            con.setSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
        con.setRequestProperty("Authorization", "Bearer " + accessToken);
        con.setRequestProperty("User-Agent", userAgent);
        con.setRequestProperty("Accept", "*/*");
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        con.setReadTimeout(readTimeout);
        con.setConnectTimeout(connectTimeout);
        con.setDoInput(true);
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        try {
            // The body must be written before getResponseCode, because reading the response sends
            // the request and the output stream can no longer be used after that.
            OutputStream out = con.getOutputStream();
            out.write(formBody.getBytes("UTF-8"));
            out.close();
            httpCode.limit = con.getResponseCode();
            AppUtils.logDebugDetail("HTTPS Response Code", "" + httpCode.limit);
            InputStream conStream = (httpCode.limit == 200 || httpCode.limit == 201 || httpCode.limit == 202)
                    ? con.getInputStream() : con.getErrorStream();
            return conStream == null ? "" : readStream(conStream);
        } finally {
            con.disconnect();
        }
    }

    /**
     * Joins lines with no separator, so "a\nb" becomes "ab". An IOException mid-read is printed
     * and the text read so far is returned. Decoding uses the platform default charset.
     */
    public static String readStream(InputStream in){
        StringBuilder buf=new StringBuilder();
        BufferedReader reader=null;
        try{
            reader=new BufferedReader(new InputStreamReader(in));
            String line=null;
            while((line=reader.readLine())!=null){
                buf.append(line);
            }
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            if(reader!=null){
                try {
                    reader.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
        return buf.toString();
    }

    /**
     * Calls requestWithParams with 30 s read and connect timeouts and allows one token refresh and
     * retry on a 401.
     */
    public static String requestWithRetry(String url, String urlParameters, StackTraceCompressor httpCode, String userAgent) throws IOException
    {
        return requestWithParams(url, urlParameters, httpCode, 30000, 30000, true, userAgent);
    }

    /**
     * POSTs with the parameters in the query string and an empty body, and returns the response
     * text with line breaks removed. httpCode.limit holds the final response code. I/O errors
     * raised before the body is read propagate as IOException.
     */
    public static String requestWithParams(String url, String urlParameters, StackTraceCompressor httpCode, int readTimeout, int connectTimeout, boolean retryOn401, String userAgent) throws IOException {

        AppUtils.logDebugDetail("ApiManager", "getApiData: URL: " + url);
        URL obj = new URL(url + (urlParameters.equals("") ? "" : "?" + urlParameters.replace(" ", "%20")));

        HttpsURLConnection con = null;
        con = (HttpsURLConnection) obj.openConnection();
        try {

            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, new SecureRandom());
            con.setSSLSocketFactory(context.getSocketFactory());

        } catch (Exception e) {
            e.printStackTrace();
        }

        con.setRequestProperty("Authorization", "Bearer " + accessToken);
        con.setRequestProperty("User-Agent", userAgent);
        con.setRequestProperty("Accept", "*/*");
        con.setReadTimeout(readTimeout);
        con.setConnectTimeout(connectTimeout);
        con.setDoInput(true);
        con.setDoOutput(true);

        con.setRequestMethod("POST");
        con.connect();

        httpCode.limit = con.getResponseCode();

        AppUtils.logDebugDetail("HTTPS Response Code", "" + httpCode.limit);
        AppUtils.logDebugDetail("HTTPS response code hint", con.getHeaderFields().toString());
        InputStream conStream;
        // Codes 200, 201 and 202 read the normal stream; any other code reads the error stream.
        // The error stream can be null, in which case the reader constructor throws, the exception
        // is printed and the body stays "".
        if(httpCode.limit != 200 && httpCode.limit != 201 && httpCode.limit != 202){
            conStream = con.getErrorStream();
        }else{
            conStream = con.getInputStream();
        }
        String jsonResponseString = new String();
        BufferedReader reader;
        try{
            reader = new BufferedReader(new InputStreamReader(conStream));
            String line;

            while ((line = reader.readLine()) != null) {
                jsonResponseString = jsonResponseString + line;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // The stream is closed and the connection dropped before any retry, so the retry opens
            // a fresh connection.
            if (conStream != null) {
                conStream.close();
            }
            con.disconnect();
        }

        // The retry passes false, so at most one refresh happens per call. The retry overwrites
        // httpCode.limit. If the refresh cannot be saved, the original 401 body is returned.
        if(httpCode.limit == 401 && retryOn401) {
            //Fetch new access token and try Again
            JSONObject responseObject = refreshAccessToken(userAgent);
            if(saveTokens(responseObject)) {
                return requestWithParams(url, urlParameters, httpCode, readTimeout, connectTimeout, false, userAgent);
            }
        }

        AppUtils.logDebugDetail("Notification return value", jsonResponseString);
        return jsonResponseString;

    }

    /**
     * Falls back to UserSession.instance.apiBaseUrl when baseUrl is null or empty. Returns null on any
     * failure, or on an empty body after a successful read.
     */
    public static JSONArray fetchJsonArray(String object, String action, String params, String userAgent, boolean retryOn401){

        String url = (baseUrl != null && !baseUrl.equals("")) ?
                baseUrl + "/ns-api/" :
                UserSession.instance.apiBaseUrl;
        // Parameters are appended without encoding. Example: object "a", action "read" and params
        // "x=1" give "<base>/ns-api/?format=json&object=a&action=read&x=1". On fallback, the query
        // is appended directly to the stored apiBaseUrl.
        url += "?format=json&object=" + object
                + "&action=" + action
                + "&" + params;
        AppUtils.logDebugDetail("ApiManager", url);
        a_2.s("getApiData: ", url, "ApiManager");

        // Stays -1 if the request fails before a response code arrives, and then the 401 retry
        // below cannot happen.
        int httpCode = -1;
        JSONArray jsonObj = null;
        try{
            // Create URL
            URL endpoint = new URL(url);
            HttpsURLConnection myConnection =
                    (HttpsURLConnection) endpoint.openConnection();

            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, new SecureRandom());
            myConnection.setSSLSocketFactory(context.getSocketFactory());

            myConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
            myConnection.setRequestProperty("User-Agent", userAgent);
            myConnection.setRequestProperty("Accept", "*/*");
            // The read timeout is 5 s, shorter than the 30 s that requestWithRetry passes; the
            // connect timeout is 20 s.
            myConnection.setReadTimeout(5000);
            myConnection.setConnectTimeout(20000);
            myConnection.setDoInput(true);
            myConnection.setDoOutput(true);
            myConnection.setRequestMethod("POST");
            // Connect to the REST service!
            myConnection.connect();

            // Check the response code
            httpCode = myConnection.getResponseCode();
            AppUtils.logDebugDetail("ApiManager", "Response for " + endpoint.toString()+" : "+httpCode);
            InputStream conStream;

            // Unlike requestWithParams, this treats 201 as an error and reads its body from the
            // error stream.
            if(httpCode != 200 && httpCode != 202){
                conStream = myConnection.getErrorStream();
            }else{
                conStream = myConnection.getInputStream();
            }
            // Read the response
            String jsonResponseString = new String();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conStream));
            String line;
            while ((line = reader.readLine()) != null) {
                jsonResponseString = jsonResponseString + line;
            }
            // An empty body leaves null. A body that is not a JSON array throws, is caught and
            // also gives null; httpCode is already set by then, so a 401 still triggers the retry.
            if(!"".equals(jsonResponseString)){
                jsonObj = new JSONArray(jsonResponseString);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The retry passes false, so at most one refresh happens per call. If the refresh cannot
        // be saved, the result of this first attempt is returned.
        if(httpCode == 401 && retryOn401){
            //Fetch new access token and try Again
            JSONObject responseObject = refreshAccessToken(userAgent);
            if(saveTokens(responseObject)){
                return fetchJsonArray(object, action, params, userAgent, false);
            }
        }
        return jsonObj;

    }

    /**
     * Follows the same flow as fetchJsonArray but parses a JSON object and builds the URL only
     * from baseUrl. An empty body fails to parse here, so it gives null rather than being skipped.
     */
    public static JSONObject fetchJsonObject(String object, String action, String params, String userAgent, boolean retryOn401){

        String url = baseUrl + "/ns-api/"
                + "?format=json&object=" + object
                + "&action=" + action
                + "&" + params;
        AppUtils.logDebugDetail("ApiManager", url);

        int httpCode = -1;
        JSONObject jsonObj = null;
        try{
            // Create URL
            URL endpoint = new URL(url);
            HttpsURLConnection myConnection =
                    (HttpsURLConnection) endpoint.openConnection();

            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, new SecureRandom());
            myConnection.setSSLSocketFactory(context.getSocketFactory());

            myConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
            myConnection.setRequestProperty("User-Agent", userAgent);
            myConnection.setRequestProperty("Accept", "*/*");
            myConnection.setReadTimeout(5000);
            myConnection.setConnectTimeout(20000);
            myConnection.setDoInput(true);
            myConnection.setDoOutput(true);
            myConnection.setRequestMethod("POST");
            // Connect to the REST service!
            myConnection.connect();

            // Check the response code
            httpCode = myConnection.getResponseCode();
            InputStream conStream;

            if(httpCode != 200 && httpCode != 202){
                conStream = myConnection.getErrorStream();
            }else{
                conStream = myConnection.getInputStream();
            }
            // Read the response
            String jsonResponseString = new String();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conStream));
            String line;
            while ((line = reader.readLine()) != null) {
                jsonResponseString = jsonResponseString + line;
            }
            // Also runs for error responses, so a JSON error body from the server becomes the
            // result when no retry happens.
            jsonObj = new JSONObject(jsonResponseString);
        }catch (Exception e){
            e.printStackTrace();
        }

        // At most one refresh happens, because the recursive call passes false.
        if(httpCode == 401 && retryOn401){
            //Fetch new access token and try Again
            JSONObject responseObject = refreshAccessToken(userAgent);
            if(saveTokens(responseObject)){
                return fetchJsonObject(object, action, params, userAgent, false);
            }
        }
        return jsonObj;

    }

    /**
     * POSTs with Basic authorization and returns a map that may hold "cookie" (the Set-Cookie
     * header) and "jwt" (the token field of the JSON reply). Each key is absent when its value is
     * missing. httpCode.limit receives the response code. Exceptions not caught by the inner
     * handlers are rethrown unchecked.
     */
    public static HashMap authenticateJwt(String url, String urlParameters, StackTraceCompressor httpCode, String authString, String userAgent){
        HashMap<String, String> responseMap = new HashMap<>();

        AppUtils.logDebugDetail("ApiManager", "getApiData: URL: " + url + " Params: " + urlParameters);
        URL obj = null;
        try {
            obj = new URL(url + URLEncoder.encode(urlParameters.equals("") ? "" : "?" + urlParameters.replace(" ", "%20")));
            HttpsURLConnection con = null;
            con = (HttpsURLConnection) obj.openConnection();
            try {

                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, null, new SecureRandom());
                con.setSSLSocketFactory(context.getSocketFactory());

            } catch (Exception e) {
                e.printStackTrace();
            }

            con.setRequestProperty("Authorization", "Basic " + authString);
            con.setRequestProperty("User-Agent", userAgent);
            con.setRequestProperty("Accept", "*/*");
            con.setReadTimeout(30000);
            con.setConnectTimeout(30000);
            con.setDoInput(true);
            con.setDoOutput(true);

            con.setRequestMethod("POST");
            con.connect();
            httpCode.limit = con.getResponseCode();
            AppUtils.logDebugDetail("Jwt Response Code", "" + httpCode.limit);
            AppUtils.logDebugDetail("jwt headers", con.getHeaderFields().toString());

            try{
                String cookies;
                if(con.getHeaderFields() != null && con.getHeaderFields().size() > 0){
                    // The Set-Cookie value, its header name matched in any case (a server may
                    // send "Set-cookie"). When the header is absent, the null check throws and
                    // the exception is caught so that no "cookie" entry is written.
                    cookies = java.util.Objects.requireNonNull(con.getHeaderField("Set-Cookie"));
                    responseMap.put("cookie", cookies);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            InputStream conStream;
            if(httpCode.limit != 200 && httpCode.limit != 201 && httpCode.limit != 202){
                conStream = con.getErrorStream();
            }else{
                conStream = con.getInputStream();
            }
            String jsonResponseString = new String();
            try{
                BufferedReader reader = new BufferedReader(new InputStreamReader(conStream));
                String line;

                while ((line = reader.readLine()) != null) {
                    jsonResponseString = jsonResponseString + line;
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                conStream.close();
                con.disconnect();
            }
            AppUtils.logDebugDetail("Notification return value", jsonResponseString);

            // The body is parsed whatever the status. A reply without a "token" field leaves "jwt"
            // out of the map instead of failing the call.
            try{
                JSONObject jwtResponseObj = new JSONObject(jsonResponseString);
                String jwtToken = jwtResponseObj.getString("token");
                responseMap.put("jwt", jwtToken);
            }catch (Exception jjse){
                jjse.printStackTrace();
            }
        } catch (Exception e) {
            // sneakyThrow always throws, so this throw only satisfies the compiler. The original
            // checked exception, such as an IOException, reaches the caller unchanged.
            throw sneakyThrow(e);
        }
        return responseMap;
    }

    /**
     * Created by getMediaQueue on first use and kept for the life of the process; only the context
     * from that first call is used.
     */
    private static RequestQueue mediaQueue;

    /**
     * Synchronized, so concurrent first calls cannot each create and start their own queue.
     */
    private static synchronized RequestQueue getMediaQueue(Context context) {
        if (mediaQueue == null) {
            mediaQueue = newRequestQueue(context);
        }
        return mediaQueue;
    }

    /**
     * Reuses one shared request queue, created on the first call. The error
     * listener gets every detail of the upload.
     */
    public static void sendRequest(final String callerId, final String callerName,
                                   final String attendeeId, final String userName,
                                   Context context, final String filePath, final String mimeType,
                                   final Uri fileUri, final String caller, final String to,
                                   final String from){

        RequestQueue networkQueue = getMediaQueue(context);
        // The upload URL comes from UserSession, not from the baseUrl field.
        String baseUrl = UserSession.getApiBaseUrl();
        ResponseListener listener = new ResponseListener(fileUri);
        MediaItemFailureHandler errorListener = new MediaItemFailureHandler();
        // Each handler field is filled from the parameter on the right, e.g. mediaId from callerId
        // and altText from mimeType. Changing either side means keeping this pairing in step with
        // the request arguments below.
        errorListener.uri = fileUri;
        errorListener.mediaId = callerId;
        errorListener.mediaPath = callerName;
        errorListener.mediaType = attendeeId;
        errorListener.caption = userName;
        errorListener.source = filePath;
        errorListener.altText = mimeType;
        SendMessageRequest sendMessageRequest = new SendMessageRequest(baseUrl, listener, errorListener, mimeType, attendeeId, userName, filePath, to, from, callerId, callerName, caller);
        // Sets an initial timeout of 0 ms, which HurlStack passes to HttpURLConnection, where 0
        // means no timeout. The retry count and backoff multiplier are Volley's defaults.
        sendMessageRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        networkQueue.add(sendMessageRequest);
    }

    /**
     * POSTs callerId, attendeeId and a one-shot logcat dump to urlStr as the body. Any failure is
     * logged and swallowed, so callers get no result either way.
     */
    public static void submitLog(final String urlStr, final String callerId, final String attendeeId){
        a_2.s("submitLog: ", urlStr, "ApiManager");
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlStr).openConnection();
            urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(20000);

            // The -d flag makes logcat print the current buffer and exit, which lets the read loop
            // below end. The filter shows one tag at debug level and silences everything else.
            java.lang.Process process = Runtime.getRuntime().exec("logcat com.lanralin:D *:S -d");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            StringBuilder log = new StringBuilder();
            String line;

            // The body is two header lines followed by the captured log, with every line ending in
            // "\n".
            log.append(callerId + "\n");
            log.append(attendeeId + "\n");
            while ((line = bufferedReader.readLine()) != null) {
                log.append(line + "\n");
            }
            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            byte[] postData = (log.toString()).getBytes("UTF-8");
            // getOutputStream already opens the connection, so the connect() call below has no
            // further effect; the body is complete before the response is requested.
            OutputStream out = urlConnection.getOutputStream();
            out.write(postData);
            out.close();
            urlConnection.connect();

            BufferedReader responseReader = null;
            StringBuilder responseOutput = new StringBuilder();
            int responseCode=urlConnection.getResponseCode();

            // Only 200 reads the reply body; any other code logs just the status message.
            if(responseCode == HttpURLConnection.HTTP_OK) {
                responseReader = new BufferedReader( new InputStreamReader( urlConnection.getInputStream(),"utf-8"));

                String responseLine = null;
                while ((responseLine = responseReader.readLine()) != null) {
                    responseOutput.append(responseLine + "\n");
                }
                responseReader.close();
                AppUtils.logDebugDetail("ApiManager","SubmitLog: "+responseOutput.toString());
            } else {
                AppUtils.logDebugDetail("ApiManager", "SubmitLog: "+urlConnection.getResponseMessage());
            }
        } catch (Exception e) {
            AppUtils.logDebugDetail("ApiManager", "submitLog: error");
            e.printStackTrace();
        }
    }

    /**
     * Exact, case-sensitive match: "png" gives true, while "PNG" and ".png" give false.
     */
    public static boolean isImageExtension(String extension){
        return (
                extension.equals("png") ||
                        extension.equals("jpg") ||
                        extension.equals("jpeg") ||
                        extension.equals("tiff") ||
                        extension.equals("tif")
        );
    }

    public static String md5Hex (String source) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            // Hashes the source's bytes in the platform default charset.
            byte[] hash = md.digest(source.getBytes());
            // Signum 1 keeps the value non-negative. toString(16) drops leading zeros, so a digest
            // that starts with byte 0x0a yields 31 digits, and the loop pads it back to 32.
            BigInteger bi = new BigInteger(1, hash);
            String result = bi.toString(16);
            while(result.length() < 32) {
                result = "0" + result;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }



    /**
     * Each read helper takes a field header already read from the parcel, gets the size and
     * remembers where the payload starts. After reading, it jumps to start plus size, so the
     * parcel ends up past the field however much the read consumed. A size of 0 returns null and
     * stays where the size read left it.
     */
    public static byte[] readByteArray(Parcel parcel, int i) {
        int headerSize = readFieldSize(parcel, i);
        int startPos = parcel.dataPosition();
        if (headerSize == 0) {
            return null;
        }
        byte[] byteArray = parcel.createByteArray();
        parcel.setDataPosition(startPos + headerSize);
        return byteArray;
    }

    /**
     * Follows readByteArray's rules for size, null on zero and jumping past the field, but builds
     * a typed array with the given creator.
     */
    public static Object[] readTypedArray(Parcel parcel, int i, Parcelable.Creator creator) {
        int headerSize = readFieldSize(parcel, i);
        int startPos = parcel.dataPosition();
        if (headerSize == 0) {
            return null;
        }
        Object[] typedArray = parcel.createTypedArray(creator);
        parcel.setDataPosition(startPos + headerSize);
        return typedArray;
    }

    /**
     * Follows readByteArray's rules but builds an ArrayList with the creator.
     */
    public static ArrayList readTypedList(Parcel parcel, int i, Parcelable.Creator creator) {
        int size = readFieldSize(parcel, i);
        int startPos = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        ArrayList typedArrayList = parcel.createTypedArrayList(creator);
        parcel.setDataPosition(startPos + size);
        return typedArrayList;
    }

    /**
     * Follows readByteArray's rules; the creator reads the object, and any bytes it leaves unread
     * are skipped by the jump.
     */
    public static Parcelable readParcelable(Parcel parcel, int i, Parcelable.Creator creator) {
        int headerSize = readFieldSize(parcel, i);
        int startPos = parcel.dataPosition();
        if (headerSize == 0) {
            return null;
        }
        Parcelable createFromParcel = (Parcelable) creator.createFromParcel(parcel);
        parcel.setDataPosition(startPos + headerSize);
        return createFromParcel;
    }

    /**
     * Follows readByteArray's rules for a single string.
     */
    public static String readString(Parcel parcel, int i) {
        int headerSize = readFieldSize(parcel, i);
        int startPos = parcel.dataPosition();
        if (headerSize == 0) {
            return null;
        }
        String readString = parcel.readString();
        parcel.setDataPosition(startPos + headerSize);
        return readString;
    }

    /**
     * Follows readByteArray's rules for a Bundle.
     */
    public static Bundle readBundle(Parcel parcel, int i) {
        int headerSize = readFieldSize(parcel, i);
        int startPos = parcel.dataPosition();
        if (headerSize == 0) {
            return null;
        }
        Bundle readBundle = parcel.readBundle();
        parcel.setDataPosition(startPos + headerSize);
        return readBundle;
    }

    /**
     * Moves past a field by its size alone, without decoding it.
     */
    public static void skipField(Parcel parcel, int header) {
        int headerSize = readFieldSize(parcel, header);
        int startPos = parcel.dataPosition();
        parcel.setDataPosition(startPos + headerSize);
    }

    // The size sits in the upper 16 bits of the header, unless they are all set; then it follows as a separate int.
    public static int readFieldSize(Parcel parcel, int i) {
        // Example: header 0x00080003 has upper bits 0x0008, so the size is 8 and nothing more is
        // read. Header 0xFFFF0003 has all upper bits set, so the next int in the parcel is the
        // size, and the position advances by 4.
        return (i & -65536) != -65536 ? (i >> 16) & 65535 : parcel.readInt();
    }

    /**
     * Reads an object's leading header, checks its low 16 bits against a fixed marker value and
     * returns the object's end offset for enforceEnd. Example: payload start 100 and size 40 give
     * 140, which is accepted when the parcel's data size is at least 140.
     */
    public static int readObjectHeader(Parcel parcel) {
        int header = parcel.readInt();
        int headerSize = readFieldSize(parcel, header);
        int startPos = parcel.dataPosition();
        if ((65535 & header) != 20293) {
            StringBuilder concat = new StringBuilder("Expected object header. Got 0x");
            throw new MessageException(concat.append(Integer.toHexString(header)).toString(), parcel);
        } else {
            int size = headerSize + startPos;
            // size < startPos catches a negative size or an int overflow of the sum; the second
            // check rejects an end beyond the written data.
            if (size < startPos || size > parcel.dataSize()) {
                throw new MessageException("Size read is invalid start=" + startPos + " end=" + size, parcel);
            }
            return size;
        }
    }

    /**
     * Reads the size from the header and throws unless it equals expected. Example: expected 4
     * with size 8 gives the message "Expected size 4 got 8 (0x8)".
     */
    public static void enforceSize(Parcel parcel, int header, int expected)
    {
        int size = readFieldSize(parcel, header);
        if (size != expected) {
            String hexString = Integer.toHexString(size);
            StringBuilder concat = new StringBuilder(
                    "Expected size " + expected + " got " + size + " (0x"
            );
            throw new MessageException(concat.append(hexString).append(")").toString(), parcel);
        }
    }

    /**
     * Throws whenever reading stopped anywhere other than the end offset from readObjectHeader,
     * whether short of it or past it.
     */
    public static void enforceEnd(Parcel parcel, int expected) {
        if (parcel.dataPosition() == expected) {
            return;
        }
        throw new MessageException("Overread allowed size end=" + expected, parcel);
    }

    /**
     * Uses the same check and message as enforceSize, but compares the given values without
     * reading from the parcel.
     */
    public static void checkSize(Parcel parcel, int actual, int expected) {
        if (actual == expected) {
            return;
        }
        String hexString = Integer.toHexString(actual);
        StringBuilder concat = new StringBuilder(
                "Expected size " + expected + " got " + actual + " (0x"
        );
        throw new MessageException(concat.append(hexString).append(")").toString(), parcel);
    }

    /**
     * Any nonzero int counts as true. The 4-byte size check runs first and throws on a mismatch
     * before the value is read.
     */
    public static boolean readBoolean(Parcel parcel, int i) {
        enforceSize(parcel, i, 4);
        return parcel.readInt() != 0;
    }

    public static int readInt(Parcel parcel, int i) {
        enforceSize(parcel, i, 4);
        return parcel.readInt();
    }

    /**
     * Requires an 8-byte field; a field of any other size throws before a long is read.
     */
    public static long readLong(Parcel parcel, int i) {
        enforceSize(parcel, i, 8);
        return parcel.readLong();
    }

    /**
     * On API 30 and above, the window's decor-fits setting handles the change. Below that, only the three layout
     * flags are toggled and any other visibility bits are kept: fullScreen removes them, and false
     * adds them.
     */
    public static void setFullscreen(final Window window, boolean fullScreen) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(fullScreen);
        } else {
            final View decor = window.getDecorView();
            final int currentVis = decor.getSystemUiVisibility();
            final int layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            // Example: with fullScreen true and a visibility of LAYOUT_STABLE plus
            // LIGHT_STATUS_BAR, only LIGHT_STATUS_BAR remains.
            decor.setSystemUiVisibility(fullScreen ? currentVis & ~layoutFlags : currentVis | layoutFlags);
        }
    }

    // Walks the view and its descendants and releases their pooling-container listeners.
    public static final void clearTagsRecursively(View view) {
        // Rejects a null view up front and reports it under the receiver name "<this>".
        Intrinsics.checkNotNullParameter(view, "<this>");
        PoolingContainer.callPoolingContainerOnRelease(view);
    }

    /**
     * Pairs the spec's id with its generation, so two generations of the same work id give
     * different keys.
     */
    public static final WorkGenerationalId convert(WorkSpec clickListener) {
        Intrinsics.checkNotNullParameter(clickListener, "<this>");
        WorkGenerationalId abortClick = new WorkGenerationalId(clickListener.id, clickListener.getGeneration());
        return abortClick;
    }

    /**
     * Only the exact lowercase identifiers below are accepted; "HTTP/1.1" or any other string
     * throws an IOException that names the value.
     */
    public static Protocol parseProtocol(String str) throws IOException {
        if (Intrinsics.areEqual(str, "http/1.0")) {
            return Protocol.HTTP_1_0;
        }
        if (Intrinsics.areEqual(str, "http/1.1")) {
            return Protocol.HTTP_1_1;
        }
        if (Intrinsics.areEqual(str, "h2_prior_knowledge")) {
            return Protocol.H2_PRIOR_KNOWLEDGE;
        }
        if (Intrinsics.areEqual(str, "h2")) {
            return Protocol.HTTP_2;
        }
        if (Intrinsics.areEqual(str, "spdy/3.1")) {
            return Protocol.SPDY_3;
        }
        if (Intrinsics.areEqual(str, "quic")) {
            return Protocol.QUIC;
        }
        IOException messageBuf = new IOException("Unexpected protocol: ".concat(str));
        throw messageBuf;
    }

    /**
     * Builds the 304 result for a not-modified reply. With no cache entry, the body is null and
     * only the network headers are kept. Otherwise the cached body is returned with the network
     * headers first, followed by cached headers whose names do not appear among them.
     */
    public static NetworkResponse buildNotModifiedResponse(Request request, long networkTimeMs, List headers) {
        Cache.Entry entry = request.getCacheEntry();
        if (entry == null) {
            return new NetworkResponse(304, null, true, networkTimeMs, headers);
        } else {
            // The set is case-insensitive, so an "etag" sent by the server hides a cached "ETag".
            TreeSet<String> headerNames = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
            if (!headers.isEmpty()) {
                for (Object item : headers) {
                    headerNames.add(((Header) item).getName());
                }
            }

            ArrayList combinedHeaders = new ArrayList(headers);
            List cachedHeaders = entry.allResponseHeaders;
            // The full cached header list wins. The responseHeaders map is used only when that
            // list is null, not when it is empty. Example: network [ETag, Date] and cached [Date,
            // Content-Type] give [ETag, Date, Content-Type].
            if(cachedHeaders != null) {
                if(!cachedHeaders.isEmpty()) {
                    for (Object item : entry.allResponseHeaders) {
                        Header header = (Header) item;
                        if(!headerNames.contains(header.getName())) {
                            combinedHeaders.add(header);
                        }
                    }
                }
            }
            else if(!entry.responseHeaders.isEmpty()) {
                for (Object item : entry.responseHeaders.entrySet()) {
                    Map.Entry mapEntry = (Map.Entry) item;
                    if(!headerNames.contains(mapEntry.getKey())) {
                        combinedHeaders.add(new Header((String) mapEntry.getKey(), (String) mapEntry.getValue()));
                    }
                }
            }

            return new NetworkResponse(304, entry.data, true, networkTimeMs, combinedHeaders);
        }
    }

    public static void logResponse(long requestLifetime, Request request, byte[] responseContents, int statusCode) {
        // Logs when Volley debug logging is on or the request took more than 3000 ms: 3000 ms
        // stays silent and 3001 ms logs. A null body is shown as "null".
        if(VolleyLog.DEBUG || requestLifetime > 3000L) {
            VolleyLog.v("HTTP response for request=<%s> [lifetime=%d], [size=%s], [rc=%d], [retryCount=%s]",
                    request, requestLifetime,
                    responseContents != null ? Integer.valueOf(responseContents.length) : "null",
                    statusCode, request.getRetryPolicy().getCurrentRetryCount());
        }
    }

    public static RequestQueue newRequestQueue(Context applicationContext) {
        BasicNetwork networkInterface = new BasicNetwork(new HurlStack());
        // The disk cache holds 5 * 1024 * 1024 = 5242880 bytes in a "volley" folder under the
        // application's cache directory, which is taken from the application context.
        DiskBasedCache cache = new DiskBasedCache(new File(applicationContext.getApplicationContext().getCacheDir(), "volley"), 5 * 1024 * 1024);
        RequestQueue queue = new RequestQueue(cache, networkInterface);
        // Stops whatever dispatchers are running, then starts the cache dispatcher and one network
        // dispatcher per slot, so the thread count equals the queue's thread pool size.
        queue.start();

        return queue;
    }

    /**
     * Reads the stream to its end into an output stream presized to contentLength, using a pooled
     * scratch buffer of at least 1024 bytes, and returns the collected bytes.
     */
    public static byte[] readFully(InputStream inputStream, int contentLength, ByteArrayPool bufferPool) throws IOException {
        byte[] bytes = null;
        PoolingByteArrayOutputStream bytesPool = new PoolingByteArrayOutputStream(bufferPool, contentLength);
        try {
            bytes = bufferPool.getBuf(1024);
            while (true) {
                int count = inputStream.read(bytes);
                if (count == -1) {
                    break;
                }
                bytesPool.write(bytes, 0, count);
            }

            byte[] done = bytesPool.toByteArray();
            return done;
        } finally {
            try {
                inputStream.close();
            } catch (IOException ioe) {
                VolleyLog.e("Error occurred when closing InputStream");
            }
            bufferPool.returnBuf(bytes);
            bytesPool.close();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at runtime, so the throwable is rethrown as is. The
        // declared RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
