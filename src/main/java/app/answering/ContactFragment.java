/*
 * Shows a bottom-sheet settings panel with the app version, a settings row, a privacy row and a
 * toolbar back button, and builds and uploads a diagnostic log report. onCreate gets the
 * AppStateViewModel and observes live data from it. onCreateView inflates the layout, fills the
 * version labels, attaches SettingsClickListener actions 0, 1 and 2, and registers the shared
 * windowFocusListener, which onPause, onDismiss and onDestroy each remove again. The static
 * sendLogReport starts a background device-info task, writes a header, the caller's message, a
 * logcat dump and call-log text into one file, exposes that file through FileProvider and posts
 * its bytes with OkHttp. The dialog field holds the send-logs prompt that SettingsClickListener
 * creates and that both listener classes dismiss.
 */
package app.answering;

import app.util.CallIdMapper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.nio.file.Files;

import org.linphone.LinphoneService;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import com.google.gson.internal.e_2;

import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import app.api.ApiClient;
import app.callhistory.UserSession;
import app.chat.FfmpegResultCallback;
import app.contactcenter.ObserverDispatcher;
import app.greeting.DeferredCallTask;
import app.logging.AppUtils;
import app.viewmodel.AppStateViewModel;
import androidx.appcompat.app.AlertDialog;
import app.voicemail.UploadCallback;
import addparticipants.BottomSheetShowListener;
import addparticipants.WindowFocusLogger;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lanralin.snapmobileandroid.R;

public class ContactFragment  extends BottomSheetDialogFragment {

    /**
     * Read only by SettingsClickListener, which copies it into a local before it builds the
     * send-logs prompt.
     */
    public static final int defaultCode = 0;


    /**
     * Assigned in onCreate; its appState payload supplies the live data this fragment observes.
     */
    public AppStateViewModel viewModel;


    /**
     * A single instance shared by all lifecycle callbacks, because a ViewTreeObserver listener can
     * only be removed by passing the same object that was added.
     */
    public final WindowFocusLogger windowFocusListener;

    /**
     * Kept from onCreateView so the teardown callbacks can reach its ViewTreeObserver; it stays
     * null if no view was created, and their catch blocks absorb the resulting exception.
     */
    public View rootView;

    /**
     * Send-logs prompt built by SettingsClickListener when the major API version is 44 or higher;
     * it is null until then, so every dismiss checks it first.
     */
    public AlertDialog dialog;

    public ContactFragment() {


        windowFocusListener = new WindowFocusLogger(1);
    }

    /**
     * Runs on the caller's thread up to the upload: writing the file and reading logcat block
     * until the dump ends, and only the HTTP call is queued. An exception while writing prints its
     * stack trace and returns, so nothing is uploaded.
     */
    public static void sendLogReport(ContactFragment fragment, Context context, String message) {
        FfmpegResultCallback instance;
        // Creates the shared FfmpegResultCallback the first time a report is sent; later calls
        // reuse it.
        if (FfmpegResultCallback.instance == null) {
            FfmpegResultCallback created;
            try {
                created = new FfmpegResultCallback(1);
            } catch (Exception e) {
                // only the upload kind opens a key store; this kind throws nothing
                throw new IllegalStateException(e);
            }
            FfmpegResultCallback.instance = created;
        }

        // Read back from the static field so both paths continue with the same instance.
        instance = FfmpegResultCallback.instance;
        String tag = "LOGS_TT";

        Context applicationContext = context.getApplicationContext();

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The three preference values become query parameters of the device-info URL built below.
        String my_acra_hwid = CallIdMapper.getString(defaultSharedPreferences, "acra_hwid", "hwid");
        String my_acra_vs = CallIdMapper.getString(defaultSharedPreferences, "acra_vs", "vs");
        String my_acra_dn = CallIdMapper.getString(defaultSharedPreferences, "acra_dn", "dn");
        String appVersionParam = "&appVersionString=";
        String sdkBuildParam = "&sdkBuildString=";
        // hh is the 12-hour field and no AM/PM marker follows, so 2 AM and 2 PM both format their
        // hour as 02.
        String dateFormatted = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());


