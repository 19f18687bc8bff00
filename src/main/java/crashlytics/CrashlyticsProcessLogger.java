/*
 * Logs under the FirebaseCrashlytics tag and builds Crashlytics ProcessDetails records for the
 * running app. getSameUidProcesses asks ActivityManager for running processes, keeps those sharing
 * the app's uid, and marks the one named like the app's main process as default.
 * getCurrentProcessDetails picks the record whose pid matches this process, or else builds one
 * from the process name with importance 0. The two static instances are built the same way and
 * hold no fields.
 */
package crashlytics;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.Session.Event.Application.ProcessDetails;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CrashlyticsProcessLogger {

    public static final CrashlyticsProcessLogger defaultInstance = new CrashlyticsProcessLogger();
    public static final CrashlyticsProcessLogger fallbackInstance = new CrashlyticsProcessLogger();

    /**
     * Builds a process record, always marked as not the default process.
     */
    public static ProcessDetails createProcessDetails(CrashlyticsProcessLogger crashlyticsProcessLogger, String processName, int pId, int importance, int defaultsMask) {
        // Bit 4 of the mask means the importance takes its default value.
        if ((defaultsMask & 4) != 0) {
            // With mask 12, 12 & 4 = 4, so whatever importance is passed in is replaced by 0.
            importance = 0;
        }
        crashlyticsProcessLogger.getClass();
        ProcessDetails.Builder builder = ProcessDetails.builder();
        builder.setProcessName(processName);
        builder.setPid(pId);
        builder.setImportance(importance);
        builder.setDefaultProcess(false);
        return builder.build();
    }

    public static ArrayList getSameUidProcesses(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        int uid = context.getApplicationInfo().uid;
        String processName = context.getApplicationInfo().processName;
        // A missing service, a service of another type, or a null process list is treated as no
        // running processes, so the result is then empty.
        Object systemService = context.getSystemService("activity");
        ActivityManager activityManager = systemService instanceof ActivityManager ? (ActivityManager) systemService : null;
        List runningAppProcesses = activityManager == null ? null : activityManager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            runningAppProcesses = EmptyList.INSTANCE;
        }
        ArrayList allProcesses = new ArrayList(runningAppProcesses);
        ArrayList sameUidProcesses = new ArrayList();
        for (Object process : allProcesses) {
            if (((ActivityManager.RunningAppProcessInfo) process).uid == uid) {
                sameUidProcesses.add(process);
            }
        }
        // The list is presized to the filtered count; the 10 applies only to inputs that are not
        // collections.
        ArrayList processDetails = new ArrayList(CollectionsKt.collectionSizeOrDefault(sameUidProcesses, 10));
        Iterator it = sameUidProcesses.iterator();
        while (it.hasNext()) {
            ActivityManager.RunningAppProcessInfo runningAppProcessInfo = (ActivityManager.RunningAppProcessInfo) it.next();
            ProcessDetails.Builder builder = ProcessDetails.builder();
            String name = runningAppProcessInfo.processName;
            // A process entry with no name aborts the whole call with NullPointerException.
            if (name == null) {
                throw new NullPointerException("Null processName");
            }
            builder.setProcessName(name);
            builder.setPid(runningAppProcessInfo.pid);
            builder.setImportance(runningAppProcessInfo.importance);
            // Only an entry whose name equals the application's processName is flagged as default;
            // its pid is not compared.
            builder.setDefaultProcess(Intrinsics.areEqual(name, processName));
            processDetails.add(builder.build());
        }
        return processDetails;
    }

    public boolean isLoggable(int androidLogLevel) {
        // Levels 4 and up (INFO, WARN, ERROR) are always loggable. Lower levels, such as DEBUG 3
        // or VERBOSE 2, need Log.isLoggable to be true for the tag. For example, isLoggable(5) is
        // true without asking Log.
        if (4 > androidLogLevel && !Log.isLoggable("FirebaseCrashlytics", androidLogLevel)) {
            return false;
        }
        return true;
    }

    public void logDebug(String message) {
        if (isLoggable(3)) {
            Log.d("FirebaseCrashlytics", message, null);
        }
    }

    public ProcessDetails getCurrentProcessDetails(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        int myPid = Process.myPid();
        ArrayList processes = getSameUidProcesses(context);
        // A linear search for the first record with this process's pid; next stays null when none
        // matches.
        Iterator it = processes.iterator();
        Object next;
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            if (((ProcessDetails) next).getPid() == myPid) {
                break;
            }
        }
        ProcessDetails processDetails = (ProcessDetails) next;
        if (processDetails == null) {
            String currentProcessName;
            // Process.myProcessName is available from API 33; API 28 to 32 use
            // Application.getProcessName, where a null name becomes an empty string; older
            // versions use an empty string.
            if (Build.VERSION.SDK_INT >= 33) {
                currentProcessName = Process.myProcessName();
                Intrinsics.checkNotNullExpressionValue(currentProcessName, "{\n      Process.myProcessName()\n    }");
            } else if (Build.VERSION.SDK_INT >= 28) {
                currentProcessName = Application.getProcessName();
                if (currentProcessName == null) {
                    currentProcessName = "";
                }
            } else {
                currentProcessName = "";
            }
            // The fallback passes mask 12, so createProcessDetails forces importance to 0 and the
            // record is not marked as default.
            return createProcessDetails(this, currentProcessName, myPid, 0, 12);
        }
        return processDetails;
    }

    public void logVerbose(String message) {
        if (isLoggable(2)) {
            Log.v("FirebaseCrashlytics", message, null);
        }
    }

    public void logWarning(String message, Exception exc) {
        // Level 5 is WARN, so warnings pass isLoggable without consulting the tag setting.
        if (isLoggable(5)) {
            Log.w("FirebaseCrashlytics", message, exc);
        }
    }
}
