/*
 * Gives the meeting DAO a reusable compiled statement for video_meeting_table. createQuery picks
 * the SQL from kind, bind fills the placeholders from a VideoMeeting, and insert borrows the
 * shared statement, binds it, runs it and hands it back. The kind is final, so one instance always
 * prepares the same SQL.
 */
package database;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import meeting.VideoMeeting;

/**
 * Statements of the meeting DAO on video_meeting_table: kind 0 inserts (or replaces) a meeting,
 * kind 1 deletes the row of a meeting's id, kind 2 deletes every row.
 */
public final class MeetingDao extends SharedSQLiteStatement {
    /**
     * Selects the statement: 0 for insert-or-replace, 2 for delete-all, and any other value for
     * delete-by-id.
     */
    public final int kind;

    public MeetingDao(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    public final String createQuery() {
        // On a uniqueness conflict, SQLite deletes the old row and stores this one rather than
        // failing.
        if (kind == 0) {
            return "INSERT OR REPLACE INTO `video_meeting_table` (`start`,`startInstance`,`capacity`,`duration`,`attendeeCount`,`hideViewersList`,`allowPublicWithId`,`enableChat`,`passwordRequired`,`isRoom`,`lock`,`enableChatHistory`,`recordEnabled`,`icsSequence`,`waitForHost`,`enableQa`,`hostsCanEdit`,`id`,`domain`,`timeZone`,`layout`,`status`,`chatSessionId`,`instanceId`,`icsUuid`,`instanceIdStart`,`description`,`videoShare`,`updateTimestamp`,`name`,`user`,`rrule`,`presenter`,`presentationTransferredBy`,`audioShare`,`registrationId`,`startLocal`,`dialInNumbers`,`type`,`hostname`,`password`,`lockAllowed`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }
        if (kind == 2) {
            return "DELETE FROM `video_meeting_table`";
        }
        // Reached for kind 1 and for every other kind not tested above.
        return "DELETE FROM `video_meeting_table` WHERE `id` = ?";
    }

    public final void bind(SupportSQLiteStatement statement, VideoMeeting meeting) {
        // Kinds other than 0 bind only the meeting's id, at index 1; the meeting's other fields
        // are ignored.
        if (kind != 0) {
            bindText(statement, 1, meeting.id);
            return;
        }
                // Indexes 1 to 42 follow the column list of the insert query: the 17 numeric and
                // flag columns first, then the 25 text columns. Each flag is stored as 1 for true
                // and 0 for false; for example, enableChat true gives 1 at index 8.
                statement.bindLong(1, meeting.startTime);
                statement.bindLong(2, meeting.startInstanceTime);
                statement.bindLong(3, meeting.capacity);
                statement.bindLong(4, meeting.durationMinutes);
                statement.bindLong(5, meeting.attendeeCount);
                statement.bindLong(6, meeting.hideViewersList ? 1 : 0);
                statement.bindLong(7, meeting.allowPublicWithId ? 1 : 0);
                statement.bindLong(8, meeting.enableChat ? 1 : 0);
                statement.bindLong(9, meeting.passwordRequired ? 1 : 0);
                statement.bindLong(10, meeting.isRoom ? 1 : 0);
                statement.bindLong(11, meeting.lock ? 1 : 0);
                statement.bindLong(12, meeting.enableChatHistory ? 1 : 0);
                statement.bindLong(13, meeting.recordEnabled ? 1 : 0);
                statement.bindLong(14, meeting.icsSequence ? 1 : 0);
                statement.bindLong(15, meeting.waitForHost ? 1 : 0);
                statement.bindLong(16, meeting.enableQa ? 1 : 0);
                statement.bindLong(17, meeting.hostsCanEdit ? 1 : 0);
                // Null strings become SQL NULL through bindText, so a meeting without a domain
                // still inserts.
                bindText(statement, 18, meeting.id);
                bindText(statement, 19, meeting.domain);
                bindText(statement, 20, meeting.timeZone);
                bindText(statement, 21, meeting.layout);
                bindText(statement, 22, meeting.status);
                bindText(statement, 23, meeting.chatSessionId);
                bindText(statement, 24, meeting.instanceId);
                bindText(statement, 25, meeting.icsUuid);
                bindText(statement, 26, meeting.instanceIdStart);
                bindText(statement, 27, meeting.description);
                bindText(statement, 28, meeting.videoShare);
                bindText(statement, 29, meeting.updateTs);
                bindText(statement, 30, meeting.name);
                bindText(statement, 31, meeting.user);
                bindText(statement, 32, meeting.rrule);
                bindText(statement, 33, meeting.presenter);
                bindText(statement, 34, meeting.presentationTransferredBy);
                bindText(statement, 35, meeting.audioShare);
                bindText(statement, 36, meeting.registrationId);
                bindText(statement, 37, meeting.startLocal);
                bindText(statement, 38, meeting.dialInNumbers);
                bindText(statement, 39, meeting.type);
                bindText(statement, 40, meeting.hostname);
                bindText(statement, 41, meeting.password);
                bindText(statement, 42, meeting.lockAllowed);
    }

    public final void insert(VideoMeeting meeting) {
        // acquire hands out a statement compiled from createQuery, reusing the shared one when it
        // is free. The finally releases it even when binding or executing throws, so later calls
        // can reuse it.
        SupportSQLiteStatement statement = acquire();
        try {
            bind(statement, meeting);
            statement.executeInsert();
        } finally {
            release(statement);
        }
    }

    /**
     * A null value becomes bindNull, and any other text goes to bindString.
     */
    private static void bindText(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }
}
