/*
 * Room calls createQuery for the statement and bind for each entity. Both switch on the same kind,
 * fixed at construction, and must list the columns in the same order; a kind neither of them knows
 * throws IllegalStateException. bind fills placeholders by 1-based position from the entity's
 * fields, turning booleans into 1 or 0 and sending all text through bindText, which maps null to
 * SQL NULL. The conflict clause differs by table: replace for SystemIdInfo, contacts and
 * voicemails, ignore for tags, and abort for MMS items.
 */
package work;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.work.impl.model.SystemIdInfo;
import androidx.work.impl.model.WorkTag;

import app.callhistory.ContactCard;
import app.callhistory.MediaItemKey;
import app.callhistory.Voicemail;

import com.google.gson.Gson;

/**
 * Insert adapters of the DAOs, one kind per entity: 2 SystemIdInfo, 6 WorkTag, 9 a device contact
 * (ContactCard), 10 an MMS item (MediaItemKey), 11 a Voicemail; the columns are those the rows are
 * read back with.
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
                // A row that clashes on a unique key is overwritten by the new one.
                return "INSERT OR REPLACE INTO `SystemIdInfo` (`work_spec_id`,`generation`,`system_id`) VALUES (?,?,?)";
            case 6:
                // A tag already stored for the work spec is skipped without an error.
                return "INSERT OR IGNORE INTO `WorkTag` (`tag`,`work_spec_id`) VALUES (?,?)";
            case 10:
                // A clash fails the insert with a constraint error instead of replacing the stored
                // item.
                return "INSERT OR ABORT INTO `mms_item_table` (`content_uri`,`date_modified`,`is_video`,`relative_path`,`name`,`duration`,`size`) VALUES (?,?,?,?,?,?,?)";
            case 11:
                return "INSERT OR REPLACE INTO `voicemail_table` (`from_name`,`record_time`,`duration`,`vmail_url`,`transcription`,`index`,`from_number`,`is_forwarded`,`type`) VALUES (?,?,?,?,?,?,?,?,?)";
            case 9:
                // The id is the device contact id, so importing again replaces the row; 0 lets the
                // table pick one.
                return "INSERT OR REPLACE INTO `contact_table` (`first_name`,`last_name`,`work_number`,`home_number`,`cell_number`,`id`,`company_name`,`company_title`,`work_address`,`home_address`,`website`,`email`,`custom_numbers`,`extension`,`isContactUpdated`,`presenceString`,`presence`,`tags`,`chatAvailable`,`callHistoryFormattedNumber`) VALUES (?,?,?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            default:
                throw new IllegalStateException("No insert statement for kind " + kind);
        }
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        // Each case casts the entity to the type of its kind, so an entity of another type fails
        // with a ClassCastException.
        switch (kind) {
            case 2: {
                SystemIdInfo info = (SystemIdInfo) entity;
                bindText(statement, 1, info.workSpecId);
                // Placeholders count from 1: work_spec_id, generation, system_id.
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
            case 9: {
                ContactCard card = (ContactCard) entity;
                // The reader keeps the id in rank, custom_numbers in photo, and the website and
                // email lists as JSON text.
                bindText(statement, 1, card.firstName2);
                bindText(statement, 2, card.lastName2);
                bindText(statement, 3, card.workNumber2);
                bindText(statement, 4, card.homeNumber2);
                bindText(statement, 5, card.cellNumber2);
                // rank goes to the id column through nullif, so a rank of 0 turns into nullif(0,
                // 0), which is NULL.
                statement.bindLong(6, card.rank);
                bindText(statement, 7, card.company);
                bindText(statement, 8, card.companyTitle);
                bindText(statement, 9, card.workAddress);
                bindText(statement, 10, card.homeAddress);
                // A null list stays SQL NULL rather than becoming the JSON text null; otherwise
                // Gson writes the list as JSON text.
                bindText(statement, 11, card.websites2 == null ? null : new Gson().toJson(card.websites2));
                bindText(statement, 12, card.emails2 == null ? null : new Gson().toJson(card.emails2));
                bindText(statement, 13, card.photo);
                bindText(statement, 14, card.extension);
                statement.bindLong(15, card.contactUpdated ? 1 : 0);
                bindText(statement, 16, card.presenceString);
                statement.bindLong(17, card.presence);
                bindText(statement, 18, card.tags);
                statement.bindLong(19, card.chatAvailable ? 1 : 0);
                bindText(statement, 20, card.callHistoryFormattedNumber);
                return;
            }
            case 10: {
                MediaItemKey item = (MediaItemKey) entity;
                // The reader builds MediaItemKey(uri, date_modified, relative_path, is_video, name,
                // duration, size).
                bindText(statement, 1, item.uri == null ? null : item.uri.toString());
                // Fields follow the column order: timestamp to date_modified, enabled to is_video,
                // label to relative_path, path to name, position to duration and count to size.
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
                // Every voicemail column except is_forwarded is bound as text, including duration
                // and index.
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
        // bindString is only ever handed non-null text; a null value becomes an explicit NULL in
        // that column.
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }
}
