/*
 * Worker thread whose run method switches on taskType to do one of several jobs on the object held
 * in task. Type 0 runs the Runnable given by a NamedThreadFactory and logs anything it throws.
 * Type 1 posts a participant update for a message session. Type 2 posts an SSO enrollment form and
 * reports the outcome on the UI thread. Type 3 runs a DAO delete statement, then passes each
 * device video and image to the view model's deleteItem. Type 4 and every other type wait until
 * LinphoneService is ready, then post to an activity's handler. The constructors set taskType, so
 * each thread's job is chosen when it is built.
 */
package executor;

import app.events.EventDispatchTask;

import androidx.lifecycle.ViewModelProvider;
import androidx.sqlite.db.SupportSQLiteStatement;
import answering.WorkTagDao;

import app.calllog.TokenRefreshTask;
import app.calllog.SsoEnrollmentFragment;

import app.chat.FfmpegResultCallback;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;

import androidx.lifecycle.ViewModelStoreOwner;

import com.lanralin.snapmobileandroid.fragments.AddParticipantsFragment;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import app.callhistory.MediaItemKey;
import app.callhistory.UserSession;

import app.api.ApiClient;

import app.call.listeners.StackTraceCompressor;

import app.logging.AppUtils;

import app.viewmodel.MmsItemViewModel;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneLauncherActivity;
import org.linphone.LinphoneService;
import org.linphone.call.CallActivity;

public final class TaskThread extends Thread {
    /**
     * Held as Object and cast in run according to taskType, so the type and the object must match.
     */
    public final Object task;
    public int taskType;

    public TaskThread(LinphoneLauncherActivity appActivity) {
        // Launcher form: selects type 4, which waits for the service and then posts to the
        // launcher activity's handler.
        this(4, appActivity);
        taskType = 4;
    }

    public TaskThread(CallActivity appActivity) {
        // Call-screen form: selects type 5, which run handles in its final branch.
        this(5, appActivity);
        taskType = 5;
    }

