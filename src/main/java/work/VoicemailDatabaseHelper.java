package work;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * Delete statements of the DAOs: kind 0 a work spec's tags, 3 every MMS item, 4 every voicemail.
 */
public final class VoicemailDatabaseHelper extends SharedSQLiteStatement {
    public final Object dao;
    public final int kind;

    public VoicemailDatabaseHelper(Object dao, RoomDatabase database, int kind) {
        super(database);
        this.dao = dao;
        this.kind = kind;
    }

    @Override
    public final String createQuery() {
        switch (kind) {
            case 0:
                // Binds the work spec id at 1.
                return "DELETE FROM worktag WHERE work_spec_id=?";
            case 3:
                return "DELETE FROM mms_item_table";
            // Kind 4 and any other unlisted kind empty the whole voicemail table; nothing is
            // bound.
            default:
                return "DELETE FROM voicemail_table";
        }
    }
}
