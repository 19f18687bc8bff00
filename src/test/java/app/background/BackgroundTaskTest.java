/*
 * Checks that a BackgroundTask given a ReportsDecision and Boolean.FALSE clears cached crash
 * reports. One ReportFileStore, pointed at temporary folders, is wired into both the
 * CrashController and its coordinator's persistence, so the task works on the files created here.
 */
package app.background;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import crashreports.CrashController;
import crashtasks.ReportsDecision;
import reportstore.ReportFileStore;
import reportstore.ReportPersistence;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void declinedSendDeletesMarkersAndEveryCachedReport() throws Exception {
        ReportFileStore store = new ReportFileStore();
        store.directory = folder.newFolder("files");
        store.reportsDir = folder.newFolder("reports");
        store.priorityReportsDir = folder.newFolder("priority");
        store.nativeReportsDir = folder.newFolder("native");
        // The ".ae" marker and the report in each of the two report folders are expected to be
        // deleted, while "keep.meta" is expected to stay.
        new File(store.directory, ".ae1700000000").createNewFile();
        new File(store.directory, "keep.meta").createNewFile();
        new File(store.reportsDir, "report1").createNewFile();
        new File(store.nativeReportsDir, "report2").createNewFile();
        CrashController controller = new CrashController();
        controller.fileLocations = store;
        controller.reportingCoordinator = new CrashController.ReportingCoordinator();
        controller.reportingCoordinator.persistence = new ReportPersistence();
        controller.reportingCoordinator.persistence.fileStore = store;
        ReportsDecision decision = new ReportsDecision();
        decision.controller = controller;

        // call() runs the task on the test thread, so its deletions and the completion of
        // unsentReportsAction have already happened when the assertions run.
        new BackgroundTask(decision, 1, Boolean.FALSE).call();

        assertArrayEquals(new String[] {"keep.meta"}, store.directory.list());
        assertEquals(0, store.reportsDir.list().length);
        assertEquals(0, store.nativeReportsDir.list().length);
        assertTrue(controller.unsentReportsAction.isDone());
    }
}
