/*
 * Room update adapter for my_queue_table, which also owns the column binding shared with b_2's
 * insert. bind fills placeholders 1 to 20 through bindQueue for the SET list, then binds the id
 * again at 21 for the WHERE clause.
 */
package j1;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.callcenter.model.CallQueue;

/**
 * Update adapter of the queue DAO (kind 1: a row of my_queue_table, matched by its id); bindQueue
 * also binds the insert statement of the same table.
 */
public final class v_2 extends EntityDeletionOrUpdateAdapter {
    public final Object dao;
    public final int kind;

    public v_2(Object dao, RoomDatabase database, int kind) {
        super(database);
        this.dao = dao;
        this.kind = kind;
    }

    @Override
    public final String createQuery() {
        return "UPDATE OR ABORT `my_queue_table` SET `id` = ?,`name` = ?,`domain` = ?,`description` = ?,`defaultUser` = ?,`queueOption` = ?,`maxTime` = ?,`waitLimit` = ?,`lengthLimit` = ?,`agentRequired` = ?,`callbackMaxHours` = ?,`queuedCallCount` = ?,`agentCount` = ?,`huntGroupOption` = ?,`connectTo` = ?,`runStats` = ?,`string1st` = ?,`stringInc` = ?,`autoLogout` = ?,`agentsAvailable` = ? WHERE `id` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        CallQueue queue = (CallQueue) entity;
        // bindQueue binds by position, so its order must match both this SET list and b_2's INSERT
        // column list.
        bindQueue(statement, queue);
        // The WHERE id comes from the same field as the SET id. An update therefore rewrites a row
        // in place and cannot change its key, and a null id matches no row.
        bindText(statement, 21, queue.id);
    }

    /**
     * Binds the 20 columns of my_queue_table, in their table order, from index 1.
     */
    public static void bindQueue(SupportSQLiteStatement statement, CallQueue queue) {
        // Some fields and column names differ: huntgroupOption goes to huntGroupOption,
        // firstRingString to string1st, ringIncrementString to stringInc, and availableAgentCount
        // to agentsAvailable.
        bindText(statement, 1, queue.id);
        bindText(statement, 2, queue.name);
        bindText(statement, 3, queue.domain);
        bindText(statement, 4, queue.description);
        bindText(statement, 5, queue.defaultUser);
        bindText(statement, 6, queue.queueOption);
        bindText(statement, 7, queue.maxTime);
        bindText(statement, 8, queue.waitLimit);
        bindText(statement, 9, queue.lengthLimit);
        bindText(statement, 10, queue.agentRequired);
        bindText(statement, 11, queue.callbackMaxHours);
        bindText(statement, 12, queue.queuedCallCount);
        bindText(statement, 13, queue.agentCount);
        bindText(statement, 14, queue.huntgroupOption);
        bindText(statement, 15, queue.connectTo);
        bindText(statement, 16, queue.runStats);
        bindText(statement, 17, queue.firstRingString);
        bindText(statement, 18, queue.ringIncrementString);
        // autoLogout is stored as 1 or 0, and availableAgentCount as a whole number.
        statement.bindLong(19, queue.autoLogout ? 1 : 0);
        statement.bindLong(20, queue.availableAgentCount);
    }

    /**
     * Null text becomes SQL NULL instead of reaching bindString.
     */
    private static void bindText(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }
}
