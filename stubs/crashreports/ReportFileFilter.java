// Stand-in for Firebase Crashlytics' internal CrashlyticsController.APP_EXCEPTION_MARKER_FILTER (firebase-crashlytics is not served).
package crashreports;

import java.io.File;
import java.io.FilenameFilter;

/** Accepts the app-exception marker files (names starting with ".ae"). */
public final class ReportFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith(".ae");
    }
}
