/*
 * Room insertion adapter for CallQueue rows. createQuery names the twenty columns of
 * my_queue_table, and bind delegates to v_2.bindQueue, so insert and update fill the columns in
 * one shared order.
 */
package j1;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.callcenter.model.CallQueue;

/**
 * Insert adapter of the queue DAO (kind 7: a CallQueue into my_queue_table).
 */
public final class b_2 extends EntityInsertionAdapter {
    public final Object dao;
    public final int kind;

    public b_2(Object dao, RoomDatabase database, int kind) {
        super(database);
        this.dao = dao;
        this.kind = kind;
    }

    @Override
    public final String createQuery() {
        // Under OR ABORT, a constraint conflict stops the statement and the insert throws instead
        // of replacing the row.
        return "INSERT OR ABORT INTO `my_queue_table` (`id`,`name`,`domain`,`description`,`defaultUser`,`queueOption`,`maxTime`,`waitLimit`,`lengthLimit`,`agentRequired`,`callbackMaxHours`,`queuedCallCount`,`agentCount`,`huntGroupOption`,`connectTo`,`runStats`,`string1st`,`stringInc`,`autoLogout`,`agentsAvailable`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        // Any entity that is not a CallQueue fails this cast with a ClassCastException.
        v_2.bindQueue(statement, (CallQueue) entity);
    }
}
