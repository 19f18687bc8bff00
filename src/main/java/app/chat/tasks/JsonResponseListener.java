/*
 * Parses a server response body as a JSON array and passes the array to the activity's
 * onMediaUrlReceived. If the body is not a JSON array, for example a JSON object, the exception is
 * printed and the activity is not called. The success and error callbacks do nothing.
 */
package app.chat.tasks;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.utilities.ErrorListener;
import com.lanralin.snapmobileandroid.utilities.ResultCallback;
import com.lanralin.snapmobileandroid.utilities.SuccessListener;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import org.json.JSONArray;

final public class JsonResponseListener implements ResultCallback, SuccessListener, ErrorListener {
	public final ChatAndSmsDetailsBubbleActivity activity;


	public JsonResponseListener(ChatAndSmsDetailsBubbleActivity activity) {
		this.activity = activity;
	}

	@Override final public void onComplete(int status, Object tag, String response) {
		try {
			JSONArray dataArray = new JSONArray(response);
			activity.onMediaUrlReceived(dataArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override final public void onSuccess(VolleyError response, int code, Object holder) {
	}

	@Override final public void onError(NetworkResponse response,int code) {

	}
}
