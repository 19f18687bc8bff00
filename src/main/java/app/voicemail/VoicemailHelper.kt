/*
 * Sends voicemail API requests (read a page, forward, update or delete) and turns the JSON replies
 * into Voicemail objects for the voicemail screen. Each request goes through VolleyUtility with
 * this helper in every listener role and an int identifier. onComplete routes a read reply to
 * processVoicemails and a refresh reply to parseVoicemails, while onSuccess logs error details.
 * Both parsers queue their lists for database insertion on LinphoneActivity.executor and call
 * onUpdate on the VoicemailFragment singleton with 0 for vmail/new, 1 for vmail/save and 2 for
 * trash. Paging state (nextStart per type string, and loadedCount) lives in the companion, so
 * loadVoicemails and processVoicemails must use the same type strings.
 */
package app.voicemail

import android.content.Context
import androidx.cardview.widget.CardView
import app.callhistory.UserSession
import app.callhistory.Voicemail
import app.calllog.VoicemailFragment
import app.logging.AppUtils
import com.android.volley.NetworkResponse
import com.android.volley.VolleyError
import com.lanralin.snapmobileandroid.R
import com.lanralin.snapmobileandroid.data.VoicemailDatabase
import com.lanralin.snapmobileandroid.utilities.ContactUtility
import com.lanralin.snapmobileandroid.utilities.ErrorListener
import com.lanralin.snapmobileandroid.utilities.PhoneFormatter
import com.lanralin.snapmobileandroid.utilities.ResultCallback
import com.lanralin.snapmobileandroid.utilities.SuccessListener
import com.lanralin.snapmobileandroid.utilities.VolleyUtility
import handlers.Emitter
import handlers.EmitterRunner
import okhttp3.Protocol
import okio.Buffer
import org.json.JSONObject
import org.linphone.LinphoneActivity
import work.DialRuleLoader

/**
 * Implements the three Volley listener interfaces so one instance can be passed for all of them.
 * The identifier handed to sendRequestWithRetry tells the callbacks which request a reply belongs
 * to.
 */
class VoicemailHelper : ResultCallback, SuccessListener, ErrorListener {
    /**
     * Passes runner an Emitter over items and an empty handler list. Once run returns, it invokes
     * whatever handlers the list then holds, one after another in list order. An empty list
     * returns normally.
     */
    suspend fun runHandlersSuspending(
        items: List<Any>,
        runner: EmitterRunner
    ) {
        val handlers = mutableListOf<suspend () -> Unit>()
        runner.run(Emitter(items, handlers))

        // run every collected handler; the first failure is thrown, later ones are added as suppressed
        var failure: Throwable? = null
        for (handler in handlers) {
            try {
                handler()
            } catch (ex: Throwable) {
                if (failure == null) {
                    failure = ex
                } else {
                    // The smart cast to non-null works because failure is a local var that is not
                    // captured by any lambda.
                    failure.addSuppressed(ex)
                }
            }
        }
        failure?.let { throw it }
    }

    /**
     * Sent with identifier 2 (FORWARD_VOICEMAIL), so the reply is only logged in onComplete or
     * onSuccess.
     */
    fun forward(context: Context, voicemail: Voicemail, forwardTo: String, type: String) {
        val APIParams: HashMap<String, String?> = hashMapOf(
            "object" to "audio",
            "action" to "update"
        )
        APIParams["format"] = "json"
        APIParams["owner_domain"] = UserSession.getDomain()
        APIParams["owner"] = UserSession.getSubscriberUser()
        APIParams["index"] = voicemail.index
        // Only "new" and "vmail/new" map to vmail/new. Every other type, trash included, is sent
        // as vmail/save.
        if (type == "new" || type == "vmail/new") {
            APIParams["type"] = "vmail/new"
        } else {
            APIParams["type"] = "vmail/save"
        }
        APIParams["forward"] = forwardTo
        AppUtils.logDebugDetail("VoicemailHelper - forward", APIParams.toString())
        VolleyUtility.sendRequestWithRetry(
            context,
            UserSession.instance.apiBaseUrl,
            APIParams,
            this, this, this, 2, ArrayList<Any?>()
        )
    }

