package work;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * The two delete statements of the SystemIdInfo table: kind 0 removes one id of a work spec's
 * generation, any other kind every id of the work spec.
 */
public final class SystemIdStatement extends SharedSQLiteStatement {
    public final int kind;

    public SystemIdStatement(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    public final String createQuery() {
        switch (kind) {
            case 0:
                // Binds the work spec id at 1 and the generation at 2.
                return "DELETE FROM SystemIdInfo where work_spec_id=? AND generation=?";
            default:
                // Binds only the work spec id at 1, so the rows of every generation go.
                return "DELETE FROM SystemIdInfo where work_spec_id=?";
        }
    }
}
