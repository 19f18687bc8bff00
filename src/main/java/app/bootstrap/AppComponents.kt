package app.bootstrap

import C0.E_2
import C0.G_2
import C0.W_2
import C0.Y_2
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.Log
import androidx.lifecycle.SavedStateHandle
import app.domain.DomainManager
import app.logging.AppUtils
import app.logging.CallbackWrapper
import com.google.firebase.components.ComponentRegistrar
import com.google.gson.internal.ObjectConstructor
import com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment
import com.lanralin.snapmobileandroid.objects.ConversationSession
import com.lanralin.snapmobileandroid.utilities.ConnectionUtils
import com.lanralin.snapmobileandroid.utilities.ResultCallback
import com.lanralin.snapmobileandroid.utilities.SuccessListener
import formatting.LogFormatter
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.util.concurrent.ConcurrentSkipListMap
import org.json.JSONException
import org.json.JSONObject
import phone.PhoneNumberFormatter
import ui.RowClickListener
import y1.l_2

// kind selects which behaviour the shared implementations below use
class AppComponents(@JvmField var kind: Int) : Q1.d_2, c2.b_2, CallbackWrapper, RowClickListener, PhoneNumberFormatter,
        f4.c_2, T3.f_2, ObjectConstructor<Any>, ConnectionUtils, ResultCallback,
        SuccessListener, J0.a_2, Q1.b_2, C1.u_2, F1.o_2, w1.m_2, J1.e_2 {

    constructor() : this(15)

    constructor(kind: Int, extra: Int) : this(kind)

    constructor(owner: Any?) : this(16)

    override fun a() {
    }

    override fun b(source: s2.l_2): Any? {
        return (source as o2.c_2).d
    }

    @Throws(NoSuchAlgorithmException::class)
    override fun c(algorithm: String, provider: Provider?): Any {
        return when (kind) {
            13 -> if (provider == null) KeyFactory.getInstance(algorithm) else KeyFactory.getInstance(algorithm, provider)
            else -> if (provider == null) MessageDigest.getInstance(algorithm) else MessageDigest.getInstance(algorithm, provider)
        }
    }

    override fun d(componentRegistrar: ComponentRegistrar): List<*> {
        val list = ArrayList<Any?>()
        for (component in componentRegistrar.components as List<T3.b_2>) {
            var current = component
            val name = current.a
            if (name != null) {
                // Only named components get a new factory; unnamed ones are added unchanged, so
                // the output keeps the input order and size.
                val factory = y4.d_2(1, current, name)
                current = T3.b_2(name, current.b, current.c, current.d, current.e, factory, current.g)
            }
            list.add(current)
        }
        return list
    }

    override fun e(): String? {
        return null
    }

    override fun f(): Any {
        return y1.E_2()
    }

    override fun onResult(code: Int, tag: Any?, response: String?) {
        AppUtils.logDebugDetail("ServerContact", "Contact successfully changed")
    }

    override fun get(): Any {
        return when (kind) {
            2 -> "com.google.android.datatransport.events"
            else -> i2.c_2(1)
        }
    }

    override fun h(options: w1.j_2): Int {
        return 1
    }

    override fun i(data: Any?, file: File, options: w1.j_2): Boolean {
        val drawable = (data as y1.F_2).get() as H1.c_2
        var encoded: Boolean
        try {
            // A read-only view is written, so the buffer's contents stay unchanged while the file
            // is written.
            P1.b_2.b((drawable.b.a.a as v1.e_2).d.asReadOnlyBuffer(), file)
            encoded = true
        } catch (e: IOException) {
            // Priority 5 is WARN, so the warning is logged only when that tag allows it.
            if (Log.isLoggable("GifEncoder", 5)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e)
            }
            encoded = false
        }
        return encoded
    }

    override fun j(response: q1.j_2, code: Int) {
    }

    override fun k() {
    }

    override fun l(factory: C1.z_2): C1.t_2 {
        return when (kind) {
            21 -> C1.f_2(0, C1.c_2(0, this))
            22 -> C1.h_2(0)
            else -> C1.D_2(factory.a(Uri::class.java, InputStream::class.java), 0)
        }
    }

    override fun m(pooled: Any?) {
        (pooled as MutableList<*>).clear()
    }

    override fun n(database: O0.c_2) {
        // Rows with 0 are rewritten to -1 so that 0 no longer stands for an unset enqueue time.
        database.h("UPDATE WorkSpec SET `last_enqueue_time` = -1 WHERE `last_enqueue_time` = 0")
    }

    override fun o(bitmap: Bitmap, target: z1.d_2) {
    }

    @Throws(JSONException::class)
    override fun p(manager: DomainManager, obj: JSONObject): f4.a_2 {
        // The version is read but not used.
        obj.optInt("settings_version", 0)
        val expirationInSeconds = obj.optInt("cache_duration", 3600).toLong()
        val remoteReportsOnDemandThresholdPerMinute = obj.optDouble("on_demand_upload_rate_per_minute", 10.0)
        val remoteReportsOnDemandBackoffBase = obj.optDouble("on_demand_backoff_base", 1.2)
        val remoteReportsOnDemandBackoffStepSeconds = obj.optInt("on_demand_backoff_step_duration_seconds", 60)
        val session = if (obj.has("session")) {
            val session: JSONObject = obj.getJSONObject("session")
            W6.a_2(session.optInt("max_custom_exception_events", 8))
        } else {
            // Without a session object the defaults apply, so the event limit falls back to 8.
            W6.a_2(JSONObject().optInt("max_custom_exception_events", 8))
        }
        // Unlike the other fields, features is required and getJSONObject throws JSONException
        // when it is absent.
        val features: JSONObject = obj.getJSONObject("features")
        val featureFlags = l_2(
                features.optBoolean("collect_reports", true),
                features.optBoolean("collect_anrs", false),
                features.optBoolean("collect_build_ids", false)
        )
        // An explicit expires_at wins; otherwise a cache_duration of 3600 s gives now + 3,600,000
        // ms.
        val expiresAtTimeMillis = if (obj.has("expires_at")) {
            obj.optLong("expires_at")
        } else {
            // Without expires_at, derive the expiry from cache_duration
            expirationInSeconds * 1000L + System.currentTimeMillis()
        }
        return f4.a_2(
                expiresAtTimeMillis,
                session,
                featureFlags,
                remoteReportsOnDemandThresholdPerMinute,
                remoteReportsOnDemandBackoffBase,
                remoteReportsOnDemandBackoffStepSeconds
        )
    }

    override fun q(time: Long, message: String?) {
        return
    }

    override fun construct(): Any {
        return when (kind) {
            23 -> LinkedHashSet<Any?>()
            24 -> ConcurrentSkipListMap<Any?, Any?>()
            else -> LinkedHashMap<Any?, Any?>()
        }
    }

    override fun onError(error: q1.p_2?, code: Int, tag: Any?) {
        val sessions = ConversationSession.sessions
        val chatFragment = ChatAndSMSFragment.instance
        if (chatFragment != null) {
            // Reloading is posted to the main thread whether or not an error is present, so the
            // chat list refreshes after every failed fetch.
            Handler(Looper.getMainLooper()).post {
                chatFragment.loadNewMessages(true)
            }
        }
        if (error == null) {
            return
        }
        // Errors with no response are not logged at all.
        val response = error.b ?: return
        val headers = response.c
        val message = error.message
        if (headers != null) {
            LogFormatter.logWithHeaders(error, StringBuilder(), " ", headers, "Volley Error New Messages")
        } else if (message != null) {
            AppUtils.logErrorDetail("Volley error new messages", message)
        }
    }

    companion object {
        @JvmStatic
        fun createStore(context: Context): N0.b_2 {
            return N0.b_2(context)
        }

        @JvmStatic
        fun createSavedStateController(owner: L0.f_2): L0.e_2 {
            return L0.e_2(owner)
        }

        /**
         * Creates a [SavedStateHandle] from a previously saved bundle, or from the default
         * values when nothing was saved.
         */
        @JvmStatic
        fun restoreSavedState(savedState: Bundle?, defaultState: Bundle?): SavedStateHandle {
            if (savedState == null) {
                return if (defaultState == null) {
                    SavedStateHandle()
                } else {
                    val state = HashMap<String, Any?>()
                    for (key in defaultState.keySet()) {
                        state[key] = defaultState.get(key)
                    }
                    SavedStateHandle(state)
                }
            }
            val classLoader = SavedStateHandle::class.java.classLoader!!
            // The class loader must be set before reading parcelables, or unmarshalling the saved
            // values can fail to find their classes.
            savedState.classLoader = classLoader
            val keys: ArrayList<*>? = savedState.getParcelableArrayList<Parcelable>("keys")
            val values: ArrayList<*>? = savedState.getParcelableArrayList<Parcelable>("values")
            // Keys and values are parallel lists; a missing list or a length mismatch means the
            // bundle was not written by the matching save, so restoring fails fast.
            check(!(keys == null || values == null || keys.size != values.size)) { "Invalid bundle passed as restored state" }
            val map = LinkedHashMap<String, Any?>()
            val size = keys.size
            var i = 0
            while (i < size) {
                // Index i pairs a key with its value, and LinkedHashMap keeps the saved order.
                map[keys[i] as String] = values[i]
                i += 1
            }
            return SavedStateHandle(map)
        }

        /**
         * Returns the name from the [W_2] annotation of the given class, caching it.
         *
         * @throws IllegalArgumentException if the class has no such annotation
         */
        @JvmStatic
        fun getNavigatorName(navigatorClass: Class<*>): String {
            // A cache hit skips the reflection; names are cached only after they pass the
            // non-empty check.
            var name = Y_2.b[navigatorClass] as String?
            if (name == null) {
                val annotation = navigatorClass.getAnnotation(W_2::class.java) as W_2?
                name = annotation?.value
                require(!(name == null || name.isEmpty())) { "No @Navigator.Name annotation found for " + navigatorClass.simpleName }
                Y_2.b[navigatorClass] = name
            }
            return name!!
        }

        // Follows the start node chain from the graph's start destination down to its last entry
        @JvmStatic
        fun lastElement(navController: G_2): E_2 {
            val startNode = navController.n(navController.v, true)
            // The sequence stops when the step function returns null, and its last element is the
            // deepest start destination.
            return generateSequence(startNode, C0.b_2.t).last()
        }

        @JvmStatic
        fun getDatabaseHolder(refHolder: y4.c_2, database: SQLiteDatabase): O0.c_2 {
            var result: O0.c_2? = refHolder.d as O0.c_2?
            if (result == null || result.b != database) {
                result = O0.c_2(database)
                refHolder.d = result
            }
            return result
        }
    }
}
