/*
 * fetchDailyStats sends a read request with retry and passes this object as all three callbacks,
 * with request type 1. onComplete parses the answer and sets statsData; onSuccess and onError only
 * log, so a failed request leaves the last posted value in place. Because statsData uses setValue
 * and not postValue, onComplete has to run on the main thread.
 */
package requests;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import app.callcenter.model.DailyCallStats;
import app.callhistory.UserSession;
import app.util.CallIdMapper;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.utilities.ErrorListener;
import com.lanralin.snapmobileandroid.utilities.ResultCallback;
import com.lanralin.snapmobileandroid.utilities.SuccessListener;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The agent's daily call statistics, shared by the contact center screens: asks the server for
 * them and posts the answer to statsData.
 */
public final class MessagingRequestHandler implements ResultCallback, SuccessListener, ErrorListener {
    public static MessagingRequestHandler instance;
    public final MutableLiveData<DailyCallStats> statsData = new MutableLiveData<>();

    /**
     * The instance is created lazily under the class lock. Since instance is public, code that
     * bypasses this method may still find it null.
     */
    public static synchronized MessagingRequestHandler getInstance() {
        if (instance == null) {
            instance = new MessagingRequestHandler();
        }
        return instance;
    }

    /**
     * Today's statistics of the agent over all queues; the answer comes back as request type 1,
     * like the one-queue request of QueueStatsFragment.
     */
    public final void fetchDailyStats(Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("object", "statistics");
        params.put("action", "read");
        params.put("user", UserSession.getSubscriberUser());
        params.put("domain", UserSession.getDomain());
        params.put("type", "agent");
        params.put("fields", "CH,TT,ATT,IA,IM,IAVG,OATT,OM,OAvg");
        params.put("format", "json");
        params.put("op_term_sub", UserSession.getSubscriberUser());
        params.put("range_interval", UserSession.getUtcOffsetString());
        // Both dates come from the same helper, which is called with true for the start of the
        // range and false for its end.
        params.put("start_date", CallIdMapper.getRangeDate(true));
        params.put("end_date", CallIdMapper.getRangeDate(false));
        // Request type 1 is echoed back to onComplete, which drops answers of any other type. The
        // extra object is null.
        VolleyUtility.sendRequestWithRetry(context, UserSession.instance.apiBaseUrl, params, this, this, this, 1, null);
    }

    /**
     * The answer is one statistics object, or an array holding it; an empty array posts null.
     */
    @Override
    public final void onComplete(int requestType, Object extra, String response) {
        // A null body or another request type is ignored, so statsData is left unchanged.
        if (response == null || requestType != 1) {
            return;
        }
        try {
            // nextValue returns a JSONObject or a JSONArray for this input; for an array, only
            // element 0 is used. Any other top-level value fails the cast, and the error is caught
            // and logged below without posting.
            Object json = new JSONTokener(response).nextValue();
            this.statsData.setValue(DailyCallStats.fromJson(json instanceof JSONArray ? ((JSONArray) json).optJSONObject(0) : (JSONObject) json));
        } catch (Exception e) {
            Log.d("SMA-1893", "processDailyStats: Error: " + e.getMessage());
        }
    }

    @Override
    public final void onSuccess(VolleyError volleyError, int requestType, Object extra) {
        // Only the error message is logged, and only when there is one; nothing is posted to
        // statsData.
        if (volleyError != null && volleyError.getMessage() != null) {
            Log.e("MyStatsHelper", "Volley error MyStatsHelper " + volleyError.getMessage());
        }
    }

    @Override
    public final void onError(NetworkResponse networkResponse, int requestType) {
        // Only the HTTP status code of the failed response is logged.
        Log.d("MyStatsHelper", "Volley response MyStatsHelper " + networkResponse.statusCode);
    }
}
