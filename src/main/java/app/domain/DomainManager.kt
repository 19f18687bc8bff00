package app.domain

import A4.s_2
import android.content.Context
import android.util.Log
import app.chat.tasks.ChatTaskRunner
import app.logging.AppUtils
import com.google.gson.internal.ObjectConstructor
import com.lanralin.snapmobileandroid.objects.ConversationSession
import com.lanralin.snapmobileandroid.utilities.ResultCallback
import com.lanralin.snapmobileandroid.utilities.VolleyUtility
import formatting.LogFormatter
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.Executors
import javax.crypto.KeyAgreement
import javax.crypto.Mac
import kotlinx.coroutines.tasks.await
import network.ApiClient
import org.json.JSONArray
import org.json.JSONObject
import org.linphone.LinphoneActivity
import app.callhistory.UserSession
import ui.RowClickListener
import y1.l_2

// kind selects which behaviour the shared implementations below use
class DomainManager(@JvmField var kind: Int) : Q1.b_2, c2.b_2, RowClickListener, Q2.a_2, f4.c_2,
        ObjectConstructor<Any>, ResultCallback, q1.m_2 {
    companion object {
        @JvmField
        var residential: Boolean? = null

        @JvmField
        var instance: DomainManager? = null

        @JvmStatic
        fun defaultSettings(manager: DomainManager): f4.a_2 {
            val session = W6.a_2(8)
            val featureFlags = l_2(true, false, false)
            // Settings built here expire one hour later (3,600,000 ms), matching the 3600 s
            // default cache_duration in the parsed path.
            val expiresAt = System.currentTimeMillis() + 3600000
            return f4.a_2(expiresAt, session, featureFlags, 10.0, 1.2, 60)
        }

        @JvmStatic
        fun getInstance(): DomainManager {
            // Not synchronized, so two threads arriving together can each build one; the
            // no-argument constructor also overwrites instance on every call.
            if (instance == null) instance = DomainManager()
            return instance!!
        }

        // Asks the server whether the current domain is marked residential; false on any failure
        @JvmStatic
        fun isResidential(context: Context): Boolean {
            // Starts at false so that callers reading the cached flag see a definite answer while
            // the request runs; null only means no check has happened since the no-argument
            // constructor ran.
            residential = false
            AppUtils.logDebugDetail("Domain", "finding residential")
            // With no domain set there is nothing to query, so the flag stays false and no request
            // is sent.
            if (UserSession.getDomain() != null && UserSession.getDomain() != "") {
                try {
                    val params = "object=domain&action=read&domain=" + UserSession.getDomain() + "&format=json"
                    val apiResponseString = ApiClient.requestWithRetry(
                        UserSession.instance.apiBaseUrl,
                        params,
                        W6.a_2(-1, 4),
                        VolleyUtility.getUserAgent(context)
                    )
                    // Reads only the first domain object in the array; an empty array throws and
                    // ends up as false.
                    val domain = JSONArray(apiResponseString).getJSONObject(0)
                    AppUtils.logDebugDetail("Domain", "isResidential: " + domain.toString())
                    if (domain.has("resi")) {
                        // Only the exact string "yes" counts as residential; any other value
                        // stores and returns false.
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
     * Every no-argument construction resets the cached residential flag and becomes the shared
     * instance, including construction through getInstance.
     */
    constructor() : this(27) {
        residential = null
        instance = this
    }

    suspend fun fetchInstallationId(installations: s4.d_2): s_2 {
        // Each lookup fails on its own into an empty string, so a missing token still leaves the
        // id usable and the reverse.
        val token = try {
            ((installations as s4.c_2).d().await() as s4.a_2).a
        } catch (e: Exception) {
            Log.w("InstallationId", "Error getting authentication token.", e)
            ""
        }
        val id = try {
            (installations as s4.c_2).c().await() as String
        } catch (e: Exception) {
            Log.w("InstallationId", "Error getting Firebase installation id .", e)
            ""
        }
        return s_2(id, token)
    }

    @Throws(NoSuchAlgorithmException::class)
    override fun c(algorithm: String, provider: Provider?): Any {
        return when (kind) {
            // Kind 13 gives a KeyAgreement; every other kind gives a Mac for the same algorithm
            // name.
            13 -> if (provider == null) KeyAgreement.getInstance(algorithm) else KeyAgreement.getInstance(algorithm, provider)
            else -> if (provider == null) Mac.getInstance(algorithm) else Mac.getInstance(algorithm, provider)
        }
    }

    override fun f(): Any {
        return ArrayList<Any?>()
    }

    override fun onResult(code: Int, tag: Any?, response: String?) {
        if (response != null) {
            AppUtils.logDebugDetail("Volley Response New Messages", response)
            // Cached conversation sessions are dropped before the new messages task runs, so the
            // task starts from an empty set.
            ConversationSession.sessions?.clear()
            LinphoneActivity.executor.submit(ChatTaskRunner(this, 14, response))
        }
    }

    override fun get(): Any {
        return when (kind) {
            2 -> m1.a_2(1, Executors.newSingleThreadExecutor())
            else -> g2.a_2.f
        }
    }

    override fun i(error: q1.p_2?) {
        if (error != null) {
            val response = error.b
            if (response != null) {
                val headers = response.c
                if (headers != null) {
                    // When response headers exist they are logged in full and the plain message is
                    // skipped.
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

    override fun k(task: Q2.i_2): Any? {
        if (!task.k()) {
            Log.e("FirebaseCrashlytics", "Error fetching settings.", task.g())
        }
        return null
    }

    override fun p(manager: DomainManager, obj: JSONObject): f4.a_2 {
        return defaultSettings(manager)
    }

    override fun construct(): Any {
        return when (kind) {
            23 -> TreeSet<Any?>()
            24 -> ArrayList<Any?>()
            else -> TreeMap<Any?, Any?>()
        }
    }
}
