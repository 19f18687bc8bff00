/*
 * Bundles unrelated callback and factory implementations into one class, and the integer kind
 * chooses the variant in the methods that switch on it. One instance can act as a JSON settings
 * parser, a Gson object constructor, a Tink engine factory, a Glide GIF encoder and model-loader
 * factory, a Room post-migration hook and a set of Volley and result callbacks. kind is set by the
 * constructor that runs, so a caller must pick the constructor or value that gives the wanted
 * variant, for example 13 for KeyFactory or 23 for a LinkedHashSet. kind is a public field and can
 * be reassigned later. The companion's helpers for saved state and navigation read no instance
 * state.
 */
package app.bootstrap

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.Navigator
import androidx.room.migration.AutoMigrationSpec
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.sqlite.db.SupportSQLiteDatabase
import app.call.listeners.StackTraceCompressor
import app.domain.DomainManager
import app.json.ParsedRecord
import app.json.RecordParser
import app.logging.AppUtils
import com.android.volley.NetworkResponse
import com.android.volley.VolleyError
import com.bumptech.glide.load.EncodeStrategy
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceEncoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.model.ByteArrayLoader
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.StringLoader
import com.bumptech.glide.load.model.UnitModelLoader
import com.bumptech.glide.load.resource.bitmap.Downsampler
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.util.ByteBufferUtil
import com.bumptech.glide.util.pool.FactoryPools
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.api.Result
import com.google.android.gms.common.internal.PendingResultUtil
import com.google.crypto.tink.subtle.EngineWrapper
import com.google.gson.internal.ObjectConstructor
import com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment
import com.lanralin.snapmobileandroid.objects.ConversationSession
import com.lanralin.snapmobileandroid.utilities.ErrorListener
import com.lanralin.snapmobileandroid.utilities.ResultCallback
import com.lanralin.snapmobileandroid.utilities.SuccessListener
import formatting.LogFormatter
import java.io.File
import java.io.IOException
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.util.concurrent.ConcurrentSkipListMap
import org.json.JSONException
import org.json.JSONObject
import model.Payload

