package app.callhistory;

import app.answering.GreetingsFragment;

import app.answering.TaskRunnable;

import app.greeting.GreetingRecorder;

import app.logging.AppUtils;

import formatting.LogFormatter;

import com.lanralin.snapmobileandroid.utilities.ErrorListener;
import com.lanralin.snapmobileandroid.utilities.ResultCallback;
import com.lanralin.snapmobileandroid.utilities.SuccessListener;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import app.api.ApiClient;

import com.android.volley.NetworkResponse;

import com.android.volley.VolleyError;

import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The `Greeting` class handles greeting functionality in the app.
 * It manages recording and fetching server-stored greetings.
 * A shared instance is kept and the class interacts with the server via Volley requests.
 */
public final class Greeting implements Comparable, ResultCallback, SuccessListener, ErrorListener {
    /** List of all greetings fetched from the server. */
    public static final ArrayList greetings = new ArrayList();

    /** The filename of the current greeting or recording. */
    public String fileName;

    /** The duration of the greeting. */
    public String duration;

    /** The index of the greeting in the list. */
    public int index;

    /** Indicates whether this greeting is the default one. */
    public boolean isDefault;

    /** The remote path where the greeting is stored on the server. */
    public String remotePath;

    /** The shared instance of the `Greeting` class. */
    public static Greeting instance;

    /** MediaPlayer instance for playing audio. */
    public MediaPlayer player;

    /** GreetingRecorder instance for recording new greetings. */
    public GreetingRecorder recorder;

    /** The start time of the current recording session. */
    public long recordStartTime;

    /** The maximum index of greetings on the server. */
    public static int maxIndex = 0;

    /**
     * Creates an empty greeting.
     * Initializes fields to their default values.
     */
    public Greeting() {
        // Fields not set here stay at their Java defaults: index 0, isDefault false, and null
        // strings.
        player = null;
        recorder = null;
    }

    /**
     * Custom constructor for initializing a `Greeting` object with specific values.
     * The new object becomes the shared instance.
     *
     * @param fileName The name of the greeting file.
     * @param index    The index of the greeting in the list.
     */
    public Greeting(String fileName, int index) {
        player = null;
        recorder = null;
        this.fileName = fileName;
        this.index = index;
        this.isDefault = false;

        // Every greeting parsed from the server replaces the shared instance, so after a fetch the
        // shared instance is the last greeting that was parsed.
        instance = this;
    }

    /**
     * Returns the shared instance of the `Greeting` class.
     * If the instance is null, it creates a new one.
     *
     * @return The shared instance of `Greeting`.
     */
    public static Greeting getInstance() {
        if (instance == null) {
            instance = new Greeting();
        }

        return instance;
    }

    /**
     * Fetches the list of greetings from the server using a Volley request.
     * The response is handled in the `onComplete` callback.
     */
    public final void fetchGreetings() {
        // GreetingsFragment.instance must be set before this call; a null instance throws here.
        final Context context = GreetingsFragment.instance.getContext();
        final String url = UserSession.instance.apiBaseUrl;
        final HashMap param = com.microsoft.graph.models.a_2.l("object", "audio", "action", "read");
        param.put("format", "json");
        param.put("domain", UserSession.getDomain());
        param.put("user", UserSession.getSubscriberUser());
        param.put("type", "greeting");
        // This object is passed as all three callbacks, so results arrive in onComplete, onSuccess
        // and onError.
        VolleyUtility.sendRequest(context, url, param, this, this, this);
    }

    /**
     * Starts recording a new greeting.
     * Initializes the recorder and starts the recording process.
     */
    public final void startRecording() {
        recordStartTime = System.currentTimeMillis();

        // The recorder must have been set beforehand; the constructors leave it null.
        GreetingRecorder recorder = this.recorder;
        // Microphone, 8 kHz, mono, 16-bit PCM; 1 is the initialized state
        if ((recorder.recorder = new AudioRecord(1, 8000, 16, 2, recorder.bufferSize)).getState() == 1) {
            recorder.recorder.startRecording();
        } else {
            recorder.recorder.release();
            return;
        }
        // recording is set to true only after AudioRecord has initialized and started.
        recorder.recording = true;
        new Thread(new TaskRunnable(15, recorder), "AudioRecorder Thread").start();
    }

