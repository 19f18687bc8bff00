package formatting;

// Logs a failed request: the error's message and the response headers, under the caller's label.

import app.logging.AppUtils;

import com.android.volley.VolleyError;

import java.util.Map;

public final class LogFormatter {
    private LogFormatter() {
    }

    /** Logs builder + message + separator + headers, e.g. "Volley Error X " + "Timeout" + " " + "{...}". */
    public static void logWithHeaders(VolleyError error, StringBuilder builder, String separator, Map headers, String label) {
        // Whatever the builder already holds comes first. The text is appended to the caller's
        // builder, not to a copy.
        builder.append(error.getMessage());
        builder.append(separator);
        builder.append(headers);
        AppUtils.logErrorDetail(label, builder.toString());
    }
}