// kind selects which behaviour the shared implementations below use
class AppComponents(@JvmField var kind: Int) : RecordParser, ObjectConstructor<Any>, ErrorListener, ResultCallback,
        SuccessListener, AutoMigrationSpec, PendingResultUtil.ResultConverter<Result, Any?>, EngineWrapper<Any>,
        FactoryPools.Resetter<Any>, ResourceEncoder<GifDrawable>, Downsampler.DecodeCallbacks, ModelLoaderFactory<Any, Any> {

    /**
     * The no-argument form selects kind 15, which matches no explicit case, so every switching
     * method takes its else branch: MessageDigest, the String stream loader and LinkedHashMap.
     */
    constructor() : this(15)

    constructor(kind: Int, extra: Int) : this(kind)

    /**
     * Any owner, including null, yields kind 16, which also falls through to every else branch.
     */
    constructor(owner: Any?) : this(16)

    override fun teardown() {
    }

    override fun convert(source: Result): Any? {
        // The cast throws ClassCastException if the result is any Result type other than a sign-in
        // result.
        return (source as GoogleSignInResult).signInAccount
    }

    @Throws(NoSuchAlgorithmException::class)
    override fun getInstance(algorithm: String, provider: Provider?): Any {
        // Kind 13 builds a KeyFactory and every other kind a MessageDigest. A null provider uses
        // the default provider lookup, otherwise the given provider is used, and
        // NoSuchAlgorithmException propagates if the algorithm is unavailable.
        return when (kind) {
            13 -> if (provider == null) KeyFactory.getInstance(algorithm) else KeyFactory.getInstance(algorithm, provider)
            else -> if (provider == null) MessageDigest.getInstance(algorithm) else MessageDigest.getInstance(algorithm, provider)
        }
    }

    fun e(): String? {
        return null
    }

    override fun onComplete(code: Int, tag: Any?, response: String?) {
        AppUtils.logDebugDetail("ServerContact", "Contact successfully changed")
    }

    override fun getEncodeStrategy(options: Options): EncodeStrategy {
        // SOURCE makes Glide cache the original GIF bytes rather than a transformed result, and
        // those bytes are what encode writes.
        return EncodeStrategy.SOURCE
    }

    override fun encode(data: Resource<GifDrawable>, file: File, options: Options): Boolean {
        val drawable = data.get()
        var encoded: Boolean
        try {
            // A read-only duplicate is written, so the copy's position changes do not disturb the
            // drawable's own buffer.
            ByteBufferUtil.toFile(drawable.buffer.asReadOnlyBuffer(), file)
            encoded = true
        } catch (e: IOException) {
            // Priority 5 is Log.WARN, so the failure is logged only when that level is enabled for
            // the tag. Returning false tells Glide the cache write failed.
            if (Log.isLoggable("GifEncoder", 5)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e)
            }
            encoded = false
        }
        return encoded
    }

    override fun onError(response: NetworkResponse, code: Int) {
    }

    override fun onObtainBounds() {
    }

    override fun build(factory: MultiModelLoaderFactory): ModelLoader<Any, Any> {
        // Kind 21 yields a ByteBuffer loader, 22 a pass-through unit loader and other kinds a
        // String-to-InputStream loader. The unchecked cast only erases the differing type
        // parameters, so callers must request models the chosen loader handles.
        return when (kind) {
            21 -> ByteArrayLoader.ByteBufferFactory().build(factory)
            22 -> UnitModelLoader.Factory.getInstance<Any>().build(factory)
            else -> StringLoader.StreamFactory().build(factory)
        } as ModelLoader<Any, Any>
    }

    override fun reset(pooled: Any) {
        (pooled as MutableList<*>).clear()
    }

    override fun onPostMigrate(database: SupportSQLiteDatabase) {
        // Runs after the Room auto-migration and rewrites stored zero last_enqueue_time values to
        // -1. Rows with any other value are left unchanged.
        database.execSQL("UPDATE WorkSpec SET `last_enqueue_time` = -1 WHERE `last_enqueue_time` = 0")
    }

    override fun onDecodeComplete(pool: BitmapPool, bitmap: Bitmap) {
    }

    /**
     * Builds settings from JSON with a default for each optional key: a 3600 s cache, 10.0
     * on-demand uploads per minute, backoff base 1.2, a 60 s backoff step, 8 custom exception
     * events and flags true/false/false. Only features is required, and getJSONObject throws
     * JSONException when it is absent. The manager argument is not read.
     */
    @Throws(JSONException::class)
    override fun parse(manager: DomainManager, obj: JSONObject): ParsedRecord {
        obj.optInt("settings_version", 0)
        val expirationInSeconds = obj.optInt("cache_duration", 3600).toLong()
        val remoteReportsOnDemandThresholdPerMinute = obj.optDouble("on_demand_upload_rate_per_minute", 10.0)
        val remoteReportsOnDemandBackoffBase = obj.optDouble("on_demand_backoff_base", 1.2)
        val remoteReportsOnDemandBackoffStepSeconds = obj.optInt("on_demand_backoff_step_duration_seconds", 60)
        val session = if (obj.has("session")) {
            val session: JSONObject = obj.getJSONObject("session")
            // When session exists but lacks max_custom_exception_events, the limit still defaults
            // to 8.
            StackTraceCompressor(session.optInt("max_custom_exception_events", 8))
        } else {
            StackTraceCompressor(JSONObject().optInt("max_custom_exception_events", 8))
        }
        val features: JSONObject = obj.getJSONObject("features")
        val featureFlags = Payload(
                features.optBoolean("collect_reports", true),
                features.optBoolean("collect_anrs", false),
                features.optBoolean("collect_build_ids", false)
        )
        // expires_at is used unchanged, so it is taken as epoch milliseconds. In the derived case,
        // cache_duration 120 gives 120 * 1000 = 120,000 ms after the current time.
        val expiresAtTimeMillis = if (obj.has("expires_at")) {
            obj.optLong("expires_at")
        } else {
            // Without expires_at, derive the expiry from cache_duration
            expirationInSeconds * 1000L + System.currentTimeMillis()
        }
        // Argument order must match the ParsedRecord constructor: expiry, session limit, feature
        // flags, then the three on-demand rate settings.
        return ParsedRecord(
                expiresAtTimeMillis,
                session,
                featureFlags,
                remoteReportsOnDemandThresholdPerMinute,
                remoteReportsOnDemandBackoffBase,
                remoteReportsOnDemandBackoffStepSeconds
        )
    }

    fun q(time: Long, message: String?) {
        return
    }

    override fun construct(): Any {
        // Kind 23 gives an insertion-ordered set, 24 a sorted concurrent map and any other kind an
        // insertion-ordered map. The sorted map needs mutually comparable keys.
        return when (kind) {
            23 -> LinkedHashSet<Any?>()
            24 -> ConcurrentSkipListMap<Any?, Any?>()
            else -> LinkedHashMap<Any?, Any?>()
        }
    }

    /**
     * Schedules a message refresh whenever a chat fragment instance exists, even when there is an
     * error. It logs details only when a network response is attached: headers go through
     * LogFormatter, otherwise the message is logged alone.
     */
    override fun onSuccess(error: VolleyError?, code: Int, tag: Any?) {
        val sessions = ConversationSession.sessions
        val chatFragment = ChatAndSMSFragment.instance
        if (chatFragment != null) {
            // Posting to the main looper lets this callback run on any thread while the fragment
            // is touched only on the UI thread.
            Handler(Looper.getMainLooper()).post {
                chatFragment.refreshMessages()
            }
        }
        if (error == null) {
            return
        }
        // An error with no network response attached is not logged at all.
        val response = error.networkResponse ?: return
        val headers = response.headers
        val message = error.message
        if (headers != null) {
            LogFormatter.logWithHeaders(error, StringBuilder(), " ", headers, "Volley Error New Messages")
        } else if (message != null) {
            AppUtils.logErrorDetail("Volley error new messages", message)
        }
    }

    companion object {
        @JvmStatic
        fun createSavedStateController(owner: SavedStateRegistryOwner): SavedStateRegistryController {
            return SavedStateRegistryController.create(owner)
        }

        /**
         * Creates a [SavedStateHandle] from a previously saved bundle, or from the default
         * values when nothing was saved.
         */
        @JvmStatic
        fun restoreSavedState(savedState: Bundle?, defaultState: Bundle?): SavedStateHandle {
            // With no saved bundle, defaults are copied key by key into a new map, so later
            // changes to the handle do not alter defaultState.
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
            // The bundle's class loader is set before reading so parcelled values are unmarshalled
            // with the loader that loaded SavedStateHandle.
            savedState.classLoader = classLoader
            val keys: ArrayList<*>? = savedState.getParcelableArrayList<Parcelable>("keys")
            val values: ArrayList<*>? = savedState.getParcelableArrayList<Parcelable>("values")
            // The saved form is two parallel lists paired by index. A missing list or a length
            // mismatch raises IllegalStateException. For example, keys [a, b] and values [1, 2]
            // restore {a=1, b=2} in that order.
            check(!(keys == null || values == null || keys.size != values.size)) { "Invalid bundle passed as restored state" }
            val map = LinkedHashMap<String, Any?>()
            val size = keys.size
            var i = 0
            while (i < size) {
                map[keys[i] as String] = values[i]
                i += 1
            }
            return SavedStateHandle(map)
        }

        // Names already read from navigator classes (the cache NavigatorProvider keeps privately)
        private val navigatorNames = HashMap<Class<*>, String>()

        /**
         * Returns the name from the [Navigator.Name] annotation of the given class, caching it.
         *
         * @throws IllegalArgumentException if the class has no such annotation
         */
        @JvmStatic
        fun getNavigatorName(navigatorClass: Class<*>): String {
            var name = navigatorNames[navigatorClass]
            if (name == null) {
                val annotation = navigatorClass.getAnnotation(Navigator.Name::class.java) as Navigator.Name?
                name = annotation?.value
                // An empty annotation value is rejected the same way as a missing annotation.
                // Nothing is cached on failure, so a later call reads the class again.
                require(!(name == null || name.isEmpty())) { "No @Navigator.Name annotation found for " + navigatorClass.simpleName }
                navigatorNames[navigatorClass] = name
            }
            return name!!
        }

        // Follows the start node chain from the graph's start destination down to its last entry
        @JvmStatic
        fun lastElement(navController: NavGraph): NavDestination {
            // The start destination is first searched recursively through nested graphs. Each
            // later step looks only in the current graph for its start id, and stops at a
            // non-graph node or an unmatched id. If the first lookup fails, the sequence is empty
            // and last() throws NoSuchElementException.
            val startNode = navController.findNode(navController.startDestinationId, true)
            return generateSequence(startNode) { (it as? NavGraph)?.let { graph -> graph.findNode(graph.startDestinationId) } }.last()
        }
    }
}
