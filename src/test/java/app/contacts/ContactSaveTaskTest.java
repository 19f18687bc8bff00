/*
 * Runs ContactSaveTask against an in-memory Room database. It checks that saving the same card
 * twice with 1 keeps one row and that a later save with 0 rewrites that row. The result is read
 * back through a BackgroundTask query. The shared database instance is closed and cleared after
 * the test.
 */
package app.contacts;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.room.Room;
import androidx.room.RoomSQLiteQuery;

import app.background.BackgroundTask;
import app.callhistory.ContactCard;
import app.colors.ContactRepository;

import com.lanralin.snapmobileandroid.data.ContactRoomDatabase;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactSaveTaskTest {

    @After
    public void close() {
        // The static instance is closed and nulled, so the next test builds its own database and
        // does not reuse a closed one.
        ContactRoomDatabase.instance.close();
        ContactRoomDatabase.instance = null;
    }

    @Test
    public void importedContactIsStoredAndLaterRewrittenByItsId() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The static instance is replaced before the repository is created, so the repository is
        // expected to work on this in-memory database. Main-thread queries are allowed because the
        // tasks run synchronously on the test thread.
        ContactRoomDatabase.instance = Room.inMemoryDatabaseBuilder(application, ContactRoomDatabase.class)
                .allowMainThreadQueries().build();
        ContactRepository repository = new ContactRepository(application);
        ContactCard card = new ContactCard("Ann", "Lee", "5551001", "5552002", "", "1", "ann@pbx.test", "",
                "", "", "", "", "", "42");

        new ContactSaveTask(repository, card, 1).run();
        // Importing the same device contact again replaces its row.
        new ContactSaveTask(repository, card, 1).run();
        // Only these two fields change before the save with 0. The row must show both while
        // keeping rank 42, which comes from the card's last constructor argument.
        card.cellNumber2 = "5553003";
        card.company = "Acme";
        new ContactSaveTask(repository, card, 0).run();

        // Task 6 with a raw SELECT returns every row, so the test can count rows rather than look
        // one up.
        ArrayList<ContactCard> rows = (ArrayList<ContactCard>) new BackgroundTask(repository.primary, 6,
                RoomSQLiteQuery.acquire("SELECT * FROM contact_table", 0)).call();
        // A single row shows that both imports and the rewrite all landed on the same key.
        assertEquals(1, rows.size());
        assertEquals(42, rows.get(0).rank);
        assertEquals("Ann", rows.get(0).getFirstName());
        assertEquals("5553003", rows.get(0).getCellNumber());
        assertEquals("Acme", rows.get(0).getCompany());
    }
}