    /**
     * Compares this `Greeting` object to another object based on their indices.
     *
     * @param greeting The other `Greeting` object to compare.
     * @return A negative integer, zero, or a positive integer as this object
     * is less than, equal to, or greater than the specified object.
     */
    @Override
    public final int compareTo(Object greeting) {
        int otherIndex = ((Greeting)greeting).index;
        return this.index > otherIndex
                ? 1
                : (this.index == otherIndex
                ? 0
                : -1);
    }

    /**
     * Callback method for handling a successful server response.
     * Parses the JSON response and populates the `greetings` list.
     *
     * @param statusCode The HTTP status code of the response.
     * @param obj        The original object that was passed in the request.
     * @param output     The response from the server as a string.
     */
    @Override
    public final void onComplete(int statusCode, Object obj, String output) {
        if (output != null) {
            AppUtils.logDebugDetail("Volley Response Greetings", output);
            // The shared list is cleared before parsing. A JSON error partway through leaves only
            // the greetings parsed before the error.
            greetings.clear();
            final GreetingsFragment instance = GreetingsFragment.instance;
            int largestGreetingNumber = 0;

            try {
                // maxIndex stays 0 if parsing fails; it is set to the largest index only after
                // every entry parses.
                maxIndex = 0;
                final JSONObject obj1 = new JSONObject(output);
                final Iterator i = obj1.keys();

                while(i.hasNext()) {
                    final JSONObject obje = obj1.getJSONObject((String)i.next());
                    String mohScript = obje.getString("moh_script");
                    String name = obje.getString("filename");
                    String stringId = obje.getString("index");
                    String duration = obje.getString("length");
                    // This read is kept because getString throws when "filedate" is missing, so
                    // such entries fail the parse like other missing fields.
                    obje.getString("filedate");
                    String remotePath = obje.getString("remotepath");
                    // A non-numeric index throws a NumberFormatException, which is not caught by
                    // the JSONException handler.
                    final int idNumber = Integer.parseInt(stringId);
                    if (idNumber > largestGreetingNumber) {
                        largestGreetingNumber = idNumber;
                    }

                    // An empty moh_script falls back to the file name for display.
                    if (mohScript == null || mohScript.length() == 0) {
                        mohScript = name;
                    }

                    final Greeting greeting = new Greeting(mohScript, idNumber);
                    greeting.duration = duration;
                    // Removes "amp;" left over from HTML-escaped ampersands, so "&amp;" becomes
                    // "&".
                    greeting.remotePath = remotePath.replace("amp;", "");
                    if (idNumber == ApiClient.vmailGreeting) {
                        greeting.isDefault = true;
                    }

                    greetings.add(greeting);
                }

                maxIndex = largestGreetingNumber;
            } catch (JSONException e) {
                System.err.println(
                        instance == null
                            || instance.getContext() == null
                                ? "Exception in answering rules"
                                : instance.getContext().getString(2131952125));
            }

            // Greetings are sorted by index in ascending order, using compareTo.
            Collections.sort(greetings);
            AppUtils.logDebugDetail("GreetingsFragment", "onUpdate: ");
            // instance is dereferenced without a null check here, although the catch above allows
            // for null.
            if (instance.getActivity() != null) {
                instance.refreshState(3);
            }
        }
    }

    /**
     * Callback method for handling error responses from the server.
     * Logs the status code and headers for debugging.
     *
     * @param response   The error response from the server.
     * @param statusCode The HTTP status code of the response.
     */
    @Override
    public final void onError(NetworkResponse response, int statusCode) {
        // This line throws if response is null.
        AppUtils.logDebugDetail("Volley response code", response.statusCode + response.headers.toString());
    }

    /**
     * Callback method for handling failed requests.
     * Logs the failure details for debugging.
     *
     * @param networkResponse The Volley error containing failure details.
     * @param statusCode      The HTTP status code of the response.
     * @param obj             The original object that was passed in the request.
     */
    @Override
    public final void onSuccess(VolleyError networkResponse, int statusCode, Object obj) {
        NetworkResponse response;
        if (networkResponse != null && (response = networkResponse.networkResponse) != null) {
            Map headers = response.headers;
            if (headers != null) {
                LogFormatter.logWithHeaders(networkResponse, new StringBuilder(), " ", headers, "Volley Error Greetings");
            } else if (networkResponse.getMessage() != null) {
                AppUtils.logErrorDetail("Volley error greetings", networkResponse.getMessage());
            }
        }

    }
}
