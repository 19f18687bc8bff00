/*
 * Static helpers used across the app: wrapping and rethrowing Kotlin Result failures, joining byte
 * arrays, theme attribute lookups through AppCompatResources, tagged logcat wrappers, Glide image
 * loading driven by an ImageLoadRequest, tolerant string formatting, and date pattern building. It
 * also gathers feedback by writing logcat and call logs to a shared file. Most helpers stand
 * alone; the shared state is the lazily filled preferences field and the UserSession singleton.
 * failure and throwIfFailure work as a pair, and sendFeedbackEmail calls getCallLogsText after
 * dumping logcat.
 */
package app.logging;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import app.greeting.DeferredCallTask;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.activity.listeners.CallManager;
import delegation.ProxyNotificationInitializer;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.Tasks;
import app.util.CallIdMapper;
import kotlin.jvm.internal.Intrinsics;
import androidx.appcompat.content.res.AppCompatResources;
import kotlin.Result.Failure;
import app.callhistory.UserSession;
import androidx.appcompat.widget.TintTypedArray;
import app.crypto.keys.StringBuilders;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.lanralin.snapmobileandroid.utilities.ImageLoadRequest;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.linphone.core.CallLog;
import org.linphone.core.Core;

public abstract class AppUtils {
  
  /**
   * Rejects a null exception before wrapping it, so a Failure never holds null; throwIfFailure
   * later unwraps and throws it.
   */
  public static final Failure failure(Throwable exception) {
    Intrinsics.checkNotNull(exception, "exception");
    return new Failure(exception);
  }

  /**
   * Default shared preferences, cached by isGravitarEnabled on its first call with a non-null
   * context and reused afterwards.
   */
  public static SharedPreferences preferences;

  /**
   * Sizes the result in a first pass, then copies each array at a running offset; e.g. {1,2} and
   * {3} give length 3, copied at offsets 0 and 2. No arguments yield an empty array, a null
   * element throws, and a summed length past Integer.MAX_VALUE wraps negative, so the allocation
   * throws.
   */
  public static byte[] concatenate(byte[]... arrays) {
    int length = arrays.length;
    int index = 0;
    int total = 0;
    while (index < length) {
      total += arrays[index].length;
      index++;
    }
    byte[] result = new byte[total];
    int count = arrays.length;
    int current = 0;
    int offset = 0;
    while (current < count) {
      byte[] part = arrays[current];
      int partLength = part.length;
      System.arraycopy(part, 0, result, offset, partLength);
      current++;
      offset += partLength;
    }
    return result;
  }

  /**
   * Prefers an AppCompatResources lookup of the referenced resource id; falls back to the array's
   * own value when the attribute is absent, is not a reference (id 0), or the lookup returns null.
   */
  public static ColorStateList resolveColorStateListAttr(Context context, TintTypedArray mediaSessionHelper, int index) {
    if (mediaSessionHelper.hasValue(index)) {
      int resourceId = mediaSessionHelper.getResourceId(index, 0);
      if (resourceId != 0) {
        ColorStateList list = AppCompatResources.getColorStateList(context, resourceId);
        if (list != null) {
          return list;
        }
      }
    }
    return mediaSessionHelper.getColorStateList(index);
  }

  /**
   * Same lookup order as resolveColorStateListAttr, but for drawables from a plain TypedArray.
   */
  public static Drawable resolveDrawable(Context context, TypedArray typedArray, int index) {
    if (typedArray.hasValue(index)) {
      int resourceId = typedArray.getResourceId(index, 0);
      if (resourceId != 0) {
        Drawable drawable = AppCompatResources.getDrawable(context, resourceId);
        if (drawable != null) {
          return drawable;
        }
      }
    }
    return typedArray.getDrawable(index);
  }

