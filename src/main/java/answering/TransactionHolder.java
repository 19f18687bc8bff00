/*
 * Bundles several unrelated jobs behind one class, and each constructor picks one of them. It
 * records a numeric variant and fills three untyped slots (primary, secondary, context) whose
 * meaning depends on that job. The jobs are: building Tink AES-EAX and HMAC keys and their output
 * prefixes; running a Volley request with cache validation headers and retries; fetching answering
 * rules and publishing the parsed list to LiveData; helping ConstraintLayout measure and lay out
 * widgets; and copying a stream into a byte buffer with a moving offset. A method only works on an
 * instance whose slots hold the types it casts to; otherwise the cast fails with
 * ClassCastException.
 */
package answering;

import formatting.LogFormatter;

import com.google.crypto.tink.util.SecretBytes;

import com.google.crypto.tink.aead.AesEaxKey;

import com.google.crypto.tink.aead.AesEaxParameters;

import com.google.crypto.tink.aead.AesEaxParameters.Variant;

import com.google.crypto.tink.mac.HmacKey;

import com.google.crypto.tink.mac.HmacParameters;


import app.util.CallIdMapper;

import app.crypto.keys.StringBuilders;

import com.google.crypto.tink.util.Bytes;

import com.google.android.gms.common.api.Api;


import app.api.ApiClient;

import app.callhistory.AnsweringRule;

import app.callhistory.AnsweringRuleRequest;

import app.callhistory.UserSession;

import app.logging.AppUtils;

import android.app.Application;
import android.os.SystemClock;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;


import com.microsoft.graph.models.a_2;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.data.VoicemailDatabase;
import com.lanralin.snapmobileandroid.utilities.ErrorListener;
import com.lanralin.snapmobileandroid.utilities.ResultCallback;
import com.lanralin.snapmobileandroid.utilities.SuccessListener;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import work.DialRuleLoader;
import work.VoicemailDatabaseHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.VolleyLog;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.Request;




import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidget.DimensionBehaviour;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;

import androidx.constraintlayout.core.widgets.analyzer.BasicMeasure;

/**
 * Acts as the listener for its own answering-rule requests: onComplete handles replies, while
 * onError and onSuccess only log failures.
 */
public final class TransactionHolder implements ResultCallback, SuccessListener, ErrorListener {

    /**
     * Created by the first getInstance call; later calls return this same object whatever
     * Application they pass.
     */
    public static TransactionHolder instance;

    /**
     * Leaves all three slots null and ignores the second argument; the key builders need the
     * public fields filled in afterwards.
     */
    public TransactionHolder(int variant, int unused) {
        this.variant = variant;
        this.primary = null;
        this.secondary = null;
        this.context = null;
    }

    /**
     * Variant 7 makes createParameters take its AES-EAX branch.
     */
    public TransactionHolder() {
        this(7, 0);
    }

    /**
     * Stores the three arguments as given, under variant 9.
     */
    public TransactionHolder(Object context, Object primary, Object secondary) {
        this.variant = 9;
        this.context = context;
        this.primary = primary;
        this.secondary = secondary;
    }

    /** Escapes double quotes, backslashes and carriage returns with a backslash. */
    public static String escapeString(String str) {
        // Null input gives null output, and an empty string gives an empty string; for example a"b
        // becomes a\"b.
        if (str == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < str.length(); index++) {
            char charAt = str.charAt(index);
            // Other control characters, such as a newline, are copied without an escape.
            if (charAt == '"' || charAt == '\\' || charAt == '\r') {
                builder.append("\\");
            }
            builder.append(charAt);
        }
        return builder.toString();
    }

    public static TransactionHolder getInstance(Application application) {
        // Builds the variant-11 answering-rule helper, so the returned object is ready for
        // fetchAnsweringRules and requestRuleByMatch.
        if (instance == null) {
            instance = new TransactionHolder(application);
        }
        return instance;
    }

    /**
     * Needs primary to be a byte[] and secondary an int[] whose first element is the write offset.
     * It reads up to i bytes at that offset and then moves the offset forward by i: with offset 10
     * and i = 4, bytes go to 10..13 and the offset becomes 14. The stream is closed in finally,
     * even when read throws.
     */
    public final void readInto(InputStream inputSource, int i) throws IOException {
        try {
            inputSource.read((byte[]) this.primary, ((int[]) this.secondary)[0], i);
            ((int[]) this.secondary)[0] += i;
        } finally {
            inputSource.close();
        }
    }

