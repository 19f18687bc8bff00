/*
 * Static helpers for calling and messaging screens: log setup, choosing a display name for an
 * address, turning chat text into linked HTML, classifying call states and network speed, volume
 * keys, an error dialog with redial, and call-time formatting. Apart from a main-thread Handler
 * the class holds no state. Several methods read singletons such as AccountSettings,
 * LinphoneService and CallManager, so those must be available before use.
 */
package app.calllog2;

import app.activity.listeners.CallManager;
import androidx.core.content.ContextCompat;
import app.logging.AppUtils;
import app.settings.AccountSettings;
import app.settings.SettingClickListener;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

import org.linphone.LinphoneService;
import com.lanralin.snapmobileandroid.R;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.Factory;
import org.linphone.core.LogCollectionState;

public abstract class CallUtils
{
    /**
     * Bound to the main looper, so runnables posted to it run on the UI thread whichever thread
     * posts them.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Both branches turn debug mode on and enable log collection; the java_logger flag in the app
     * section of the config decides the collection state and whether the service's logging
     * listener may be changed.
     */
    public static void configureLogging(boolean attachListener) {
        AccountSettings settings = AccountSettings.getInstance();
        boolean useJavaLog = settings.getConfig().getBool("app", "java_logger", false);

        if (useJavaLog) {
            Factory.instance().setDebugMode(true, "Harbor Voice+");
            Factory.instance().enableLogCollection(LogCollectionState.EnabledWithoutPreviousLogHandler);

            // attachListener picks between adding and removing the same service listener.
            if (attachListener) {
                // The listener is touched only when LinphoneService.isReady() is true.
                if (LinphoneService.isReady()) {
                    Factory.instance().getLoggingService().addListener(LinphoneService.instance().loggingListener);
                }
            } else {
                if (LinphoneService.isReady()) {
                    Factory.instance().getLoggingService().removeListener(LinphoneService.instance().loggingListener);
                }
            }

        } else {
            // Without java_logger, collection uses plain Enabled and the listener is left as it
            // is.
            Factory.instance().enableLogCollection(LogCollectionState.Enabled);
            Factory.instance().setDebugMode(true, "Harbor Voice+");
        }
    }

    /**
     * Falls back from display name to username to the bare URI, skipping null or empty values; a
     * null address gives null.
     */
    public static String getDisplayName(Address address) {
        if (address == null) return null;

        String displayName = address.getDisplayName();
        if (displayName == null || displayName.isEmpty()) displayName = address.getUsername();

        if (displayName == null || displayName.isEmpty()) displayName = address.asStringUriOnly();

        return displayName;
    }

    /**
     * Returns null for null input; otherwise builds HTML text and parses it with Html.fromHtml.
     */
    public static Spanned formatMessage(String message) {
        if (message == null) return null;

        // Angle brackets are escaped before any tags are added, so markup typed in the message
        // shows as text while the br and anchor tags inserted below stay real HTML; escaping later
        // would turn those tags into text too.
        if (message.contains("<")) message = message.replace("<", "&lt;");
        if (message.contains(">")) message = message.replace(">", "&gt;");

        if (message.contains("\n"))
        {
            message = message.replace("\n", "<br>");
        }

        if (message.contains("http://")) {
            int start = message.indexOf("http://");
            int stop;
            if (message.indexOf(" ", start) == -1) {
                stop = message.length();
            } else {
                stop = message.indexOf(" ", start);
            }
            String sub = message.substring(start, stop);
            String sub2 = sub.replace("http://", "");

            // Pattern.quote makes characters such as dots and question marks in the URL match
            // literally.
            message = message.replaceFirst(
                    Pattern.quote(sub), "<a href=\"" + sub + "\">" + sub2 + "</a>");
        }

        // https links get the same treatment on their own, again first occurrence only, with the
        // scheme dropped from the shown text.
        if (message.contains("https://")) {
            int start = message.indexOf("https://");
            int stop;
            if (message.indexOf(" ", start) == -1) {
                stop = message.length();
            } else {
                stop = message.indexOf(" ", start);
            }
            String sub = message.substring(start, stop);
            String sub2 = sub.replace("https://", "");
            message =
                    message.replaceFirst(
                            Pattern.quote(sub), "<a href=\"" + sub + "\">" + sub2 + "</a>");
        }

        return Html.fromHtml(message);
    }

    /**
     * Connected, updating, remotely updated, streaming and resuming calls count as running, and so
     * do paused, pausing and remotely paused ones; null gives false.
     */
    public static boolean isCallRunning(Call call) {
        if (call == null) {
            return false;
        }
        Call.State state = call.getState();
        Call.State currentState = call.getState();
        return currentState == Call.State.Connected
                || currentState == Call.State.Updating
                || currentState == Call.State.UpdatedByRemote
                || currentState == Call.State.StreamsRunning
                || currentState == Call.State.Resuming
                || state == Call.State.Paused
                || state == Call.State.PausedByRemote
                || state == Call.State.Pausing;
    }