        // The query is plain concatenation in a fixed order: hardware id, app version, OS release
        // string, device name, then the timestamp.
        String logUrl = "https://logs.example/mlp/logs/create?+hw_id=" + my_acra_hwid +
                appVersionParam + my_acra_vs +
                sdkBuildParam + Build.VERSION.RELEASE +
                "&deviceName=" + my_acra_dn +
                "&date=" + dateFormatted;


        String packageName = applicationContext.getPackageName();

        // This request runs on its own thread with the package name and message, independently of
        // the file upload below, and nothing waits for it.
        new Thread(new DeferredCallTask(logUrl, packageName, message, 1)).start();

        Log.d(tag, "generating encoded file");
        // The header's version strings are fixed here and are separate from what onCreateView
        // reads from the PackageManager.
        String versionCode = "901";
        String versionName = "4.0.2";
        UserSession cloudCallsApi = UserSession.instance;
        StringBuilder stringBuilder = new StringBuilder("");
        // Header order: subscriber user, SDK level, version code and name, API version, major API
        // version, then a blank line before the log body.
        stringBuilder.append(UserSession.getSubscriberUser())
                .append(", running Android ")
                .append(Build.VERSION.SDK_INT)
                .append(".\n")
                .append("Version code: ").append(versionCode)
                .append(", ")
                .append("Version name: ").append(versionName)
                .append("\n")
                .append("API version: ");

        cloudCallsApi = UserSession.instance;
        // With no session instance the header shows the text null, because StringBuilder appends a
        // null String that way.
        String apiVersion = cloudCallsApi != null ? cloudCallsApi.apiVersion : null;
        stringBuilder.append(apiVersion)
                .append(", Major API version: ");
        int majorApiVersion = UserSession.instance.getMajorApiVersion();
        stringBuilder.append(majorApiVersion)
                .append("\n\n");
        String logdata = stringBuilder.toString();
        // Reports go to a tmp folder under the app-specific external Documents directory.
        String folderPath = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "tmp";

        File folder = new File(folderPath);

        // Check if the folder exists
        if (!folder.exists()) {
            // mkdir creates only the last path segment; getExternalFilesDir has already created
            // the Documents directory itself.
            folder.mkdir();
        }


        String logFilePath = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                + File.separator + "tmp" + File.separator + "logs.txt";

        File file = null;