  /**
   * A Failure's exception is thrown inside the try so the catch can pass it to sneakyThrow,
   * letting checked exceptions escape without a throws clause; any other value, including null,
   * returns normally.
   */
  public static final void throwIfFailure(Object result) {
    try {
      if (result instanceof Failure) {
        throw ((Failure) result).exception;
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Bridges a PendingResult to a Task; the task completes when the pending result does, with the
   * converter's value.
   */
  public static Task toTask(PendingResult phoneNumberValidator, PendingResultUtil.ResultConverter callbackWrapper) {
    return PendingResultUtil.toTask(phoneNumberValidator, callbackWrapper);
  }

  /**
   * Every log helper uses the same tag; the Detail variants join message and detail with one
   * space, e.g. ("Send logs", "txt file created") logs "Send logs txt file created".
   */
  public static void logDebug(String message) {
    Log.d("Voice Client Log Helper", message);
  }

  public static void logDebugDetail(String message, String detail) {
    Log.d("Voice Client Log Helper", message + " " + detail);
  }

  public static void logError(String message) {
    Log.e("Voice Client Log Helper", message);
  }

  public static void logErrorDetail(String message, String detail) {
    Log.e("Voice Client Log Helper", message + " " + detail);
  }

  public static void logInfo(String message) {
    Log.i("Voice Client Log Helper", message);
  }

  public static void logInfoDetail(String message, String detail) {
    Log.i("Voice Client Log Helper", message + " " + detail);
  }

  public static void logWarn(String message) {
    Log.w("Voice Client Log Helper", message);
  }

  public static void logWarnDetail(String message, String detail) {
    Log.w("Voice Client Log Helper", message + " " + detail);
  }

  // The request goes into whichever of the three targets is set, checked in this order.
  public static void loadImage(ImageLoadRequest imageLoadRequest) {
    // requestId only selects the first branch; it is never passed to Glide.
    int requestId = imageLoadRequest.requestId;
    DiskCacheStrategy strategy = DiskCacheStrategy.AUTOMATIC;
    Context context = imageLoadRequest.context;
    // With requestId 0 the fallback target loads a bitmap with the placeholder listener; otherwise
    // the request goes to target, then fallbackIndicator, and does nothing if none is set.
    if (requestId == 0 && imageLoadRequest.fallbackIndicator != null) {
      // crossFade adds circleCrop to the chain; path is preferred over uri as the load model.
      if (imageLoadRequest.crossFade) {
        if (imageLoadRequest.path != null) {
          RequestBuilder builder = ((RequestBuilder) ((RequestBuilder) Glide.with(context)
              .asBitmap().load(imageLoadRequest.path).placeholder(imageLoadRequest.height)).circleCrop()).listener(imageLoadRequest.placeholder);
          // A null transformation is replaced by empty RequestOptions so apply always gets an
          // object.
          RequestOptions options = imageLoadRequest.transformation;
          // Options are applied before diskCacheStrategy, so AUTOMATIC overrides any disk strategy
          // set in transformation; the last branch applies them in the opposite order.
          RequestBuilder configured = (RequestBuilder) builder.apply(options == null ? new RequestOptions() : options).diskCacheStrategy(strategy);
          configured.into(imageLoadRequest.fallbackIndicator);
        } else {
          RequestBuilder base = Glide.with(context).asBitmap();
          Object model = imageLoadRequest.uri;
          // Without a uri, the boxed width value is loaded as the model.
          RequestBuilder builder = ((RequestBuilder) ((RequestBuilder) base.load(model == null
              ? Integer.valueOf(imageLoadRequest.width) : model).placeholder(imageLoadRequest.height)).circleCrop()).listener(imageLoadRequest.placeholder);
          RequestOptions options = imageLoadRequest.transformation;
          RequestBuilder configured = (RequestBuilder) builder.apply(options == null ? new RequestOptions() : options).diskCacheStrategy(strategy);
          configured.into(imageLoadRequest.fallbackIndicator);
        }
      } else if (imageLoadRequest.path != null) {
        RequestBuilder builder = ((RequestBuilder) Glide.with(context).asBitmap().load(imageLoadRequest.path).placeholder(imageLoadRequest.height))
            .listener(imageLoadRequest.placeholder);
        RequestOptions options = imageLoadRequest.transformation;
        RequestBuilder configured = (RequestBuilder) builder.apply(options == null ? new RequestOptions() : options).diskCacheStrategy(strategy);
        configured.into(imageLoadRequest.fallbackIndicator);
      } else {
        RequestBuilder base = Glide.with(context).asBitmap();
        Object model = imageLoadRequest.uri;
        RequestBuilder builder = ((RequestBuilder) base.load(model == null ? Integer.valueOf(imageLoadRequest.width) : model)
            .placeholder(imageLoadRequest.height)).listener(imageLoadRequest.placeholder);
        RequestOptions options = imageLoadRequest.transformation;
        RequestBuilder configured = (RequestBuilder) builder.apply(options == null ? new RequestOptions() : options).diskCacheStrategy(strategy);
        configured.into(imageLoadRequest.fallbackIndicator);
      }
    } else if (imageLoadRequest.target != null) {
      if (imageLoadRequest.crossFade) {
        if (imageLoadRequest.path != null) {
          RequestBuilder builder = ((RequestBuilder) ((RequestBuilder) Glide.with(context)
              .load(imageLoadRequest.path).placeholder(imageLoadRequest.height)).circleCrop()).listener(imageLoadRequest.errorImage);
          RequestOptions options = imageLoadRequest.transformation;
          ((RequestBuilder) builder.apply(options == null ? new RequestOptions() : options).diskCacheStrategy(strategy)).into(imageLoadRequest.target);
        } else {
          RequestManager manager = Glide.with(context);
          Object uri = imageLoadRequest.uri;
          Object model = uri == null ? Integer.valueOf(imageLoadRequest.width) : uri;
          // The builder is made for Drawable.class here instead of through asBitmap(), so the
          // requested resource type differs from the first branch.
          RequestBuilder builder = ((RequestBuilder) ((RequestBuilder) manager.as(Drawable.class).load(model).placeholder(imageLoadRequest.height)).circleCrop()).listener(imageLoadRequest.errorImage);
          RequestOptions options = imageLoadRequest.transformation;
          ((RequestBuilder) builder.apply(options == null ? new RequestOptions() : options).diskCacheStrategy(strategy)).into(imageLoadRequest.target);
        }
      } else if (imageLoadRequest.path != null) {
        RequestBuilder builder = ((RequestBuilder) Glide.with(context).load(imageLoadRequest.path).placeholder(imageLoadRequest.height))
            .listener(imageLoadRequest.errorImage);
        RequestOptions options = imageLoadRequest.transformation;
        ((RequestBuilder) builder.apply(options == null ? new RequestOptions() : options).diskCacheStrategy(strategy)).into(imageLoadRequest.target);
      } else {
        RequestManager manager = Glide.with(context);
        Object uri = imageLoadRequest.uri;
        Object model = uri == null ? Integer.valueOf(imageLoadRequest.width) : uri;
        RequestBuilder builder = ((RequestBuilder) manager.as(Drawable.class).load(model).placeholder(imageLoadRequest.height)).listener(imageLoadRequest.errorImage);
        RequestOptions options = imageLoadRequest.transformation;
        ((RequestBuilder) builder.apply(options == null ? new RequestOptions() : options).diskCacheStrategy(strategy)).into(imageLoadRequest.target);
      }
    } else if (imageLoadRequest.fallbackIndicator != null) {
      if (imageLoadRequest.crossFade) {
        if (imageLoadRequest.path != null) {
          RequestBuilder builder = (RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context)
              .load(imageLoadRequest.path).placeholder(imageLoadRequest.height)).circleCrop()).listener(imageLoadRequest.errorImage).diskCacheStrategy(strategy);
          RequestOptions options = imageLoadRequest.transformation;
          // Here apply comes after diskCacheStrategy, so a disk strategy explicitly set in
          // transformation replaces AUTOMATIC.
          RequestBuilder configured = builder.apply(options == null ? new RequestOptions() : options);
          configured.into(imageLoadRequest.fallbackIndicator);
        } else {
          RequestManager manager = Glide.with(context);
          Object uri = imageLoadRequest.uri;
          Object model = uri == null ? Integer.valueOf(imageLoadRequest.width) : uri;
          RequestBuilder builder = (RequestBuilder) ((RequestBuilder) ((RequestBuilder) manager.as(Drawable.class).load(model).placeholder(imageLoadRequest.height)).circleCrop()).listener(imageLoadRequest.errorImage).diskCacheStrategy(strategy);
          RequestOptions options = imageLoadRequest.transformation;
          RequestBuilder configured = builder.apply(options == null ? new RequestOptions() : options);
          configured.into(imageLoadRequest.fallbackIndicator);
        }
      } else if (imageLoadRequest.path != null) {
        RequestBuilder builder = (RequestBuilder) ((RequestBuilder) Glide.with(context)
            .load(imageLoadRequest.path).placeholder(imageLoadRequest.height)).listener(imageLoadRequest.errorImage).diskCacheStrategy(strategy);
        RequestOptions options = imageLoadRequest.transformation;
        RequestBuilder configured = builder.apply(options == null ? new RequestOptions() : options);
        configured.into(imageLoadRequest.fallbackIndicator);
      } else {
        RequestManager manager = Glide.with(context);
        Object uri = imageLoadRequest.uri;
        Object model = uri == null ? Integer.valueOf(imageLoadRequest.width) : uri;
        RequestBuilder builder = (RequestBuilder) ((RequestBuilder) manager.as(Drawable.class).load(model).placeholder(imageLoadRequest.height)).listener(imageLoadRequest.errorImage).diskCacheStrategy(strategy);
        RequestOptions options = imageLoadRequest.transformation;
        RequestBuilder configured = builder.apply(options == null ? new RequestOptions() : options);
        configured.into(imageLoadRequest.fallbackIndicator);
      }
    }
  }

  /**
   * A null format becomes empty and gives ""; a RuntimeException such as a bad conversion or too
   * few arguments is logged as a warning and "" is returned instead of thrown. The recursive call
   * in the handler uses a fixed pattern with two string arguments.
   */
  public static String safeFormat(String format, Object... args) {
    String pattern = format == null ? "" : format;
    try {
      return String.format(pattern, args);
    } catch (RuntimeException e) {
      Log.w("Voice Client Log Helper", safeFormat("format error. reason=%s, format=%s", e.getMessage(), format));
      return "";
    }
  }

  /**
   * Builds US-locale patterns from styles 0 to 3, in the java.text.DateFormat FULL, LONG, MEDIUM,
   * SHORT order, joined by a space; e.g. (2, 3) gives "MMM d, yyyy h:mm a". Time styles 0 and 1
   * share one pattern with a zone, and any other style throws IllegalArgumentException.
   */
  public static SimpleDateFormat createDateFormat(int dateStyle, int timeStyle) {
    String datePattern;
    StringBuilder sb = new StringBuilder();
    if (dateStyle != 0) {
      if (dateStyle == 1) {
        datePattern = "MMMM d, yyyy";
      } else if (dateStyle == 2) {
        datePattern = "MMM d, yyyy";
      } else if (dateStyle != 3) {
        throw new IllegalArgumentException("Unknown DateFormat style: " + dateStyle);
      } else {
        datePattern = "M/d/yy";
      }
    } else {
      datePattern = "EEEE, MMMM d, yyyy";
    }
    sb.append(datePattern).append(" ");
    String timePattern;
    if (!(timeStyle == 0 || timeStyle == 1)) {
      if (timeStyle == 2) {
        timePattern = "h:mm:ss a";
      } else if (timeStyle == 3) {
        timePattern = "h:mm a";
      } else {
        throw new IllegalArgumentException("Unknown DateFormat style: " + timeStyle);
      }
    } else {
      timePattern = "h:mm:ss a z";
    }
    sb.append(timePattern);
    return new SimpleDateFormat(sb.toString(), Locale.US);
  }

  /**
   * First replaces each argument in the caller's array with its string form, null as "null", then
   * fills each %s left to right; e.g. ("a %s b", 1, 2) gives "a 1 b [2]", while surplus %s stay
   * literal. template must not be null.
   */
  public static String formatLenient(String template, Object... args) {
    int index = 0;
    int length;
    while (true) {
      length = args.length;
      if (index >= length) {
        break;
      }
      Object arg = args[index];
      if (arg == null) {
        arg = "null";
      } else {
        try {
          arg = arg.toString();
        } catch (Exception e) {
          String identity = com.microsoft.graph.models.a_2.d(arg.getClass().getName(), "@",
              Integer.toHexString(System.identityHashCode(arg)));
          Logger.getLogger("com.google.common.base.Strings").logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", "Exception during lenientFormat for ".concat(identity), e);
          arg = "<" + identity + " threw " + e.getClass().getName() + ">";
        }
      }
      args[index] = arg;
      index++;
    }
    // Capacity assumes about 16 characters per argument; the builder grows if that is too small.
    StringBuilder sb = new StringBuilder(template.length() + (length * 16));
    int argIndex = 0;
    int start = 0;
    int argCount;
    while (true) {
      argCount = args.length;
      if (argIndex >= argCount) {
        break;
      }
      int placeholder = template.indexOf("%s", start);
      if (placeholder == -1) {
        break;
      }
      sb.append(template, start, placeholder);
      sb.append(args[argIndex]);
      // Skips the two-character %s so the next search starts after it.
      start = placeholder + 2;
      argIndex++;
    }
    sb.append(template, start, template.length());
    // Arguments without a placeholder are appended in brackets.
    if (argIndex < argCount) {
      sb.append(" [");
      sb.append(args[argIndex]);
      for (int rest = argIndex + 1; rest < args.length; rest++) {
        sb.append(", ");
        sb.append(args[rest]);
      }
      sb.append(']');
    }
    return sb.toString();
  }

  /**
   * Same lookup order as resolveColorStateListAttr, but reads a plain TypedArray.
   */
  public static ColorStateList resolveColorStateListFromArray(Context context, TypedArray typedArray, int index) {
    if (typedArray.hasValue(index)) {
      int resourceId = typedArray.getResourceId(index, 0);
      if (resourceId != 0) {
        ColorStateList list = AppCompatResources.getColorStateList(context, resourceId);
        if (list != null) {
          return list;
        }
      }
    }
    return typedArray.getColorStateList(index);
  }

  /**
   * Empty string when there is no core or no call logs; otherwise a header followed by each
   * non-null log's text and a blank line, with the log array fetched again on each step.
   */
  public static String getCallLogsText() {
    Core core = CallManager.getCore();
    if (core == null || core.getCallLogs() == null || core.getCallLogs().length <= 0) {
      return "";
    }
    String text = "\n\n\nCall Logs:\n\n";
    int i = 0;
    while (i < core.getCallLogs().length) {
      CallLog callLog = core.getCallLogs()[i];
      if (callLog != null) {
        text = StringBuilders.newBuilder(text).append(callLog.toStr()).append("\n\n").toString();
      }
      i++;
    }
    return text;
  }

  public static void initNotificationDelegation(Context context) {
    // Returns at once when the proxy_notification_initialized flag is already set in the Firebase
    // messaging preference file.
    if (context.getSharedPreferences("com.google.firebase.messaging", 0).getBoolean("proxy_notification_initialized", false)) {
      return;
    }
    // Delegation defaults to true unless the manifest meta-data key is present; a missing package
    // manager or application info, or a package lookup that fails, also leaves it true.
    boolean delegationEnabled;
    try {
      Context applicationContext = context.getApplicationContext();
      PackageManager packageManager = applicationContext.getPackageManager();
      if (packageManager != null) {
        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(applicationContext.getPackageName(), 128);
        if (applicationInfo != null) {
          BaseBundle metaData = applicationInfo.metaData;
          if (metaData != null && metaData.containsKey("firebase_messaging_notification_delegation_enabled")) {
            delegationEnabled = applicationInfo.metaData.getBoolean("firebase_messaging_notification_delegation_enabled");
          } else {
            delegationEnabled = true;
          }
        } else {
          delegationEnabled = true;
        }
      } else {
        delegationEnabled = true;
      }
    } catch (PackageManager.NameNotFoundException e) {
      delegationEnabled = true;
    }
    // Only API 29 and later run the initializer, synchronously on the caller's thread through
    // run(); earlier levels start no initializer.
    if (Build.VERSION.SDK_INT >= 29) {
      TaskCompletionSource source = new TaskCompletionSource();
      new ProxyNotificationInitializer(context, delegationEnabled, source).run();
    } else {
      Tasks.forResult(null);
    }
  }

  /**
   * The threshold is inclusive: fontScale 1.3 returns true, 1.15 returns false.
   */
  public static boolean isLargeFontScale(Context context) {
    return context.getResources().getConfiguration().fontScale >= 1.3f;
  }

  /**
   * A null context gives false without touching preferences. Both the stored gravitar.enable flag
   * (default false) and the session's gravatarEnabled must be true.
   */
  public static boolean isGravitarEnabled(Context context) {
    if (context == null) {
      return false;
    }
    if (preferences == null) {
      preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
    return CallIdMapper.getBoolean(preferences, "gravitar.enable", false) && UserSession.instance.gravatarEnabled;
  }

  // Reports the send to the log service, writes logcat and call logs to a file and offers it by e-mail.
  public static void sendFeedbackEmail(androidx.fragment.app.FragmentActivity activity, String message) {
    // Three ids come from default preferences through CallIdMapper, each with a short fallback
    // value, and go into the report URL with the OS release and a timestamp.
    SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
    String hardwareId = CallIdMapper.getString(defaultSharedPreferences, "acra_hwid", "hwid");
    String appVersion = CallIdMapper.getString(defaultSharedPreferences, "acra_vs", "vs");
    String deviceName = CallIdMapper.getString(defaultSharedPreferences, "acra_dn", "dn");
    String date = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
    String url = com.microsoft.graph.models.a_2.k("https://feedback.example/mlp/logs/create?+hw_id=", hardwareId,
        "&appVersionString=", appVersion, "&sdkBuildString=").append(Build.VERSION.RELEASE).append("&deviceName=")
        .append(deviceName).append("&date=").append(date).toString();
    String packageName = activity.getApplicationContext().getPackageName();
    // The report runs on a new thread and is not awaited; the file and e-mail steps below proceed
    // whatever its outcome.
    new Thread(new DeferredCallTask(url, packageName, message, 0)).start();
    StringBuilder sb = new StringBuilder("").append(UserSession.instance.deviceName).append(", running Android ")
        .append(Build.VERSION.SDK_INT).append(".\nVersion code: 901, Version name: 4.0.2\n").append("API version: ");
    UserSession session = UserSession.instance;
    Uri uri = null;
    // The header lists device name, SDK level, app version and API versions, and opens the log
    // file.
    String header = sb.append(session != null ? session.apiVersion : null).append(", Major API version: ")
        .append(UserSession.instance.getMajorApiVersion()).append("\n\n").toString();
    String separator;
    File file = new File(new StringBuilder()
        .append(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)).append(separator = File.separator).append("tmp").toString());
    // Makes the tmp folder that holds logs.txt on first use; mkdir creates only this last level.
    if (!file.exists()) {
      file.mkdir();
    }
    String logPath = new StringBuilder().append(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS))
        .append(separator).append("tmp").append(separator).append("logs.txt").toString();
    try {
      File logFile = new File(logPath);
      // FileWriter truncates any previous logs.txt, so each send starts a fresh file.
      Writer writer = new FileWriter(logFile);
      writer.append(header);
      // -d dumps the current log buffer and exits, so the read loop ends at the end of the stream;
      // *:V keeps every priority.
      Process process = Runtime.getRuntime().exec("logcat -d *:V");
      BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      writer.append(activity.getApplicationContext().getPackageName() + "\n");
      writer.append(message + "\n");
      while (true) {
        String readLine = bufferedReader.readLine();
        if (readLine == null) {
          break;
        }
        writer.append(readLine + "\n");
      }
      // Call logs are appended after the full logcat dump.
      writer.append(getCallLogsText());
      writer.flush();
      writer.close();
      logDebugDetail("Send logs", "txt file created");
      // The authority packageName + ".provider" must match a FileProvider declared for the app, or
      // getUriForFile throws and uri stays null.
      uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(logPath));
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (uri != null) {
      activity.grantUriPermission(activity.getPackageName() + ".provider", uri, 3);
    }
    String configuredEmail = UserSession.instance.feedbackEmail;
    // Uses the session's feedbackEmail unless it is null or empty, else a built-in default
    // address.
    String recipient = configuredEmail != null && !configuredEmail.equals("") ? UserSession.instance.feedbackEmail : "feedback@support.example";
    Intent intent = new Intent("android.intent.action.SEND");
    intent.setType("text/html");
    intent.putExtra("android.intent.extra.EMAIL", new String[]{recipient});
    intent.putExtra("android.intent.extra.SUBJECT", "Voice Client Android Feedback");
    intent.putExtra("android.intent.extra.TEXT", "See attached logs.txt file");
    intent.putExtra("android.intent.extra.STREAM", uri);
    // Raw string resource id of the chooser title.
    Intent createChooser = Intent.createChooser(intent, activity.getString(2131952731));
    // Each app that can handle the chooser gets the read and write grant (flags 3), so whichever
    // one is picked can open the attachment.
    for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(createChooser, 65536)) {
      if (uri != null) {
        activity.grantUriPermission(info.activityInfo.packageName, uri, 3);
      }
    }
    activity.startActivity(createChooser);
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so no check happens and the throwable leaves unchanged; the
    // RuntimeException return type only lets callers write throw sneakyThrow(...).
    throw (T) thrown;
  }
}
