// Stand-in for Firebase Crashlytics' internal CrashlyticsReportPersistence (firebase-crashlytics is not served).
package reportstore;

import java.io.File;
import java.util.List;

/** The stored crash reports, in the directories of its file store. */
public final class ReportPersistence {
    public ReportFileStore fileStore;

    public static void deleteAll(List<File> files) {
        for (File file : files) {
            file.delete();
        }
    }
}
