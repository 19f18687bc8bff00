package app.jalvibex;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * Marker type for media requests; it adds nothing to Volley's Request.
 */
public abstract class MediaRequest extends Request<String> {
    protected MediaRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
    }
}
