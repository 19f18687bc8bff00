/*
 * Writes a CallQueue row to Room. The database and adapters are set by whoever builds this object,
 * and insert wraps the write in its own transaction.
 */
package queue;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import app.callcenter.model.CallQueue;

/**
 * Room DAO of the agent's queues (my_queue_table), built by MyQueueDatabase_Impl.
 */
public final class ContactActionData {
    public RoomDatabase database;
    public EntityInsertionAdapter insertAdapter;
    public EntityDeletionOrUpdateAdapter deleteAdapter;
    public EntityDeletionOrUpdateAdapter updateAdapter;

    public final void insert(CallQueue queue) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(queue);
            // The transaction is marked successful only after the insert returns. If the insert
            // throws, endTransaction in the finally block rolls the write back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