    /**
     * Dispatches on the identifier given when the request was sent. Only read and refresh replies
     * are parsed; forward and update/delete replies are only logged.
     */
    override fun onComplete(callbackIdentifier: Int, o: Any?, response: String?) {
        when (callbackIdentifier) {
            GET_VOICEMAILS -> {
                if (response == null){
                    AppUtils.logDebugDetail(TAG, "Volley Response Voicemails is empty")
                    return
                }
                AppUtils.logDebugDetail(TAG, "Volley Response Get Voicemail is not null, calling processVoicemails")
                // o holds the voicemail type and the append flag ("true"/"false")
                try {
                    // Cast or index failures, such as a payload that is not a two-element list,
                    // are printed and the reply is dropped, so no tab gets updated.
                    val voicemails = o as ArrayList<*>
                    val appendString = voicemails[1] as String
                    val appendVoice = appendString == "true"
                    processVoicemails(response, voicemails[0] as String, appendVoice)
                }catch(erer:Exception){
                    erer.printStackTrace()
                }
            }

            REFRESH_VOICEMAILS -> {
                if (response != null) {
                    AppUtils.logDebug("Volley Response Refresh Voicemail is not null")
                    try {
                        val input = o as ArrayList<*>
                        val inputValue = input[0] as String
                        // Refresh replies use parseVoicemails, which skips the contact lookup and
                        // paging bookkeeping that processVoicemails does.
                        parseVoicemails(response, inputValue)
                    }catch(erer:Exception){
                        erer.printStackTrace()
                    }
                }
            }

            FORWARD_VOICEMAIL -> if (response != null) {
                AppUtils.logDebug("Volley Response Forward Voicemail is not null")
            }

            UPDATE_DELETE_VOICEMAIL -> if (response != null) {
                AppUtils.logDebug("Volley Response Update/Delete Voicemail is not null")
            }
        }
    }

    /**
     * Requests one page of 20 voicemails of the given type. A fresh load of "vmail/save" sends
     * start 0. An append with no stored offset for that type sends start 20. A null context sends
     * nothing.
     */
    fun loadVoicemails(
        globalApplicationContext: Context?,
        type: String,
        appendString: String
    ) {
        if (globalApplicationContext == null) return
        val appendVoice = appendString == "true"
        val APIParams: HashMap<String, String?> = hashMapOf(
            "object" to "audio",
            "action" to "read"
        )
        APIParams["format"] = "json"
        APIParams["domain"] = UserSession.getDomain()
        APIParams["user"] = UserSession.getSubscriberUser()
        APIParams["type"] = type
        if (appendVoice) {
            // Reads the offset processVoicemails stored for this exact type string. An unseen type
            // starts at 20.
            APIParams["start"] = (nextStart[type] ?: 20).toString()
        } else {
            APIParams["start"] = "0"
        }
        APIParams["limit"] = 20.toString()
        // Carries [type, appendString] as the callback payload, which onComplete unpacks for
        // processVoicemails.
        val vmAndAppendString: ArrayList<String?> = ArrayList<String?>()
        vmAndAppendString.add(type)
        vmAndAppendString.add(appendString)
        // -1 is the marker processVoicemails replaces with 0 when a reply yields no entries.
        loadedCount = -1

        // The request call is handed to the shared executor instead of being made on the calling
        // thread.
        LinphoneActivity.executor.submit {
            VolleyUtility.sendRequestWithRetry(globalApplicationContext, UserSession.instance.apiBaseUrl, APIParams, this, this, this, GET_VOICEMAILS, vmAndAppendString)
        }
    }

    /**
     * Logs only the status code followed directly by the header map. No UI update happens here.
     */
    override fun onError(response: NetworkResponse, callbackIdentifier: Int) {
        AppUtils.logDebugDetail(
            "Volley response code",
            "${response.statusCode}${response.headers}"
        )
    }

