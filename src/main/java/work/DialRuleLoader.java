package work;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.work.impl.model.SystemIdInfo;
import androidx.work.impl.model.WorkTag;

import app.callhistory.MediaItemKey;
import app.callhistory.Voicemail;

/**
 * Insert adapters of the DAOs, one kind per entity: 2 SystemIdInfo, 6 WorkTag, 10 an MMS item
 * (MediaItemKey), 11 a Voicemail; the columns are those the rows are read back with.
 */
public final class DialRuleLoader extends EntityInsertionAdapter {
    public final Object dao;
    public final int kind;

    public DialRuleLoader(Object dao, RoomDatabase database, int kind) {
        super(database);
        this.dao = dao;
        this.kind = kind;
    }

    @Override
    public final String createQuery() {
        switch (kind) {
            case 2:
                return "INSERT OR REPLACE INTO `SystemIdInfo` (`work_spec_id`,`generation`,`system_id`) VALUES (?,?,?)";
            case 6:
                return "INSERT OR IGNORE INTO `WorkTag` (`tag`,`work_spec_id`) VALUES (?,?)";
            case 10:
                return "INSERT OR ABORT INTO `mms_item_table` (`content_uri`,`date_modified`,`is_video`,`relative_path`,`name`,`duration`,`size`) VALUES (?,?,?,?,?,?,?)";
            case 11:
                return "INSERT OR ABORT INTO `voicemail_table` (`from_name`,`record_time`,`duration`,`vmail_url`,`transcription`,`index`,`from_number`,`is_forwarded`,`type`) VALUES (?,?,?,?,?,?,?,?,?)";
            default:
                // Kind 9, the contact row, waits for the contact entity (ContactCard) to build.
                throw new IllegalStateException("No insert statement for kind " + kind);
        }
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        switch (kind) {
            case 2: {
                SystemIdInfo info = (SystemIdInfo) entity;
                bindText(statement, 1, info.workSpecId);
                statement.bindLong(2, info.getGeneration());
                statement.bindLong(3, info.systemId);
                return;
            }
            case 6: {
                WorkTag tag = (WorkTag) entity;
                bindText(statement, 1, tag.getTag());
                bindText(statement, 2, tag.getWorkSpecId());
                return;
            }
            case 10: {
                MediaItemKey item = (MediaItemKey) entity;
                // The reader builds MediaItemKey(uri, date_modified, relative_path, is_video, name,
                // duration, size).
                bindText(statement, 1, item.uri == null ? null : item.uri.toString());
                statement.bindLong(2, item.timestamp);
                statement.bindLong(3, item.enabled ? 1 : 0);
                bindText(statement, 4, item.label);
                bindText(statement, 5, item.path);
                statement.bindLong(6, item.position);
                statement.bindLong(7, item.count);
                return;
            }
            case 11: {
                Voicemail voicemail = (Voicemail) entity;
                bindText(statement, 1, voicemail.fromName);
                bindText(statement, 2, voicemail.recordTime);
                bindText(statement, 3, voicemail.duration);
                bindText(statement, 4, voicemail.url);
                bindText(statement, 5, voicemail.transcription);
                bindText(statement, 6, voicemail.index);
                bindText(statement, 7, voicemail.fromNumber);
                statement.bindLong(8, voicemail.forwarded ? 1 : 0);
                // The type column is read back into the voicemail's notes.
                bindText(statement, 9, voicemail.notes);
                return;
            }
            default:
                throw new IllegalStateException("No entity binding for kind " + kind);
        }
    }

    private static void bindText(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }
}
