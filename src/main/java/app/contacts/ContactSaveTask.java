/*
 * Takes the repository's primary store as the Room DAO and either hands the whole card to the
 * DAO's insertion adapter, or binds twelve text columns and the row key into the DAO's shared
 * update statement and runs it. Each write has its own transaction, committed only when the write
 * returns without throwing.
 */
package app.contacts;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.gson.Gson;

import answering.SystemIdInfoDao;
import app.callhistory.ContactCard;
import app.colors.ContactRepository;

/**
 * Writes one device contact to the contact table, on the executor: kind 1 inserts it (import),
 * kind 0 rewrites its row, found by the id kept in rank.
 */
public final class ContactSaveTask implements Runnable {
    public final ContactRepository repository;
    public final ContactCard contact;
    public final int kind;

    public ContactSaveTask(ContactRepository repository, ContactCard contact, int kind) {
        this.repository = repository;
        this.contact = contact;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The cast assumes repository.primary is this DAO; any other store throws
        // ClassCastException before anything is written.
        SystemIdInfoDao dao = (SystemIdInfoDao) repository.primary;
        RoomDatabase database = dao.database;
        // Room throws here if this thread is inside a suspending (coroutine) transaction, where
        // this blocking write may not run.
        database.assertNotSuspendingTransaction();
        // Any kind other than 1, not only 0, takes the update path below.
        if (kind == 1) {
            database.beginTransaction();
            try {
                dao.insertionAdapter.insert(contact);
                database.setTransactionSuccessful();
            } finally {
                // Ending without setTransactionSuccessful rolls back, so an insert that throws
                // leaves the table unchanged.
                database.endTransaction();
            }
            return;
        }
        // The statement is pooled by the DAO; each acquire must be matched by the release in the
        // finally below.
        SupportSQLiteStatement statement = dao.updateStatement.acquire();
        // Indexes 1 to 12 must follow the placeholder order of the DAO's update SQL; swapping two
        // lines writes values into the wrong columns.
        bindText(statement, 1, contact.firstName2);
        bindText(statement, 2, contact.lastName2);
        bindText(statement, 3, contact.workNumber2);
        bindText(statement, 4, contact.homeNumber2);
        bindText(statement, 5, contact.cellNumber2);
        bindText(statement, 6, contact.company);
        bindText(statement, 7, contact.companyTitle);
        bindText(statement, 8, contact.workAddress);
        bindText(statement, 9, contact.homeAddress);
        // Lists are stored as JSON text, e.g. a list of "a" and "b" becomes ["a","b"]; a null list
        // binds SQL NULL.
        bindText(statement, 10, contact.websites2 == null ? null : new Gson().toJson(contact.websites2));
        bindText(statement, 11, contact.emails2 == null ? null : new Gson().toJson(contact.emails2));
        bindText(statement, 12, contact.photo);
        // Index 13 is the row key taken from rank; a rank matching no row updates nothing and
        // raises no error.
        statement.bindLong(13, contact.rank);
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            dao.updateStatement.release(statement);
        }
    }

    /**
     * Null goes to bindNull because the statement's bindString takes a non-null string.
     */
    private static void bindText(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }
}
