/*
 * Combines a settings fallback, a domain lookup, Volley callbacks and assorted factories in one
 * class chosen by kind, plus a process-wide instance. The no-argument constructor clears the
 * cached residential flag and registers itself as instance, so getInstance creates one only when
 * none exists yet. isResidential waits on a retrying server request and caches its answer in
 * residential. onComplete clears the session list before handing the response to a background
 * task, and then() only logs a failed task.
 */
package app.domain

import android.content.Context
import android.util.Log
import app.api.ApiClient
import app.call.listeners.StackTraceCompressor
import app.chat.tasks.ChatTaskRunner
import app.json.ParsedRecord
import app.json.RecordParser
import app.logging.AppUtils
import com.android.volley.Response
import com.android.volley.VolleyError
import com.bumptech.glide.util.pool.FactoryPools
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.crypto.tink.subtle.EngineWrapper
import com.google.gson.internal.ObjectConstructor
import com.lanralin.snapmobileandroid.objects.ConversationSession
import com.lanralin.snapmobileandroid.utilities.ResultCallback
import com.lanralin.snapmobileandroid.utilities.VolleyUtility
import formatting.LogFormatter
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.util.TreeMap
import java.util.TreeSet
import javax.crypto.KeyAgreement
import javax.crypto.Mac
import org.json.JSONArray
import org.json.JSONObject
import org.linphone.LinphoneActivity
import app.callhistory.UserSession
import model.Payload

// kind selects which behaviour the shared implementations below use
class DomainManager(@JvmField var kind: Int) : EngineWrapper<Any>, FactoryPools.Factory<Any>, Continuation<Any?, Any?>, RecordParser,
        ObjectConstructor<Any>, ResultCallback, Response.ErrorListener {
    companion object {
        @JvmField
        var residential: Boolean? = null

        @JvmField
        var instance: DomainManager? = null

        @JvmStatic
        fun defaultSettings(manager: DomainManager): ParsedRecord {
            // Uses the same values that AppComponents.parse falls back to: 8 exception events,
            // flags true/false/false, a 3,600,000 ms (one hour) expiry, 10.0 uploads per minute,
            // backoff base 1.2 and a 60 s step.
            val session = StackTraceCompressor(8)
            val featureFlags = Payload(true, false, false)
            val expiresAt = System.currentTimeMillis() + 3600000
            return ParsedRecord(expiresAt, session, featureFlags, 10.0, 1.2, 60)
        }

        @JvmStatic
        fun getInstance(): DomainManager {
            // The constructor itself assigns instance, so this assignment repeats what it already
            // did.
            if (instance == null) instance = DomainManager()
            return instance!!
        }

        // Asks the server whether the current domain is marked residential; false on any failure
        @JvmStatic
        fun isResidential(context: Context): Boolean {
            // residential reads false while the request is in flight, so an earlier true does not
            // persist.
            residential = false
            AppUtils.logDebugDetail("Domain", "finding residential")
            // Without a domain, no request is made and the answer is false.
            if (UserSession.getDomain() != null && UserSession.getDomain() != "") {
                try {
                    val params = "object=domain&action=read&domain=" + UserSession.getDomain() + "&format=json"
                    // The response is returned synchronously as a string, so the caller waits
                    // until the request and any retries finish.
                    val apiResponseString = ApiClient.requestWithRetry(
                        UserSession.instance.apiBaseUrl,
                        params,
                        StackTraceCompressor(-1, 4),
                        VolleyUtility.getUserAgent(context)
                    )
                    // The reply is read as a JSON array whose first object describes the domain.
                    // An empty array or non-JSON text throws and ends in false.
                    val domain = JSONArray(apiResponseString).getJSONObject(0)
                    AppUtils.logDebugDetail("Domain", "isResidential: " + domain.toString())
                    if (domain.has("resi")) {
                        // Only the exact string yes counts as residential. Any other value, or a
                        // missing resi key, gives false.
                        val isResi = domain.getString("resi") == "yes"
                        residential = isResi
                        return isResi
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            residential = false
            return false
        }
    }

    constructor(formatter: LogFormatter) : this(19)

    constructor(owner: Any?) : this(11)

    /**
     * Only this form registers itself as the shared instance and clears the cached residential
     * flag, and the other constructors do neither.
     */
    constructor() : this(27) {
        residential = null
        instance = this
    }

    @Throws(NoSuchAlgorithmException::class)
    override fun getInstance(algorithm: String, provider: Provider?): Any {
        return when (kind) {
            // Kind 13 builds a KeyAgreement and every other kind a Mac, with a null provider
            // meaning the default lookup.
            13 -> if (provider == null) KeyAgreement.getInstance(algorithm) else KeyAgreement.getInstance(algorithm, provider)
            else -> if (provider == null) Mac.getInstance(algorithm) else Mac.getInstance(algorithm, provider)
        }
    }

    override fun create(): Any {
        // Each call returns a new empty ArrayList for the pool to hand out.
        return ArrayList<Any?>()
    }

    override fun onComplete(code: Int, tag: Any?, response: String?) {
        if (response != null) {
            AppUtils.logDebugDetail("Volley Response New Messages", response)
            // Existing sessions are cleared before the background task (kind 14) processes the
            // response. A null response leaves everything untouched.
            ConversationSession.sessions?.clear()
            LinphoneActivity.executor.submit(ChatTaskRunner(this, 14, response))
        }
    }

    /**
     * When headers are present, the error is logged through LogFormatter and the method returns.
     * Otherwise the message is logged if there is one, and a null error logs nothing.
     */
    override fun onErrorResponse(error: VolleyError?) {
        if (error != null) {
            val response = error.networkResponse
            if (response != null) {
                val headers = response.headers
                if (headers != null) {
                    LogFormatter.logWithHeaders(error, StringBuilder(), " ", headers, "Auth Refresh Password Volley Error")
                    return
                }
            }
        }
        val message = error?.message
        if (error != null && message != null) {
            AppUtils.logErrorDetail("Auth Refresh Password Volley error", message)
        }
    }

    override fun then(task: Task<Any?>): Any? {
        if (!task.isSuccessful) {
            // Returns null in both cases, so this continuation only reports failures and passes no
            // value on.
            Log.e("FirebaseCrashlytics", "Error fetching settings.", task.exception)
        }
        return null
    }

    override fun parse(manager: DomainManager, obj: JSONObject): ParsedRecord {
        // Ignores the JSON and returns fresh defaults with a new one-hour expiry.
        return defaultSettings(manager)
    }

    override fun construct(): Any {
        // Kind 23 gives a sorted set, 24 a list and other kinds a sorted map. The sorted
        // collections need comparable elements or keys.
        return when (kind) {
            23 -> TreeSet<Any?>()
            24 -> ArrayList<Any?>()
            else -> TreeMap<Any?, Any?>()
        }
    }
}