    // taskType selects the job this thread runs; task holds the object that job works on
    @Override
    public final void run() {
        if (taskType == 0) {
            // Sets the worker's Linux thread priority before the task starts.
            Process.setThreadPriority(9);
            // For factories built with daemon true, StrictMode kills the thread on any network
            // access made from it.
            if (((NamedThreadFactory) task).daemon) {
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDeath().build());
            }
            try {
                // super.run executes the Runnable handed to the factory. A throwable is caught so
                // the worker ends quietly, and it is logged only when that tag's error level is
                // loggable.
                super.run();
                return;
            } catch (Throwable th) {
                if (Log.isLoggable("GlideExecutor", 6)) {
                    Log.e("GlideExecutor", "Request threw uncaught throwable", th);
                    return;
                }
                return;
            }

        } else if (taskType == 1) {
            AddParticipantsFragment fragment = (AddParticipantsFragment) task;
            // Without a session id there is nothing to update, so the job returns before any
            // request is sent.
            if (fragment.conversationId == null || fragment.conversationId.equals("")) {
                return;
            }

            // Builds a form-encoded body: object, action, domain, user, session_id and
            // send_update_message, then participants.
            StringBuilder stb = new StringBuilder();

            stb.append("object=");
            stb.append("messagesession");
            stb.append("&");
            stb.append("action=");
            stb.append("update");
            stb.append("&");
            stb.append("domain=");
            stb.append(UserSession.getDomain());
            stb.append("&");
            stb.append("user=");
            stb.append(UserSession.getSubscriberUser());
            stb.append("&");
            stb.append("session_id=");
            stb.append(fragment.conversationId);
            stb.append("&");
            stb.append("send_update_message=");
            stb.append("yes");
            stb.append("&");

            String participants = "";


            stb.append("participants=");
            ArrayList<String> nums = new ArrayList<>();

            for (int i = 0; i < fragment.selectedContacts.size(); i++) {
                String number = fragment.selectedContacts.get(i).getDisplayName();
                if (number.length() == 4) {
                    number += "@" + UserSession.getDomain();
                }
                AppUtils.logDebugDetail("Add participants each number", number);
                nums.add(number);

            }
            // Each participant is URL-encoded, a four-character entry gets @domain appended, and a
            // comma follows every entry except the last; for example 1001 and bob give
            // 1001@domain,bob.
            for (int i = 0; i < fragment.participants.size(); i++) {
                participants += URLEncoder.encode(fragment.participants.get(i));
                if (fragment.participants.get(i).length() == 4) {
                    participants += "@" + UserSession.getDomain();
                }
                if (i <= fragment.participants.size() - 2) {
                    participants += ",";
                }
            }
            // The signed-in user is always appended last: 1001@domain,bob,user@domain, or
            // ,user@domain when there are no participants.
            String finalValue = participants + "," + UserSession.getSubscriberUser() + "@" + UserSession.getDomain();
            AppUtils.logDebugDetail("Add participants result", finalValue);
            stb.append(finalValue);
            String inputLine;

            try {
                StackTraceCompressor stackTraceElement = new StackTraceCompressor(-1, 4);
                // Sends the body to the API base URL with the fragment's user agent. A null
                // response is not logged, and any exception is printed and dropped.
                inputLine = ApiClient.requestWithRetry(UserSession.instance.apiBaseUrl, stb.toString(),
                        stackTraceElement, VolleyUtility.getUserAgent(((AddParticipantsFragment) task).getContext()));
                if (inputLine != null) {
                    AppUtils.logDebugDetail("Remove participant response", inputLine);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (taskType == 2) {
            try {
                String baseUrl = UserSession.instance.apiBaseUrl + "oauth2/ssoEnroll/";
                // Every value is URL-encoded as UTF-8; vendor is one of two fixed strings chosen
                // by isGoogle.
                String urlParameters = "username=" + URLEncoder.encode(((SsoEnrollmentFragment) task).username, "utf-8") +
                        "&" + "password=" + URLEncoder.encode(((SsoEnrollmentFragment) task).password, "utf-8") +
                        "&" + "idtoken=" + URLEncoder.encode(((SsoEnrollmentFragment) task).token, "utf-8") +
                        "&" + "vendor=" + URLEncoder.encode(((SsoEnrollmentFragment) task).isGoogle ? "google" : "office", "utf-8");
                // Parameters hold the password and id token, so only the endpoint is logged
                AppUtils.logDebugDetail("Subscriber POST", baseUrl);
                URL obj = new URL(baseUrl);
                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
                SSLContext sc;
                try {
                    // A fresh TLS context with the default key and trust managers replaces the
                    // connection's socket factory; if setup fails, the connection keeps its
                    // default factory.
                    sc = SSLContext.getInstance("TLS");  //Use instance of SSLContext
                    sc.init(null, null, new SecureRandom());
                    con.setSSLSocketFactory(sc.getSocketFactory());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Sends the shared ApiClient access token as a bearer credential.
                con.setRequestProperty("Authorization", "Bearer " + ApiClient.accessToken);
                con.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
                con.setRequestProperty("Accept", "*/*");
                con.setReadTimeout(30000);
                con.setConnectTimeout(30000);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                byte[] body = urlParameters.getBytes("UTF-8");
                // Fixed-length streaming declares the exact byte count in advance, so the whole
                // body must be written before the response is read.
                con.setFixedLengthStreamingMode(body.length);
                // try-with-resources closes the stream even if write throws, and the exception
                // then reaches the outer catch.
                try (OutputStream out = con.getOutputStream()) {
                    out.write(body);
                    out.flush();
                }
                con.connect();
                // getResponseCode is the call that waits for the server's answer; connect has no
                // further effect once the output stream has opened the connection.
                int responseCode = con.getResponseCode();
                AppUtils.logDebugDetail("HTTPS Response Code", "" + responseCode);
                Map headers = con.getHeaderFields();
                AppUtils.logDebugDetail("HTTPS response code hint", headers.toString());
                // 200, 201 and 202 post TokenRefreshTask with 0, and any other code posts it with
                // 1. An exception anywhere above also posts it with 1.
                if (responseCode == HttpsURLConnection.HTTP_OK ||
                        responseCode == HttpsURLConnection.HTTP_CREATED ||
                        responseCode == HttpsURLConnection.HTTP_ACCEPTED) {
                    ((SsoEnrollmentFragment) task).getActivity().runOnUiThread(new TokenRefreshTask(this, 0));
                } else {
                    ((SsoEnrollmentFragment) task).getActivity().runOnUiThread(new TokenRefreshTask(this, 1));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // getActivity returns null once the fragment is detached, so the failure callback
                // is posted only while an activity remains.
                Activity activity = ((SsoEnrollmentFragment) task).getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new TokenRefreshTask(this, 1));
                }
            }
            return;
        } else if (taskType == 3) {
            // The task must be an Activity that is also a ViewModelStoreOwner, so the view model
            // comes from that activity's scope.
            Activity context = (Activity) task;

            ViewModelProvider viewModelMediaSessionHelper = new ViewModelProvider((ViewModelStoreOwner) context);

            // Returns the instance already stored for this owner, or creates one.
            MmsItemViewModel mmsItemViewModel = (MmsItemViewModel) viewModelMediaSessionHelper.get(MmsItemViewModel.class);

            // Clear the stored items on the background executor before reloading them
            FfmpegResultCallback mmsRepo = mmsItemViewModel.mmsRepo;
            Executor executor = LinphoneActivity.executor;
            WorkTagDao dao = (WorkTagDao) mmsRepo.host;
            Objects.requireNonNull(dao);
            // The delete runs on LinphoneActivity.executor, not on this thread, and nothing waits
            // for it, so it may finish before or after the media scans below.
            executor.execute(() -> {
                dao.database.assertNotSuspendingTransaction();
                // The statement is acquired, run inside a transaction and released in finally, so
                // it is returned for reuse even when the update fails.
                SupportSQLiteStatement statement = dao.deleteStatement.acquire();
                dao.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    dao.database.setTransactionSuccessful();
                } finally {
                    dao.database.endTransaction();
                    dao.deleteStatement.release(statement);
                }
            });

            String[] projection = {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DATE_MODIFIED
            };

            int videoCount = 0;
            // Videos come back sorted by modification time, and the cursor closes automatically
            // when the block ends.
            try (Cursor cursor = context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null, // No selection
                    null, // No selection args
                    MediaStore.Video.Media.DATE_MODIFIED // Sort order
            )) {
                // getColumnIndexOrThrow throws at once if a projected column is missing.
                int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
                int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                int dateModifiedColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED);

                while (cursor.moveToNext()) {
                    String videoName = cursor.getString(nameColumn);
                    int videoDuration = cursor.getInt(durationColumn);
                    int videoSize = cursor.getInt(sizeColumn);
                    long dateModified = cursor.getLong(dateModifiedColumn);

                    // The content URI is the external video URI with the row id appended.
                    Uri videoUri = ContentUris.withAppendedId(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID))
                    );

                    // Video keys pass a null data path and true, plus name, duration and size;
                    // image keys below pass a path, false, null and zeros.
                    MediaItemKey mediaItem = new MediaItemKey(videoUri, dateModified, null, true, videoName, videoDuration, videoSize);
                    mmsItemViewModel.deleteItem(mediaItem);

                    videoCount++;
                }
            }

            String[] projectionPhoto = {MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED, MediaStore.Images.ImageColumns._ID};
            try {
                // Images are read by position. Any exception, including one from a null cursor at
                // getCount, is printed and ends the scan.
                Cursor imageCursor = ((Activity) task).getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projectionPhoto, null, null,
                        MediaStore.Images.Media.DATE_MODIFIED);

                int imageCount = imageCursor.getCount();
                for (int i = 0; i < imageCount; i++) {
                    imageCursor.moveToPosition(i);
                    int dataColumnIndex = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    int dateModifiedColumnIndex = imageCursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);

                    Uri uri = ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID)));
                    String data = imageCursor.getString(dataColumnIndex);
                    long date = imageCursor.getLong(dateModifiedColumnIndex);
                    MediaItemKey mediaItem = new MediaItemKey(uri, date, data, false, null, 0, 0);

                    mmsItemViewModel.deleteItem(mediaItem);
                }
                imageCursor.close();
                // Logs both counts once the image loop has finished.
                AppUtils.logDebugDetail("MmsItemUtility", "Photos size: " + imageCount + ", video size: " + videoCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        } else if (taskType == 4) {
            // Polls every 30 ms until the service reports ready; an interrupt becomes a
            // RuntimeException that ends the thread. The event is then posted to the launcher's
            // handler.
            while (!LinphoneService.isReady()) {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }
            ((LinphoneLauncherActivity) task).handler.post(new EventDispatchTask(10, this));
            return;
        } else {
            // Same wait as type 4, then posts to the CallActivity handler; type 5 and any
            // unmatched type end up here.
            while (!LinphoneService.isReady()) {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }
            ((CallActivity) task).handler.post(new EventDispatchTask(16, this));
        }
    }

    public TaskThread(NamedThreadFactory namedThreadFactory, Runnable runnable, String threadName) {
        // The Runnable goes to Thread, so super.run in type 0 executes it; the factory is kept for
        // its daemon flag.
        super(runnable, threadName);
        this.task = namedThreadFactory;
        taskType = 0;
    }

    public TaskThread(int type, Object task) {
        // General form used by the other constructors. No Runnable is passed to Thread, so only
        // the taskType branches do any work.
        super();
        this.taskType = type;
        this.task = task;
    }
}