    /**
     * Variant 3 holds the executor in secondary and the second argument in context.
     */
    public TransactionHolder(Executor executor, Object themeAttrs) {
        this.variant = 3;
        this.primary = null;
        this.secondary = executor;
        this.context = themeAttrs;
    }

    public TransactionHolder(BaseHttpStack httpStack) {
        // Supplies a 4096-byte ByteArrayPool, which performRequest later uses to read response
        // bodies.
        this(httpStack, new ByteArrayPool(4096));
    }

    /**
     * Variant 6 keeps the string, builder and key in context, primary and secondary.
     */
    public TransactionHolder(String str, Api.AbstractClientBuilder dataSource, Api.ClientKey errorCallback) {
        this.variant = 6;
        this.context = str;
        this.primary = dataSource;
        this.secondary = errorCallback;
    }

    /**
     * performRequest reads the stack from secondary and the buffer pool from context; primary
     * holds the same stack again.
     */
    public TransactionHolder(BaseHttpStack httpStack, ByteArrayPool httpConnectionParams) {
        this.variant = 4;
        this.secondary = httpStack;
        this.primary = httpStack;
        this.context = httpConnectionParams;
    }

    /**
     * primary holds the log tag, secondary is the LiveData that parseAnsweringRules posts to, and
     * context is the Application used for requests and string resources.
     */
    public TransactionHolder(Application application) {
        this.variant = 11;
        this.primary = "AnsweringRuleHelper";
        this.secondary = new MutableLiveData();
        this.context = application;
    }

    /**
     * primary is the list filled by collectDraggableNodes, secondary is the single Measure record
     * that layoutChild reuses, and context is the root container that setNodeBounds lays out.
     */
    public TransactionHolder(ConstraintWidgetContainer graphWidget) {
        this.variant = 2;
        this.primary = new ArrayList<>();
        this.secondary = new BasicMeasure.Measure();
        this.context = graphWidget;
    }

    /**
     * Both helper objects get this holder and the same database that is kept in primary.
     */
    public TransactionHolder(VoicemailDatabase voicemailDatabase) {
        this.variant = 0;
        this.primary = voicemailDatabase;
        this.secondary = new DialRuleLoader(this, voicemailDatabase, 11);
        this.context = new VoicemailDatabaseHelper(this, voicemailDatabase, 4);
    }

    /**
     * Needs primary to hold AesEaxParameters, secondary SecretBytes and context an Integer ID or
     * null. It first checks that the key length matches. A NO_PREFIX variant must have no ID, and
     * any other variant must have one. For example, 16-byte parameters with 32 secret bytes fail
     * with "Key size mismatch".
     */
    public final AesEaxKey buildAesEaxKey() throws GeneralSecurityException {
        AesEaxKey aesEaxKey;
        Object obj = this.primary;
        if (obj != null) {
            AesEaxParameters aesEaxParameters = (AesEaxParameters) obj;
            Object obj2 = this.secondary;
            if (obj2 != null) {
                SecretBytes keySizeProvider = (SecretBytes) obj2;
                if (aesEaxParameters.getKeySizeBytes() != keySizeProvider.size()) {
                    throw new GeneralSecurityException("Key size mismatch");
                }
                if (((AesEaxParameters) this.primary).getVariant() != Variant.NO_PREFIX && this.context == null) {
                    throw new GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement");
                }
                if (((AesEaxParameters) this.primary).getVariant() == Variant.NO_PREFIX && this.context != null) {
                    throw new GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement");
                }
                // createParameters picks its branch by variant, so this call needs variant 7;
                // under any other variant it casts the parameters to HmacParameters and throws.
                // The prefix it returns is not used here.
                createParameters();
                aesEaxKey = AesEaxKey.builder().setParameters(aesEaxParameters).setKeyBytes(keySizeProvider).setIdRequirement((Integer) this.context).build();
                return aesEaxKey;
            }
        }
        // Reached when either the parameters or the key material slot is null.
        throw new GeneralSecurityException("Cannot build without parameters and/or key material");
    }