    /**
     * Returns false when there is no active connection or when the active connection is a
     * mobile one running over GPRS, EDGE or iDEN.
     */
    public static boolean isNotSlowNetwork(Context context) {
        // Any non-mobile type, such as Wi-Fi, returns true at once; mobile subtypes other than the
        // three in the switch, for example LTE, also return true.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            int networkType = info.getType();
            int networkSubType = info.getSubtype();
            if (networkType != ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
            switch (networkSubType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return false;
                default:
                    return true;
            }
        }
        return false;
    }

    /**
     * Takes a key code; volume up and down move the voice-call stream by one step with the system
     * volume UI and return true, while other keys return false so the caller can handle them.
     */
    public static boolean adjustVolume(int i) {

        // When LinphoneService.isReady() is false the key is still reported as handled, although the
        // volume is not changed.
        if (!LinphoneService.isReady()) {
            AppUtils.logInfo("Couldn't change softvolume has service is not running");
            return true;
        }

        if (i == KeyEvent.KEYCODE_VOLUME_UP) { // Volume Up
            CallManager.getInstance().audioManager.adjustStreamVolume(
                    AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            return true;
        } else if (i == KeyEvent.KEYCODE_VOLUME_DOWN) { // Volume Down
            CallManager.getInstance().audioManager.adjustStreamVolume(
                    AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            return true;
        }
        return false;
    }

    /**
     * Builds and shows a full-screen error dialog that turns the screen on, shows over the lock
     * screen and keeps the screen on while open. It reuses the confirm layout: the info text and
     * confirm button are hidden, while the error text, warning image, cancel and a redial button
     * are shown.
     */
    public static void showErrorDialog(FragmentActivity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //set translucent background
        int color = ContextCompat.getColor(activity, R.color.colorT);
        // 200 of 255 leaves the colour about 78 percent opaque.
        int alpha = 200; // alpha 0-255
        Drawable colorDrawable = new ColorDrawable(color);
        colorDrawable.setAlpha(alpha);

        dialog.setContentView(R.layout.simple_confirm_with_button);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);

        TextView infomessage = dialog.findViewById(R.id.infomessage);
        infomessage.setVisibility(View.GONE);

        //fill in and show error message
        TextView errormessage = dialog.findViewById(R.id.errormessage);
        errormessage.setVisibility(View.VISIBLE);
        errormessage.setText(activity.getString(R.string.default_message_error));

        ImageView errorimage = dialog.findViewById(R.id.errorimage);
        errorimage.setVisibility(View.VISIBLE);
        errorimage.setImageResource(R.drawable.soc_warning);

        Button button = (Button) dialog.findViewById(R.id.fragment_choice_but);
        button.setVisibility(View.GONE);

        Button cancel = (Button) dialog.findViewById(R.id.cancel_button);
        cancel.setVisibility(View.VISIBLE);

        Button but1 = (Button) dialog.findViewById(R.id.but1);
        but1.setVisibility(View.VISIBLE);
        but1.setText(R.string.redial);

        // Exit Button
        cancel.setOnClickListener(new SettingClickListener(dialog, 3));
        // The redial button calls the remote party of the first call log entry and then dismisses
        // this dialog.
        but1.setOnClickListener(new RedialClickListener(dialog));

        dialog.show();

    }

    /**
     * Formats a timestamp corresponding to the time of a call.
     *
     * @param context  Activity context
     * @param callTime UNIX timestamp of a call time.
     * @return a {@link String} containing the formatted timestamp.
     */
    public static String formatCallTime(Context context, long callTime) {

        // Starts from the message time format and switches to the notification format when the
        // call falls on today's date.
        String dateFormat = context.getString(R.string.messageTimeFormat);
        String mCallTime;
        try {
            Calendar call = Calendar.getInstance();
            // callTime is in seconds, so it is scaled to milliseconds: 90 becomes 90000.
            call.setTimeInMillis(callTime * 1000);

            Calendar today = Calendar.getInstance();
            //noinspection MagicConstant
            if (today != null &&
                    call.get(Calendar.ERA) == today.get(Calendar.ERA) &&
                    call.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                    call.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                dateFormat = context.getResources().getString(R.string.notificationDateFormat);
            }

            SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.getDefault());
            mCallTime = fmt.format(call.getTime());

        } catch (NumberFormatException nfe) {
            // If a NumberFormatException is thrown, the raw seconds value is returned as text
            // instead.
            mCallTime = String.valueOf(callTime);
        }
        return mCallTime;
    }
}
