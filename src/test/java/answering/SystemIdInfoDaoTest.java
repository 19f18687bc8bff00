/*
 * Exercises SystemIdInfoDao and WorkTagDao against a real WorkManager database created fresh for
 * each test. open() builds it and inserts one work spec, "spec-1", so that rows keyed by that id
 * have a parent row. close() releases the database afterwards.
 */
package answering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.work.SystemClock;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.SystemIdInfo;
import androidx.work.impl.model.WorkGenerationalId;
import androidx.work.impl.model.WorkSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The WorkManager DAO copies (kind 1) against WorkManager's own schema.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemIdInfoDaoTest {
    private WorkDatabase database;

    @Before
    public void open() {
        // Runnable::run makes the database's executor run work on the calling thread, so no test
        // has to wait on a background thread.
        database = WorkDatabase.create(RuntimeEnvironment.getApplication(), Runnable::run, new SystemClock(), true);
        // The spec row must exist before any system id or tag refers to spec-1.
        database.workSpecDao().insertWorkSpec(new WorkSpec("spec-1", "app.SyncWorker"));
    }

    @After
    public void close() {
        database.close();
    }

    @Test
    public void systemIdIsFoundOnlyForItsOwnGeneration() {
        SystemIdInfoDao dao = new SystemIdInfoDao(database, 1);
        dao.insertSystemIdInfo(new SystemIdInfo("spec-1", 0, 7));
        // System id 7 is stored for generation 0 only. Asking for generation 1 of the same spec
        // returns null, so the lookup matches on both id and generation.
        assertEquals(7, dao.getSystemIdInfo(new WorkGenerationalId("spec-1", 0)).systemId);
        assertNull(dao.getSystemIdInfo(new WorkGenerationalId("spec-1", 1)));
    }

    @Test
    public void tagsAreStoredOncePerTagAndReadBackForTheirWorkSpec() {
        WorkTagDao dao = new WorkTagDao(database, 1);
        dao.insertTags("spec-1", new LinkedHashSet<>(Arrays.asList("sync", "contacts")));
        // Inserting "sync" again must not add a second row, since the read-back below still holds
        // just two tags.
        dao.insertTags("spec-1", Collections.singleton("sync"));
        ArrayList tags = dao.getTagsForWorkSpecId("spec-1");
        // Sorting removes any dependence on the order in which the DAO returns rows.
        Collections.sort(tags);
        assertEquals(Arrays.asList("contacts", "sync"), tags);
    }
}