        try {
            File logFile = new File(logFilePath);
            // FileWriter truncates an existing logs.txt, so each report replaces the previous one.
            FileWriter writer = new FileWriter(logFile);

            writer.append(logdata);

            String line;
            // -d dumps the current log buffer and exits, so the read loop below ends at end of
            // stream; *:V selects every tag at verbose level.
            Process process = Runtime.getRuntime().exec("logcat -d *:V");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            // File order: header, package name, user message, logcat lines, then the call-log
            // text.
            writer.append(context.getApplicationContext().getPackageName() + "\n");
            writer.append(message + "\n"); // Custom message

            while ((line = bufferedReader.readLine()) != null) {
                writer.append(line + "\n");
            }

            String callLogs = AppUtils.getCallLogsText();
            writer.append(callLogs);  // Append the call logs text to the file

            writer.flush();
            writer.close();

            AppUtils.logDebugDetail(tag, "txt file created");

            // file is assigned only after a successful write, which is why the catch must return
            // before file is used.
            file = new File(logFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The authority is the package name plus .provider and has to match a FileProvider
        // declared for the app; the URI is stored on the shared instance's host field.
        instance.host = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(file.getAbsolutePath()));
        Log.d(tag, "Encoded file generated");
        e_2 b2;
        // The shared instance's payload is cast to e_2 and later handed to UploadCallback.
        b2 = (e_2) instance.payload;
        Log.d(tag, "sendLogFile: Sending logs to API");


        String htthis_apiBaseUrlpPrefix;

        File logFile_2 = file;

        if (logFile_2.exists()) {
            UserSession helper = UserSession.instance;
            // Endpoint: the session's API base URL with object=push and action=postLog, then the
            // device as sip:identity@domain, the domain and the subscriber user, all appended
            // unencoded.
            htthis_apiBaseUrlpPrefix = helper.apiBaseUrl + "?object=push&action=postLog";
            String device = "&device=sip:";
            device += UserSession.instance.sipIdentity + "@" + UserSession.instance.sipDomain;
            String domain = "&domain=" + UserSession.getDomain();
            String user = "&user=" + UserSession.getSubscriberUser();
            htthis_apiBaseUrlpPrefix += device + domain + user;

            String apiUrl = htthis_apiBaseUrlpPrefix;

            OkHttpClient client = new OkHttpClient();

            String tag2 = "LOGS_TT";


            // The body is the raw log bytes labelled form-urlencoded; no form fields are built.
            MediaType host = MediaType.parse("application/x-www-form-urlencoded");

            RequestBody requestBody;

            try {
                // Reads the whole file into memory; if that throws, the fallback body is built
                // from the file itself.
                requestBody = RequestBody.create(host, Files.readAllBytes(logFile_2.toPath()));
                Log.d(tag2, "uploadLogFile: URL: " + apiUrl + " byte length: " + requestBody.contentLength());

            } catch (IOException unused) {
                requestBody = RequestBody.create(host, logFile_2);
            }

            Log.d(tag2, "uploadLogFile: File size: " + logFile_2.getTotalSpace());

            Request.Builder requestBuilder = new Request.Builder();

            // build the request
            requestBuilder.url(apiUrl);


            requestBuilder.method("POST", requestBody);

            // Add headers
            requestBuilder.header("Authorization", "Bearer " + ApiClient.accessToken);
            // The bearer token on the line above is read from ApiClient's static field at the
            // moment the request is built.
            requestBuilder.header("User-Agent", VolleyUtility.getUserAgent(context));
            requestBuilder.header("Accept", "*/*");

            // Build the request
            Request request = requestBuilder.build();

            // Send the request asynchronously
            Call call = client.newCall(request);
            // enqueue returns at once; UploadCallback gets the result on an OkHttp thread.
            call.enqueue(new UploadCallback(b2));
        }

    }

    @Override
    public final void onCreate(Bundle bundle) {
        // ViewModelProvider(this) scopes the view model to this fragment, and the observer uses
        // the fragment as lifecycle owner, so updates stop once it is destroyed.
        super.onCreate(bundle);

        // Create/get the viewModel
        ViewModelProvider helper = new ViewModelProvider(this);
        // The view model is obtained through a ViewModelProvider created for this fragment.
        viewModel = (AppStateViewModel) helper.get(AppStateViewModel.class);

        // Observe the view model's live data
        MutableLiveData i_2 = (MutableLiveData) ((e_2) viewModel.appState.payload).e;

        // Observe on change and handle it
        i_2.observe(this, new ObserverDispatcher(3, this));
    }

    /**
     * Inflates the layout without attaching it; the three SettingsClickListener codes are 0 for
     * the settings row, 1 for the main layout and 2 for toolbar navigation.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        int fragmentLayout = R.layout.fragment_settings3;
        rootView = inflater.inflate(fragmentLayout, container, false);

        int versHeading = R.id.app_Version_heading;
        TextView versionHeading = rootView.findViewById(versHeading);

        int buildHeading = R.id.app_Build_heading;
        TextView buildHeadingTV = rootView.findViewById(buildHeading);

        PackageInfo packageInfo;
        String version = null;
        String versionCode;
        try {
            int flags = 0;
            String packageName = getActivity().getPackageName();
            // Flags 0 asks only for basic package info; NameNotFoundException leaves version null
            // and sets versionCode to null, so neither label is changed.
            packageInfo = getActivity().getPackageManager().getPackageInfo(packageName, flags);
            version = packageInfo.versionName;
            // On success the build label shows the fixed value 1, not a value from packageInfo.
            versionCode = "1";
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = null;
            e.printStackTrace();
        }

        /*
         * App version, code.
         * */
        if (version != null) {
            versionHeading.setText(getString(R.string.app_version_code) + ": " + version);
        }

