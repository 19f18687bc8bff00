// Stand-in for Firebase Crashlytics' internal persistence.FileStore (firebase-crashlytics is not served).
package reportstore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The directories Crashlytics keeps its files and its regular, priority and native reports in. */
public final class ReportFileStore {
    public File directory;
    public File reportsDir;
    public File priorityReportsDir;
    public File nativeReportsDir;

    /** The files of a listing as a list; a failed listing (null) gives an empty list. */
    public static List<File> toFileList(File[] files) {
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }
}