    /**
     * Synchronized on the helper instance, so it never interleaves with processVoicemails on the
     * same helper.
     */
    @Synchronized
    fun parseVoicemails(response: String?, type: String) {
        // An empty reply still refreshes the matching tab: 0 for vmail/new, 1 for vmail/save, and
        // 2 for any other type.
        if (response == null || response.isEmpty()) {
            if (VoicemailFragment.getInstance() != null) {
                VoicemailFragment.getInstance()!!.onUpdate(
                    if (type == "vmail/new") 0
                    else if (type == "vmail/save") 1
                    else 2
                )
            }
            return
        }
        if (VoicemailFragment.getInstance() == null) return
        try {
            val responseObj = JSONObject(response)
            // Each top-level key is one voicemail. The key itself is stored in the Voicemail next
            // to its fields.
            val it = responseObj.keys()
            val newVoicemails = ArrayList<Voicemail>()
            while (it.hasNext()) {
                try {
                    val key = it.next()
                    val obj = responseObj.getJSONObject(key)
                    // Optional fields default to an empty string when the key is absent.
                    var fromName = ""
                    var fromUser = ""
                    var recordTime = ""
                    var messageTranscript = ""

                    if (obj.has("FromName")) {
                        fromName = obj.getString("FromName")
                    }
                    if (obj.has("FromUser")) {
                        fromUser = obj.getString("FromUser")
                    }
                    if (obj.has("RecordTime")) {
                        recordTime = obj.getString("RecordTime")
                    }
                    if (obj.has("transcription")) {
                        messageTranscript = obj.getString("transcription")
                    }
                    // A blank transcript, after trimming spaces and control characters, becomes
                    // the localized string, or the English literal when no fragment exists.
                    if (messageTranscript.trim { it <= ' ' } == "") messageTranscript = (if (VoicemailFragment.getInstance() != null)
                        VoicemailFragment.getInstance()!!.getString(R.string.transcript_unavailable)
                    else
                        "Transcript unavailable")!!
                    recordTime = normalizeTimestamp(recordTime)
                    // length and remotepath are required. org.json throws for a missing key, and
                    // the inner catch then skips only that entry.
                    val duration = obj.getString("length")
                    val audioId = obj.getString("remotepath")
                    // Only the presence of VmailForwarded counts; its value is not read.
                    val forwarded = obj.has("VmailForwarded")

                    val voicemail = Voicemail(
                        fromName, recordTime, duration, audioId, fromUser,
                        messageTranscript, key, forwarded,
                        type
                    )
                    newVoicemails.add(voicemail)
                } catch (oops: Exception) {
                    oops.printStackTrace()
                }
            }
            if (VoicemailFragment.getInstance() != null) {
                val viewModel = VoicemailFragment.getInstance()!!.viewModel
                // The view model is only checked for null. The list itself is written by
                // insertVoicemails on the executor.
                if (viewModel != null) {

                    // 24 selects the task the runnable performs with the parsed list
                    LinphoneActivity.executor.execute { insertVoicemails(newVoicemails) }
                }
            }
        } catch (oops: Exception) {
            oops.printStackTrace()
        }
        // Runs even after a parse failure, but types other than the three listed get no update on
        // this path.
        when (type) {
            "vmail/new" -> {
                VoicemailFragment.getInstance()!!.onUpdate(0)
            }

            "vmail/save" -> {
                VoicemailFragment.getInstance()!!.onUpdate(1)
            }

            "trash" -> {
                VoicemailFragment.getInstance()!!.onUpdate(2)
            }
        }
    }