    public final HmacKey buildHmacKey() throws GeneralSecurityException {
        Object obj = this.primary;
        if (obj != null) {
            HmacParameters hmacParameters = (HmacParameters) obj;
            Object obj2 = this.secondary;
            if (obj2 != null) {
                SecretBytes keySizeProvider = (SecretBytes) obj2;
                if (hmacParameters.getKeySizeBytes() != keySizeProvider.size()) {
                    throw new GeneralSecurityException("Key size mismatch");
                }
                if (((HmacParameters) this.primary).getVariant() != HmacParameters.Variant.NO_PREFIX && this.context == null) {
                    throw new GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement");
                }
                if (((HmacParameters) this.primary).getVariant() == HmacParameters.Variant.NO_PREFIX && this.context != null) {
                    throw new GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement");
                }
                // Needs a variant other than 7, so that createParameters takes its HMAC branch.
                createParameters();
                HmacKey hmacKey = HmacKey.builder().setParameters(hmacParameters).setKeyBytes(keySizeProvider).setIdRequirement((Integer) this.context).build();
                return hmacKey;
            }
        }
        throw new GeneralSecurityException("Cannot build without parameters and/or key material");
    }

    /**
     * Asks the server for the dial rule matching str. The request is sent as type 5 with
     * answeringRuleRequest as its payload, so onComplete can write the result back into that
     * request's target. Nothing is sent when the application context is null.
     */
    public final void requestRuleByMatch(String str, AnsweringRuleRequest answeringRuleRequest) {
        if (((Application) this.context).getApplicationContext() != null) {
            HashMap params = a_2.l("object", "dialrule", "action", "read");
            params.put("format", "json");
            params.put("domain", UserSession.getDomain());
            params.put("user", UserSession.getSubscriberUser());
            UserSession userSession = UserSession.instance;
            // Without a session object the dialplan parameter is sent as null.
            params.put("dialplan", userSession != null ? userSession.dialPlan : null);
            params.put("matchrule", str);
            // This object serves as all three listeners, and request type 5 routes the reply to
            // the plan-description branch of onComplete.
            VolleyUtility.sendRequestWithRetry(((Application) this.context).getApplicationContext(), UserSession.instance.apiBaseUrl, params, this, this, this, 5, answeringRuleRequest);
        }
    }

    /**
     * Reads the user's answering rules as request type 4; onComplete passes the reply to
     * parseAnsweringRules, which posts the list to the LiveData in secondary.
     */
    public final void fetchAnsweringRules() {
        Log.d("AnsweringRuleHelper", "getAnsweringRulesVolley for user: " + UserSession.getSubscriberUser() + " in domain: " + UserSession.getDomain() + " is context valid: " + (((Application) this.context).getApplicationContext() != null));
        if (((Application) this.context).getApplicationContext() != null) {
            HashMap params = a_2.l("object", "answerrule", "action", "read");
            params.put("domain", UserSession.getDomain());
            params.put("user", UserSession.getSubscriberUser());
            params.put("format", "json");
            VolleyUtility.sendRequestWithRetry(((Application) this.context).getApplicationContext(), UserSession.instance.apiBaseUrl, params, this, this, this, 4, null);
        }
    }

    /**
     * Builds the key's output prefix from the variant in primary and the Integer ID in context.
     * NO_PREFIX gives an empty array. CRUNCHY (and LEGACY for HMAC) gives 0x00 followed by the
     * 4-byte big-endian ID, and TINK gives 0x01 followed by the ID. For example, TINK with ID 258
     * gives 01 00 00 01 02. The prefixed variants need a non-null context.
     */
    public final Bytes createParameters() {
        switch (this.variant) {
            // Only variant 7 is read as AES-EAX; every other variant, including 0, falls to the
            // HMAC branch.
            case 7:
                Variant aesEaxVariant = ((AesEaxParameters) this.primary).getVariant();
                if (aesEaxVariant == Variant.NO_PREFIX) {
                    return Bytes.copyFrom(new byte[0]);
                }
                if (aesEaxVariant == Variant.CRUNCHY) {
                    return Bytes.copyFrom(ByteBuffer.allocate(5).put((byte) 0).putInt(((Integer) this.context).intValue()).array());
                }
                if (aesEaxVariant == Variant.TINK) {
                    return Bytes.copyFrom(ByteBuffer.allocate(5).put((byte) 1).putInt(((Integer) this.context).intValue()).array());
                }
                throw new IllegalStateException("Unknown AesEaxParameters.Variant: " + ((AesEaxParameters) this.primary).getVariant());
            default:
                HmacParameters.Variant hmacVariant = ((HmacParameters) this.primary).getVariant();
                if (hmacVariant == HmacParameters.Variant.NO_PREFIX) {
                    return Bytes.copyFrom(new byte[0]);
                }
                // LEGACY and CRUNCHY both end at the 0x00 prefix below.
                if (hmacVariant != HmacParameters.Variant.LEGACY && hmacVariant != HmacParameters.Variant.CRUNCHY) {
                    if (hmacVariant == HmacParameters.Variant.TINK) {
                        return Bytes.copyFrom(ByteBuffer.allocate(5).put((byte) 1).putInt(((Integer) this.context).intValue()).array());
                    }
                    throw new IllegalStateException("Unknown HmacParameters.Variant: " + ((HmacParameters) this.primary).getVariant());
                }
                return Bytes.copyFrom(ByteBuffer.allocate(5).put((byte) 0).putInt(((Integer) this.context).intValue()).array());
        }
    }