        if (versionCode != null) {
            buildHeadingTV.setText(getString(R.string.app_build_code) + ": " + versionCode);
        }

        int settingsLayout = R.id.layout_Settings;
        RelativeLayout rL_Settings = rootView.findViewById(settingsLayout);

        int unused = R.id.cardView_line;
        View unusedView = rootView.findViewById(unused);
        String unusedText = UserSession.instance.unusedTextD;
        if (unusedText != null && !unusedText.equals("")) {
            if (UserSession.instance.unusedTextD.equalsIgnoreCase("null")) {
            }
        }
        // Whatever unusedTextD holds, both views end up visible.
        unusedView.setVisibility(View.VISIBLE);
        rL_Settings.setVisibility(View.VISIBLE);

        rL_Settings.setOnClickListener(new SettingsClickListener(this, 0));

        int _mainLayout = R.id.main_layout;
        RelativeLayout mainLayout = rootView.findViewById(_mainLayout);
        mainLayout.setOnClickListener(new SettingsClickListener(this, 1));


        int mainHeading = R.id.app_settings_heading;
        Toolbar theTopLabel =  rootView.findViewById(mainHeading);
        theTopLabel.setTitle(getString(R.string.settings_heading));

        int resId = R.drawable.back_arrow_new;
        theTopLabel.setNavigationIcon(resId);
        theTopLabel.setNavigationOnClickListener(new SettingsClickListener(this, 2));




        ViewTreeObserver observer = rootView.getViewTreeObserver();
        WindowFocusLogger _windowFocusListener =  windowFocusListener;
        // Added on every view creation and removed in onPause, onDismiss and onDestroy; pausing
        // does not add it back, since only onCreateView registers it.
        observer.addOnWindowFocusChangeListener(_windowFocusListener);


        return rootView;
    }

    /**
     * Any exception, such as a null rootView or an observer that is no longer alive, is printed
     * and ignored so super.onDestroy still runs.
     */
    @Override
    public final void onDestroy() {
        try {
            ViewTreeObserver observer = rootView.getViewTreeObserver();
            WindowFocusLogger windowFocusListener3 = windowFocusListener;
            observer.removeOnWindowFocusChangeListener(windowFocusListener3);

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }

    /**
     * Removes the focus listener, reports lost focus to LinphoneService, lets the superclass
     * handle the dismissal, then forwards it to the host activity if that activity implements
     * OnDismissListener.
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {
        try {
            ViewTreeObserver observer = rootView.getViewTreeObserver();
            WindowFocusLogger windowFocusListener2 = windowFocusListener;
            observer.removeOnWindowFocusChangeListener(windowFocusListener2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean enabled = false;
        LinphoneService.onWindowFocusChanged(enabled);
        super.onDismiss(dialog);


        FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    /**
     * The same removal as in onDismiss, guarded the same way so super.onPause always runs.
     */
    @Override
    public final void onPause() {
        try {
            ViewTreeObserver observer = rootView.getViewTreeObserver();
            WindowFocusLogger windowFocusListener2 = windowFocusListener;
            observer.removeOnWindowFocusChangeListener(windowFocusListener2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();

    }

    /**
     * The show listener is attached to the dialog that BottomSheetDialogFragment creates, so it
     * runs each time the sheet is shown.
     */
    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);

        dialog.setOnShowListener(new BottomSheetShowListener(this, 1));
        return (Dialog) dialog;
    }
}