    /**
     * Processes one voicemail type from a JSON response
     *
     * @param
     * append: if true, the start offset for the next page moves forward
     */
    @Synchronized
    fun processVoicemails(
        response: String?,
        type: String,
        append: Boolean
    ) {
        // The fragment reference is used for the null check and for contact name formatting. Later
        // calls fetch the singleton again.
        val dialog = VoicemailFragment.getInstance()
        AppUtils.logDebugDetail(
            TAG,
            "processVoicemails: type: $type"
        )
        if (dialog == null)
            return
        val voicemailType: Int
        // Any type other than vmail/save or trash is treated as tab 0.
        when (type) {
            "vmail/save" -> voicemailType = 1
            "trash" -> voicemailType = 2
            else -> voicemailType = 0
        }
        AppUtils.logDebugDetail(
            TAG,
            "processVoicemails: Getting voicemails for type: $voicemailType"
        )


        if (response != null) {
            AppUtils.logDebugDetail(TAG, "processVoicemails: response is not null ")
        } else {
            AppUtils.logDebugDetail(TAG, "processVoicemails: response is null ")
        }

        try {
            // A null response throws here. That throw, like malformed JSON, reaches the outer
            // catch and leads to the no-more-voicemails path below.
            val responseObj: JSONObject = if (response !== "[]") JSONObject(response!!) else JSONObject()

            val newVoicemails = ArrayList<Voicemail>()
            val it = responseObj.keys()
            while (it.hasNext()) {
                try {
                    val key = it.next()

                    val obj = responseObj.getJSONObject(key)
                    var fromName = ""
                    var fromUser = ""
                    var recordTime = ""
                    var messageTranscript = ""

                    if (obj.has("FromName")) {
                        fromName = obj.getString("FromName")
                    }
                    if (obj.has("FromUser")) {
                        fromUser = obj.getString("FromUser")
                    }
                    if (obj.has("RecordTime")) {
                        recordTime = obj.getString("RecordTime")
                    }
                    if (obj.has("transcription")) {
                        messageTranscript = obj.getString("transcription")
                    }

                    // When the caller number, after PhoneFormatter.normalize, matches a device
                    // contact, the contact's formatted name replaces the server's FromName.
                    val contact = ContactUtility.findContact(PhoneFormatter.normalize(fromUser))

                    if (contact != null) {
                        fromName = contact.getFormattedName(dialog.context)
                    }
                    val defaultReplace = "Transcript unavailable"
                    // Reading the string resource can throw, for example from a fragment without a
                    // context. This try then falls back to the literal.
                    try {
                        messageTranscript =
                            if (messageTranscript.trim { it <= ' ' } == "") (if (VoicemailFragment.getInstance() != null)
                                VoicemailFragment.getInstance()!!.getString(R.string.transcript_unavailable)
                            else
                                "Transcript unavailable") else messageTranscript
                    } catch (oops: Exception) {
                        messageTranscript = defaultReplace
                    }
                    recordTime = normalizeTimestamp(recordTime)
                    val duration = obj.getString("length")
                    val audioId = obj.getString("remotepath")
                    val forwarded = obj.has("VmailForwarded")

                    val voicemail = Voicemail(
                        fromName,
                        recordTime,
                        duration,
                        audioId,
                        fromUser,
                        messageTranscript,
                        key,
                        forwarded,
                         type
                    )

                    newVoicemails.add(voicemail)
                    // Counts only entries that parsed fully, because a throw above skips this
                    // increment.
                    loadedCount++
                } catch (oops: Exception) {
                    oops.printStackTrace()
                }
            }

            if (VoicemailFragment.getInstance() != null) {
                val viewModel = VoicemailFragment.getInstance()!!.viewModel
                if (viewModel != null) {
                    LinphoneActivity.executor.execute { insertVoicemails(newVoicemails) }
                }
            }

            // A reply with no usable entries leaves the -1 set by loadVoicemails, so it is
            // normalised to 0.
            if (loadedCount == -1) {
                loadedCount = 0
            }
            // Each type keeps its own nextStart; it only grows on appended pages, and a fresh load
            // sends start 0 and sets it back to 20, so the next append continues from 20, then 40.
            if (append) {
                nextStart[type] = (nextStart[type] ?: 20) + 20
            } else {
                nextStart[type] = 20
            }


            // After a successful parse all three tabs are refreshed, not only the one for this
            // type.
            VoicemailFragment.getInstance()!!.onUpdate(0)
            VoicemailFragment.getInstance()!!.onUpdate(1)
            VoicemailFragment.getInstance()!!.onUpdate(2)

            return
        } catch (oops: Exception) {
            oops.printStackTrace()
        }



        // Reached only when the outer parse threw. The type's noMore flag is set so the fragment
        // stops paging that folder.
        AppUtils.logInfoDetail(
            TAG,
            "The object is null, do whatever to display 'no voicemails'"
        )

        when (voicemailType) {
            1 -> {
                loadedCount = 0
                VoicemailFragment.noMoreSavedVoicemails = true
                VoicemailFragment.getInstance()!!.onUpdate(1)
            }

            2 -> {
                loadedCount = 0
                VoicemailFragment.noMoreTrashVoicemails = true
                VoicemailFragment.getInstance()!!.onUpdate(2)
            }

            else -> {
                loadedCount = 0
                VoicemailFragment.noMoreNewVoicemails = true
                VoicemailFragment.getInstance()!!.onUpdate(0)
            }
        }
    }

    /**
     * action is passed through unchanged as the API action. Unlike forward, no format field is
     * sent. A null voicemail throws at the index lookup.
     */
    fun updateOrDelete(
        globalApplicationContext: Context?, voicemail: Voicemail?, action: String?,
        type: String?
    ) {
        if (globalApplicationContext == null) return
        val APIParams: HashMap<String, String?> = hashMapOf(
            "object" to "audio",
            "action" to action
        )
        APIParams["type"] = type
        APIParams["owner_domain"] = UserSession.getDomain()
        APIParams["owner"] = UserSession.getSubscriberUser()
        APIParams["index"] = voicemail!!.index
        AppUtils.logDebugDetail(
            "VoicemailHelper - updateDelete",
            APIParams.toString()
        )
        // Identifier 3 (UPDATE_DELETE_VOICEMAIL) routes the reply to the log-only branches.
        VolleyUtility.sendRequestWithRetry(
            globalApplicationContext,
            UserSession.instance.apiBaseUrl,
            APIParams,
            this, this, this, 3, ArrayList<Any?>()
        )
    }