    @Override
    public final void onComplete(int i, Object obj, String str) {
        // Routes the reply by request type: 4 is the rule list and 5 is a single dial-rule lookup;
        // every other type is ignored.
        a_2.o("Process volley response AnsweringRule: Request type: ", i, "AnsweringRuleHelper");
        if (i != 4) {
            if (i != 5) {
                return;
            }
            // Keeps the plan_description of the last array element, minus its first 16 characters.
            // With three elements only the third one counts, and an empty array stores the empty
            // string.
            try {
                JSONArray jSONArray = new JSONArray(str);
                AnsweringRuleRequest answeringRuleRequest = (AnsweringRuleRequest) obj;
                String description = "";
                try {
                    for (int index = 0; index < jSONArray.length(); index++) {
                        description = jSONArray.getJSONObject(index).getString("plan_description").substring(16);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Writes the text into the requesting rule's ruleValues slot at the position
                // carried by the request.
                answeringRuleRequest.target.ruleValues[answeringRuleRequest.position] = description;
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        // When the body is not a JSON array, the error is logged and the LiveData keeps its old
        // value.
        try {
            parseAnsweringRules(new JSONArray(str));
        } catch (Exception e) {
            Log.d("AnsweringRuleHelper", "Error processing answering rules");
            e.printStackTrace();
        }
    }

    @Override
    public final void onError(NetworkResponse networkResponse, int i) {
        // Only logs the status code and headers; no state changes and no listener is told.
        AppUtils.logDebugDetail(StringBuilders.format("Volley response AnsweringRule, requestType: ", i), networkResponse.statusCode + networkResponse.headers.toString());
    }

    /**
     * Loads the shared Measure record from the widget's current behaviours and size, with strategy
     * i, and passes it to the measurer. It then copies the measured size and baseline back onto
     * the widget. The return value says whether the measurer asked for another solver pass.
     */
    public final boolean layoutChild(int i, ConstraintWidget graphNode, BasicMeasure.Measurer layoutCallback) {
        BasicMeasure.Measure layoutData = (BasicMeasure.Measure) this.secondary;
        DimensionBehaviour[] dimensions = graphNode.mListDimensionBehaviors;
        layoutData.horizontalBehavior = dimensions[0];
        layoutData.verticalBehavior = dimensions[1];
        layoutData.horizontalDimension = graphNode.getWidth();
        ((BasicMeasure.Measure) this.secondary).verticalDimension = graphNode.getHeight();
        BasicMeasure.Measure layoutData2 = (BasicMeasure.Measure) this.secondary;
        // Cleared before measuring so the result reflects only this call.
        layoutData2.measuredNeedsSolverPass = false;
        layoutData2.measureStrategy = i;
        boolean matchX = layoutData2.horizontalBehavior == DimensionBehaviour.MATCH_CONSTRAINT;
        boolean matchY = layoutData2.verticalBehavior == DimensionBehaviour.MATCH_CONSTRAINT;
        boolean biasedX = matchX && graphNode.mDimensionRatio > 0.0f;
        boolean biasedY = matchY && graphNode.mDimensionRatio > 0.0f;
        int[] behaviors = graphNode.mResolvedMatchConstraintDefault;
        // A match-constraint axis with a positive ratio whose resolved default is 4 is presented
        // to the measurer as FIXED.
        if (biasedX && behaviors[0] == 4) {
            layoutData2.horizontalBehavior = DimensionBehaviour.FIXED;
        }
        if (biasedY && behaviors[1] == 4) {
            layoutData2.verticalBehavior = DimensionBehaviour.FIXED;
        }
        layoutCallback.measure(graphNode, layoutData2);
        graphNode.setWidth(((BasicMeasure.Measure) this.secondary).measuredWidth);
        graphNode.setHeight(((BasicMeasure.Measure) this.secondary).measuredHeight);
        BasicMeasure.Measure layoutData3 = (BasicMeasure.Measure) this.secondary;
        graphNode.setHasBaseline(layoutData3.measuredHasBaseline);
        graphNode.setBaselineDistance(layoutData3.measuredBaseline);
        // Resets the strategy so the next user of the shared record starts from SELF_DIMENSIONS.
        layoutData3.measureStrategy = BasicMeasure.Measure.SELF_DIMENSIONS;
        return layoutData3.measuredNeedsSolverPass;
    }

    /**
     * Loops until a response is returned or an error is thrown. Each attempt rebuilds the cache
     * validation headers, runs the request on the stack, and turns every non-2xx status into an
     * IOException so that one catch block sorts failures into retryable or fatal. The elapsed time
     * is measured from the first attempt, so it covers all retries.
     */
    public final NetworkResponse performRequest(Request volleyRequest) {
        try {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            while (true) {
                Collections.emptyList();
                HttpResponse httpResult = null;
                byte[] body = null;
                RetryResult retryResult;
                try {
                    Cache.Entry cacheEntry = volleyRequest.getCacheEntry();
                    // The immutable empty map is safe to use here because entries are only added
                    // when a cache entry exists.
                    Map hashMap = cacheEntry == null ? Collections.emptyMap() : new HashMap();
                    if (cacheEntry != null) {
                        String etag = cacheEntry.etag;
                        if (etag != null) {
                            hashMap.put("If-None-Match", etag);
                        }
                        long lastModified = cacheEntry.lastModified;
                        if (lastModified > 0) {
                            // The date uses the HTTP date format in GMT with a US locale, so day
                            // and month names are English whatever the device locale. A
                            // lastModified of 0 or less sends no header.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                            hashMap.put("If-Modified-Since", simpleDateFormat.format(new Date(lastModified)));
                        }
                    }
                    httpResult = ((BaseHttpStack) this.secondary).executeRequest(volleyRequest, hashMap);
                    int statusCode = httpResult.getStatusCode();
                    List unmodifiableList = Collections.unmodifiableList((List) httpResult.getHeaders());
                    if (statusCode == 304) {
                        // A 304 returns at once without reading any body; ApiClient builds the
                        // response from the request, the elapsed time and the headers.
                        return ApiClient.buildNotModifiedResponse(volleyRequest, SystemClock.elapsedRealtime() - elapsedRealtime, unmodifiableList);
                    }
                    InputStream inputStream = httpResult.getContent();
                    // Falls back to the byte-array form of the content when the stack gives no
                    // stream.
                    if (inputStream == null) {
                        byte[] rawBody = httpResult.getContentBytes();
                        inputStream = rawBody != null ? new ByteArrayInputStream(rawBody) : null;
                    }
                    if (inputStream != null) {
                        body = ApiClient.readFully(inputStream, httpResult.getContentLength(), (ByteArrayPool) this.context);
                    } else {
                        // With no content at all the body becomes an empty array rather than null,
                        // so an error status still goes down the status-code path in the catch.
                        body = new byte[0];
                    }
                    ApiClient.logResponse(SystemClock.elapsedRealtime() - elapsedRealtime, volleyRequest, body, statusCode);
                    if (statusCode < 200 || statusCode > 299) {
                        throw new IOException();
                    }
                    return new NetworkResponse(statusCode, body, false, SystemClock.elapsedRealtime() - elapsedRealtime, unmodifiableList);
                } catch (IOException e) {
                    if (e instanceof SocketTimeoutException) {
                        retryResult = new RetryResult("socket", new NoConnectionError());
                    } else {
                        String url = volleyRequest.getUrl();
                        if (e instanceof MalformedURLException) {
                            throw new RuntimeException("Bad URL " + url, e);
                        }
                        // No HTTP result means the stack failed before any response arrived, so
                        // the request fails at once without a retry.
                        if (httpResult == null) {
                            throw new NoConnectionError(e);
                        }
                        int statusCode = httpResult.getStatusCode();
                        VolleyLog.e("Unexpected response code %d for %s", Integer.valueOf(statusCode), url);
                        // A null body here means reading the body failed after the status arrived,
                        // and that case is retried as a network error.
                        if (body != null) {
                            NetworkResponse networkResponse = new NetworkResponse(statusCode, body, false, SystemClock.elapsedRealtime() - elapsedRealtime, Collections.unmodifiableList((List) httpResult.getHeaders()));
                            // Only 401 and 403 are retried among responses with a body; other 4xx
                            // fail at once, and every remaining status fails as a ServerError.
                            if (statusCode == 401 || statusCode == 403) {
                                retryResult = new RetryResult("auth", new AuthFailureError(networkResponse));
                            } else if (statusCode >= 400 && statusCode <= 499) {
                                throw new ServerError(networkResponse);
                            } else {
                                throw new ServerError(networkResponse);
                            }
                        } else {
                            retryResult = new RetryResult("network", new NoConnectionError());
                        }
                    }
                }
                // The retry policy throws the VolleyError once no attempts remain. The request is
                // then marked as given up and the error propagates.
                RetryPolicy retryPolicy = volleyRequest.getRetryPolicy();
                int timeout = retryPolicy.getCurrentTimeout();
                try {
                    VolleyError volleyError = (VolleyError) retryResult.error;
                    // The timeout doubles on each retry, e.g. 2500 becomes 5000; the markers below
                    // record the value before the increase.
                    // Counting from zero, the first failure bumps attempts to 1 and loops again,
                    // and the second makes it 2 and gives up, so a request gets at most one retry.
                    retryPolicy.retry(volleyError);
                } catch (VolleyError e) {
                    volleyRequest.addMarker((String) retryResult.tag + "-timeout-giveup [timeout=" + timeout + "]");
                    throw e;
                }
                // On a retry the loop starts over and rebuilds the conditional headers from the
                // cache entry.
                volleyRequest.addMarker((String) retryResult.tag + "-retry [timeout=" + timeout + "]");
            }
        } catch (Throwable th) {
            // rethrow lets the checked VolleyError leave a method that declares no checked
            // exceptions.
            throw rethrow(th);
        }
    }

    /**
     * Turns the server's rule array into AnsweringRule objects and posts the list to the LiveData
     * in secondary; postValue can be called from a background thread. A JSONException or
     * ParseException stops at the rule being built, but rules finished before it are still logged
     * and posted.
     */
    public final void parseAnsweringRules(JSONArray jSONArray) {
        ArrayList arrayList = new ArrayList();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("MMMM dd, yyyy");
        SimpleDateFormat simpleDateFormat4 = new SimpleDateFormat("yyyy-mm-dd");
        // The same two arrays are reused for every rule
        String[] ruleParameters = new String[6];
        String[] dayRanges = new String[7];
        try {
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                JSONArray timeRanges = jSONObject.has("time_range_data") ? jSONObject.getJSONArray("time_range_data") : null;
                // Cleared for each rule so that days from the previous rule do not carry over.
                for (int day = 0; day < 7; day++) {
                    dayRanges[day] = null;
                }
                int rangeIndex = 0;
                while (timeRanges != null && rangeIndex < timeRanges.length()) {
                    JSONObject range = timeRanges.getJSONObject(rangeIndex);
                    // Time ranges with a numeric day go into dayRanges at that day, which must be
                    // 0 to 6. For example, day 2 from 09:00 to 17:30 becomes "09:00 AM to 05:30
                    // PM". A second range on the same day is appended after a newline.
                    if (!range.getString("days").contentEquals("*")) {
                        String todFrom = range.getString("tod_from");
                        String todTo = range.getString("tod_to");
                        Date fromTime = simpleDateFormat.parse(todFrom);
                        Date toTime = simpleDateFormat.parse(todTo);
                        if (dayRanges[range.getInt("days")] == null) {
                            dayRanges[range.getInt("days")] = simpleDateFormat2.format(fromTime) + " to " + simpleDateFormat2.format(toTime);
                        } else {
                            int day = range.getInt("days");
                            dayRanges[day] = dayRanges[day] + "\n" + simpleDateFormat2.format(fromTime) + " to " + simpleDateFormat2.format(toTime);
                        }
                    }
                    rangeIndex++;
                }
                // time_frame, priority and enable are required; if one is missing, getString or
                // getInt throws and parsing ends.
                String name = jSONObject.getString("time_frame");
                ruleParameters[0] = "";
                ruleParameters[1] = "";
                ruleParameters[2] = "";
                ruleParameters[3] = "";
                ruleParameters[4] = "";
                ruleParameters[5] = "";
                if (jSONObject.has("sim_parameters")) {
                    ruleParameters[0] = jSONObject.getString("sim_parameters");
                }
                if (jSONObject.has("fnr_parameters")) {
                    ruleParameters[1] = jSONObject.getString("fnr_parameters");
                }
                if (jSONObject.has("fna_parameters")) {
                    ruleParameters[2] = jSONObject.getString("fna_parameters");
                }
                if (jSONObject.has("fbu_parameters")) {
                    ruleParameters[3] = jSONObject.getString("fbu_parameters");
                }
                if (jSONObject.has("for_parameters")) {
                    ruleParameters[4] = jSONObject.getString("for_parameters");
                }
                if (jSONObject.has("foa_parameters")) {
                    ruleParameters[5] = jSONObject.getString("foa_parameters");
                }
                // A missing active field counts as inactive.
                boolean active = jSONObject.has("active") && jSONObject.getBoolean("active");
                boolean foaEnabled = jSONObject.has("foa_control") && jSONObject.getString("foa_control").contentEquals("e");
                // The wildcard time frame is shown as the localized "always apply" text when a
                // context is available.
                if (name.contentEquals("*") && ((Application) this.context).getApplicationContext() != null) {
                    name = ((Application) this.context).getApplicationContext().getString(R.string.always_apply);
                }
                // The third argument is true when enable equals "no". Each control flag is true
                // only when its field exists and equals "e".
                AnsweringRule answeringRule = new AnsweringRule(name, jSONObject.getInt("priority"), jSONObject.getString("enable").contentEquals("no"), active, jSONObject.has("sim_control") && jSONObject.getString("sim_control").contentEquals("e"), jSONObject.has("fnr_control") && jSONObject.getString("fnr_control").contentEquals("e"), jSONObject.has("fna_control") && jSONObject.getString("fna_control").contentEquals("e"), jSONObject.has("fbu_control") && jSONObject.getString("fbu_control").contentEquals("e"), jSONObject.has("for_control") && jSONObject.getString("for_control").contentEquals("e"), jSONObject.has("scr_control") && jSONObject.getString("scr_control").contentEquals("e"), jSONObject.has("dnd_control") && jSONObject.getString("dnd_control").contentEquals("e"), ruleParameters, dayRanges, foaEnabled, (Application) this.context);
                // The second pass over the ranges collects date-only ranges, meaning days "*" with
                // a start other than "now". The parse calls only validate the two strings and
                // throw ParseException when they do not match; the displayed text comes from
                // CallIdMapper.formatDate.
                for (int dateIndex = 0; timeRanges != null && dateIndex < timeRanges.length(); dateIndex++) {
                    JSONObject range = timeRanges.getJSONObject(dateIndex);
                    if (range.getString("days").contentEquals("*") && !range.getString("date_from").contentEquals("now")) {
                        String dateFrom = range.getString("date_from");
                        String dateTo = range.getString("date_to");
                        simpleDateFormat4.parse(String.format(dateFrom));
                        simpleDateFormat4.parse(String.format(dateTo));
                        answeringRule.dateRanges.add(CallIdMapper.formatDate(dateFrom) + " to " + CallIdMapper.formatDate(dateTo));
                    }
                }
                arrayList.add(answeringRule);
            }
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
        Log.d("AnsweringRuleHelper", "processGetAnsweringRules: Finished");
        // Logs name, priority and order for each parsed rule before the list is published.
        for (int index = 0; index < arrayList.size(); index++) {
            AnsweringRule rule = (AnsweringRule) arrayList.get(index);
            StringBuilder ruleInfo = a_2.i("printRuleInfo: Index: ", index, " Name: ");
            ruleInfo.append(rule.name);
            ruleInfo.append(" Priority: ");
            ruleInfo.append(rule.priority);
            ruleInfo.append(" Order: ");
            ruleInfo.append(rule.order);
            AppUtils.logDebugDetail("AnsweringRuleHelper", ruleInfo.toString());
        }
        ((MutableLiveData) this.secondary).postValue(arrayList);
    }

    /**
     * Saves the minimum width and height, sets them to zero while the new size is applied, then
     * restores them, storing a negative minimum as 0. For example, a saved -1 is restored as 0 and
     * a saved 120 as 120. Finally it lays out the root container in context using the given pass.
     */
    public final void setNodeBounds(ConstraintWidgetContainer graphWidget, int pass, int x, int y) {
        int savedX = graphWidget.getMinWidth();
        int savedY = graphWidget.getMinHeight();
        graphWidget.setMinWidth(0);
        graphWidget.setMinHeight(0);
        graphWidget.setWidth(x);
        graphWidget.setHeight(y);
        if (savedX < 0) {
            graphWidget.setMinWidth(0);
        } else {
            graphWidget.setMinWidth(savedX);
        }
        if (savedY < 0) {
            graphWidget.setMinHeight(0);
        } else {
            graphWidget.setMinHeight(savedY);
        }
        ConstraintWidgetContainer rootWidget = (ConstraintWidgetContainer) this.context;
        rootWidget.setPass(pass);
        rootWidget.layout();
    }

    /**
     * Rebuilds the list in primary with the children that use MATCH_CONSTRAINT on at least one
     * axis. A child that is FIXED horizontally but MATCH_CONSTRAINT vertically is included. The
     * graph is then invalidated.
     */
    public final void collectDraggableNodes(ConstraintWidgetContainer graphWidget) {
        ((ArrayList) this.primary).clear();
        int size = graphWidget.mChildren.size();
        for (int i = 0; i < size; i++) {
            ConstraintWidget graphNode = graphWidget.mChildren.get(i);
            DimensionBehaviour[] dimensions = graphNode.mListDimensionBehaviors;
            if (dimensions[0] == DimensionBehaviour.MATCH_CONSTRAINT || dimensions[1] == DimensionBehaviour.MATCH_CONSTRAINT) {
                ((ArrayList) this.primary).add(graphNode);
            }
        }
        graphWidget.invalidateGraph();
    }

    @Override
    public final void onSuccess(VolleyError volleyError, int i, Object obj) {
        // Despite the success callback, this method receives a failure and only logs it. It
        // returns silently when the error or its network response is null.
        if (volleyError == null) {
            return;
        }
        NetworkResponse networkResponse = volleyError.networkResponse;
        if (networkResponse == null) {
            return;
        }
        Map map = networkResponse.headers;
        // When headers are present they are logged with the error; otherwise only the message is
        // logged, and only if it is not null.
        if (map != null) {
            String message = StringBuilders.format("Volley Error AnsweringRuleFragment, requestType: ", i);
            LogFormatter.logWithHeaders(volleyError, new StringBuilder(), " ", map, message);
        } else if (volleyError.getMessage() != null) {
            AppUtils.logErrorDetail(StringBuilders.format("Volley error AnsweringRuleFragment, requestType: ", i), volleyError.getMessage());
        }
    }

    /**
     * Set by each constructor; in the code shown only createParameters reads it, to choose between
     * AES-EAX and HMAC.
     */
    public int variant;
    /**
     * What primary, secondary and context hold depends on the constructor or caller, and each
     * method casts them to the types it needs.
     */
    public Object primary;
    public Object secondary;
    public Object context;

    /**
     * Ignores its argument. Variant 8 sends createParameters down the HMAC branch.
     */
    public TransactionHolder(Object obj) {
        this(8, 0);
    }

    /**
     * Generic type erasure turns the cast into a no-op, so a checked throwable escapes without a
     * throws clause. The RuntimeException return type lets callers write throw rethrow(t); the
     * method never actually returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /** The reason tag and error of a failed attempt that may be retried. */
    private static final class RetryResult {
        /**
         * Used as the prefix of the retry and give-up markers, for example "socket-retry".
         */
        final Object tag;
        /**
         * Cast back to VolleyError and passed to the retry policy.
         */
        final Object error;

        RetryResult(String tag, VolleyError error) {
            this.tag = tag;
            this.error = error;
        }
    }
}
