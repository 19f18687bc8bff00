/*
 * Room deletion adapter that removes one row of my_queue_table for each CallQueue it is given,
 * keyed by the queue's id.
 */
package j1;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.callcenter.model.CallQueue;

/**
 * Delete adapter of the queue DAO (kind 1: a row of my_queue_table, matched by its id).
 */
public final class r_2 extends EntityDeletionOrUpdateAdapter {
    public final Object dao;
    public final int kind;

    public r_2(Object dao, RoomDatabase database, int kind) {
        super(database);
        this.dao = dao;
        this.kind = kind;
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `my_queue_table` WHERE `id` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        String id = ((CallQueue) entity).id;
        // A null id binds NULL, and because `id` = NULL is never true in SQL, such a queue deletes
        // no row.
        if (id == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, id);
        }
    }
}