    /**
     * Despite its name, this receives the error report. It first refreshes the fragment's current
     * voicemailType tab whatever the outcome.
     */
    override fun onSuccess(error: VolleyError?, callbackIdentifier: Int, o: Any?) {
        val activity = VoicemailFragment.getInstance()
        if (activity != null) {
            activity.onUpdate(VoicemailFragment.voicemailType)
        }

        when (callbackIdentifier) {
            GET_VOICEMAILS -> {
                // With no error or no network response, the tab refresh above is the only effect.
                if (error == null) return
                val response = error.networkResponse ?: return
                if (response.headers != null) {
                    val i = response.headers
                    AppUtils.logErrorDetail(
                        "Volley Error Voicemails",
                        "$i ${error.message}"
                    )
                } else if (error.message != null) {
                    AppUtils.logErrorDetail("Volley error voicemails", error.message)
                }
                AppUtils.logErrorDetail(
                    TAG,
                    "Volley error voicemails" + error.message
                )
            }

            REFRESH_VOICEMAILS -> {
                if (error == null) return
                val response1 = error.networkResponse ?: return
                if (response1.headers != null) {
                    val i = response1.headers
                    AppUtils.logErrorDetail(
                        "Volley Error Refresh Voicemail",
                        "$i ${error.message}"
                    )
                } else if (error.message != null) {
                    AppUtils.logErrorDetail(
                        "Volley error refresh voicemail",
                        error.message
                    )
                }
                AppUtils.logErrorDetail(
                    TAG,
                    "Volley error refresh voicemail" + error.message
                )
            }

            FORWARD_VOICEMAIL -> {
                if (error == null) return
                val response2 = error.networkResponse ?: return
                if (response2.headers != null) {
                    val i: MutableMap<String?, String?>? = response2.headers
                    AppUtils.logErrorDetail(
                        "Volley Error Forward Voicemail",
                        "$i ${error.message}"
                    )
                } else if (error.message != null) {
                    AppUtils.logErrorDetail(
                        "Volley error forward voicemail",
                        error.message
                    )
                }
            }

            UPDATE_DELETE_VOICEMAIL -> {
                if (error == null) return
                val response3 = error.networkResponse ?: return
                if (response3.headers != null) {
                    val i: MutableMap<String?, String?>? = response3.headers


                    AppUtils.logErrorDetail(
                        "Volley Error Update/Delete Voicemail",
                        "$i ${error.message}"
                    )
                } else if (error.message != null) {
                    AppUtils.logErrorDetail(
                        "Volley error update/delete voicemail",
                        error.message
                    )
                }
            }
        }
    }

    // Stores a parsed page of one folder in the voicemail table through the DAO's insert adapter
    private fun insertVoicemails(voicemails: List<Voicemail>) {
        val database = VoicemailDatabase.INSTANCE
        // The insert runs inside database.runInTransaction. It is reached only through the
        // executor from the two parsers.
        database.runInTransaction { DialRuleLoader(this, database, 11).insert(voicemails) }
    }

    companion object {
        private const val TAG = "VoicemailHelper"
        /**
         * These values must match the ints passed to sendRequestWithRetry. forward and
         * updateOrDelete pass 2 and 3 as literals.
         */
        private const val GET_VOICEMAILS = 0
        private const val REFRESH_VOICEMAILS = 1
        private const val FORWARD_VOICEMAIL = 2
        private const val UPDATE_DELETE_VOICEMAIL = 3

        @JvmField
        var loadedCount: Int = -1
        @JvmField
        var nextStart = HashMap<String, Int>() //get 20 more at a time by default, per type

        @JvmStatic
        fun buildProtocolNames(protocols: List<Protocol?>): ArrayList<String> {
            val result: ArrayList<String> = ArrayList<String>(protocols.size)
            for (protocol in protocols) {
                if (protocol === Protocol.HTTP_1_0) continue
                result.add(protocol!!.toString())
            }
            return result
        }

        @JvmStatic
        fun encodeProtocols(protocols: List<Protocol?>): ByteArray {
            val result: Buffer? = Buffer()
            for (protocol in buildProtocolNames(protocols)) {
                result!!.writeByte(protocol.length)
                result.writeUtf8(protocol)
            }
            return result!!.readByteArray(result.size())
        }

        @JvmStatic
        fun normalizeTimestamp(recordTime: String): String {
            var recordTime = recordTime
            recordTime = recordTime.trim { it <= ' ' }
            //add seconds if they were missing
            if (recordTime[recordTime.length - 3] == ':' && recordTime[recordTime.length - 6] == ':') {
                return recordTime
            }
            return "$recordTime:00"
        }

        @JvmStatic
        fun getInstance(): VoicemailHelper? {
            if (instance == null) {
                instance = VoicemailHelper()
            }
            return instance
        }

        @JvmField
        var instance: VoicemailHelper? = null

        @JvmStatic
        fun isDalvikVm(): Boolean = "Dalvik" == System.getProperty("java.vm.name")
    }
}
