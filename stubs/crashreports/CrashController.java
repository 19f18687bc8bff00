// Stand-in for Firebase Crashlytics' internal CrashlyticsController (firebase-crashlytics is not served).
package crashreports;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import reportstore.ReportFileStore;
import reportstore.ReportPersistence;

/** The crash files, report store, data collection gate and executor of one Crashlytics instance. */
public final class CrashController {
    public static final ReportFileFilter reportFilter = new ReportFileFilter();

    public ReportFileStore fileLocations;
    public ReportingCoordinator reportingCoordinator;
    public DataCollectionGate collectionGate;
    public Workers executors;
    public final CompletableFuture<Void> unsentReportsAction = new CompletableFuture<>();
    public String openSessionId;

    /** The coordinator's persisted reports. */
    public static final class ReportingCoordinator {
        public ReportPersistence persistence;
    }

    /** The executor Crashlytics runs its common work on. */
    public static final class Workers {
        public Executor commonExecutor;
    }

    /** Opens the session: it becomes the current one and gets its own directory among the crash files. */
    public static void processSession(CrashController controller, String sessionId, Boolean onDemand) {
        controller.openSessionId = sessionId;
        new File(controller.fileLocations.directory, sessionId).mkdirs();
    }
}
