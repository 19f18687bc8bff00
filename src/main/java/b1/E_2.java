/*
 * One delegate class serves every table: kind selects the create statement, the table that is
 * dropped, and the column list the schema check expects. Room's open helper calls these hooks on
 * create, destructive migration, open and validation. The callback list and the open database live
 * in protected fields of the RoomDatabase, which this class reads and writes by reflection. A
 * failed lookup there throws IllegalStateException and aborts the operation.
 */
package b1;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * Room open-helper delegate shared by the app's databases; kind picks the table: 1 my_queue_table,
 * 2 call_history_table, 3 contact_table, 4 mms_item_table, 5 voicemail_table,
 * 6 video_meeting_table.
 */
public final class E_2 extends RoomOpenHelper.Delegate {
    /**
     * The database that owns this delegate; its mCallbacks and mDatabase fields are reached by
     * reflection.
     */
    public final RoomDatabase database;
    public final int kind;

    /**
     * The version is handed unchanged to Room's Delegate constructor.
     */
    public E_2(RoomDatabase database, int version, int kind) {
        super(version);
        this.database = database;
        this.kind = kind;
    }

    /**
     * Kind 5 and any kind not listed fall to the default, so kind 7, for example, also works on
     * voicemail_table.
     */
    private String table() {
        switch (kind) {
            case 1:
                return "my_queue_table";
            case 2:
                return "call_history_table";
            case 3:
                return "contact_table";
            case 4:
                return "mms_item_table";
            case 6:
                return "video_meeting_table";
            default:
                return "voicemail_table";
        }
    }

    // The columns each table's rows are read back with.
    private List<String> columns() {
        // Each name here must exist in the table that createAllTables builds for the same kind,
        // because onValidateSchema fails on the first name it cannot find.
        switch (kind) {
            case 1:
                return Arrays.asList("id", "name", "domain", "description", "defaultUser", "queueOption", "maxTime", "waitLimit", "lengthLimit", "agentRequired", "callbackMaxHours", "queuedCallCount", "agentCount", "huntGroupOption", "connectTo", "runStats", "string1st", "stringInc", "autoLogout", "agentsAvailable");
            case 2:
                return Arrays.asList("isRefreshed", "currentDate", "duration", "time", "type", "name", "number", "domain", "contact", "queueName", "byAction", "bySub", "byDomain", "origDomain");
            case 3:
                return Arrays.asList("first_name", "last_name", "work_number", "home_number", "cell_number", "id", "company_name", "company_title", "work_address", "home_address", "website", "email", "custom_numbers", "extension", "isContactUpdated", "presenceString", "presence", "tags", "chatAvailable", "callHistoryFormattedNumber");
            case 4:
                return Arrays.asList("content_uri", "date_modified", "is_video", "relative_path", "name", "duration", "size");
            case 6:
                return Arrays.asList("start", "startInstance", "capacity", "duration", "attendeeCount", "hideViewersList", "allowPublicWithId", "enableChat", "passwordRequired", "isRoom", "lock", "enableChatHistory", "recordEnabled", "icsSequence", "waitForHost", "enableQa", "hostsCanEdit", "id", "domain", "timeZone", "layout", "status", "chatSessionId", "instanceId", "icsUuid", "instanceIdStart", "description", "videoShare", "updateTimestamp", "name", "user", "rrule", "presenter", "presentationTransferredBy", "audioShare", "registrationId", "startLocal", "dialInNumbers", "type", "hostname", "password", "lockAllowed");
            default:
                return Arrays.asList("from_name", "record_time", "duration", "vmail_url", "transcription", "index", "from_number", "is_forwarded", "type");
        }
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase db) {
        // IF NOT EXISTS makes a repeated call for the same kind do nothing, and each call creates
        // only that kind's table.
        switch (kind) {
            case 1:
                // This table and call_history_table have no primary key, so identical rows can be
                // stored twice.
                db.execSQL("CREATE TABLE IF NOT EXISTS `my_queue_table` (`id` TEXT, `name` TEXT, `domain` TEXT, `description` TEXT, `defaultUser` TEXT, `queueOption` TEXT, `maxTime` TEXT, `waitLimit` TEXT, `lengthLimit` TEXT, `agentRequired` TEXT, `callbackMaxHours` TEXT, `queuedCallCount` TEXT, `agentCount` TEXT, `huntGroupOption` TEXT, `connectTo` TEXT, `runStats` TEXT, `string1st` TEXT, `stringInc` TEXT, `autoLogout` INTEGER NOT NULL, `agentsAvailable` INTEGER NOT NULL)");
                break;
            case 2:
                db.execSQL("CREATE TABLE IF NOT EXISTS `call_history_table` (`isRefreshed` INTEGER NOT NULL, `currentDate` TEXT, `duration` INTEGER NOT NULL, `time` TEXT, `type` INTEGER NOT NULL, `name` TEXT, `number` TEXT, `domain` TEXT, `contact` TEXT, `queueName` TEXT, `byAction` TEXT, `bySub` TEXT, `byDomain` TEXT, `origDomain` TEXT)");
                break;
            case 3:
                // AUTOINCREMENT gives each inserted row without an id the next id and never reuses
                // an id from a deleted row.
                db.execSQL("CREATE TABLE IF NOT EXISTS `contact_table` (`first_name` TEXT, `last_name` TEXT, `work_number` TEXT, `home_number` TEXT, `cell_number` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `company_name` TEXT, `company_title` TEXT, `work_address` TEXT, `home_address` TEXT, `website` TEXT, `email` TEXT, `custom_numbers` TEXT, `extension` TEXT, `isContactUpdated` INTEGER NOT NULL, `presenceString` TEXT, `presence` INTEGER NOT NULL, `tags` TEXT, `chatAvailable` INTEGER NOT NULL, `callHistoryFormattedNumber` TEXT)");
                break;
            case 4:
                db.execSQL("CREATE TABLE IF NOT EXISTS `mms_item_table` (`content_uri` TEXT, `date_modified` INTEGER NOT NULL, `is_video` INTEGER NOT NULL, `relative_path` TEXT, `name` TEXT, `duration` INTEGER NOT NULL, `size` INTEGER NOT NULL)");
                break;
            case 6:
                db.execSQL("CREATE TABLE IF NOT EXISTS `video_meeting_table` (`start` INTEGER NOT NULL, `startInstance` INTEGER NOT NULL, `capacity` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `attendeeCount` INTEGER NOT NULL, `hideViewersList` INTEGER NOT NULL, `allowPublicWithId` INTEGER NOT NULL, `enableChat` INTEGER NOT NULL, `passwordRequired` INTEGER NOT NULL, `isRoom` INTEGER NOT NULL, `lock` INTEGER NOT NULL, `enableChatHistory` INTEGER NOT NULL, `recordEnabled` INTEGER NOT NULL, `icsSequence` INTEGER NOT NULL, `waitForHost` INTEGER NOT NULL, `enableQa` INTEGER NOT NULL, `hostsCanEdit` INTEGER NOT NULL, `id` TEXT NOT NULL, `domain` TEXT, `timeZone` TEXT, `layout` TEXT, `status` TEXT, `chatSessionId` TEXT, `instanceId` TEXT, `icsUuid` TEXT, `instanceIdStart` TEXT, `description` TEXT, `videoShare` TEXT, `updateTimestamp` TEXT, `name` TEXT, `user` TEXT, `rrule` TEXT, `presenter` TEXT, `presentationTransferredBy` TEXT, `audioShare` TEXT, `registrationId` TEXT, `startLocal` TEXT, `dialInNumbers` TEXT, `type` TEXT, `hostname` TEXT, `password` TEXT, `lockAllowed` TEXT, PRIMARY KEY(`id`))");
                break;
            default:
                // The backticks around index are required because index is an SQL keyword.
                db.execSQL("CREATE TABLE IF NOT EXISTS `voicemail_table` (`from_name` TEXT, `record_time` TEXT, `duration` TEXT, `vmail_url` TEXT, `transcription` TEXT, `index` TEXT NOT NULL, `from_number` TEXT, `is_forwarded` INTEGER NOT NULL, `type` TEXT, PRIMARY KEY(`index`))");
                break;
        }
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase db) {
        // Only this kind's table is dropped, and the destructive-migration callbacks are notified
        // afterwards.
        db.execSQL("DROP TABLE IF EXISTS `" + table() + "`");
        List<? extends RoomDatabase.Callback> callbacks = callbacks();
        // A null list means no callbacks are registered, and the loop is skipped.
        if (callbacks != null) {
            for (RoomDatabase.Callback callback : callbacks) {
                callback.onDestructiveMigration(db);
            }
        }
    }

    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        // Each registered callback is told that the database was just created.
        List<? extends RoomDatabase.Callback> callbacks = callbacks();
        if (callbacks != null) {
            for (RoomDatabase.Callback callback : callbacks) {
                callback.onCreate(db);
            }
        }
    }

    /**
     * Hands the open database to the RoomDatabase (its isOpen() reads it) and starts its
     * invalidation tracker, then runs the open callbacks.
     */
    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        // This is set first, so any callback run below already sees the database as open.
        setField("mDatabase", db);
        // The invalidation tracker is bound to this connection before the callbacks run.
        database.getInvalidationTracker().internalInit$room_runtime_release(db);
        List<? extends RoomDatabase.Callback> callbacks = callbacks();
        if (callbacks != null) {
            for (RoomDatabase.Callback callback : callbacks) {
                callback.onOpen(db);
            }
        }
    }

    /**
     * The table must have every column its rows are read with.
     */
    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // If the table does not exist, the read finds no columns, so the first listed name is
        // reported as missing.
        TableInfo existing = TableInfo.read(db, table());
        for (String column : columns()) {
            // Only presence is checked, so differences in type, nullability or primary key pass.
            // For example, a voicemail_table without "type" yields false with "voicemail_table is
            // missing column type." followed by what was found.
            if (!existing.columns.containsKey(column)) {
                return new RoomOpenHelper.ValidationResult(false, table() + " is missing column " + column + ".\n Found:\n" + existing);
            }
        }
        return new RoomOpenHelper.ValidationResult(true, null);
    }

    // mDatabase and mCallbacks are protected in RoomDatabase; this delegate is not a subclass.
    @SuppressWarnings("unchecked")
    private List<? extends RoomDatabase.Callback> callbacks() {
        try {
            // The field is looked up on every call; if the name is not found, the wrapped
            // exception aborts the create, drop or open in progress.
            Field field = RoomDatabase.class.getDeclaredField("mCallbacks");
            // The field is protected and this class is not a RoomDatabase subclass, so access has
            // to be forced.
            field.setAccessible(true);
            return (List<? extends RoomDatabase.Callback>) field.get(database);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes the named RoomDatabase field on the owning database; lookup or access errors become
     * IllegalStateException, as in callbacks().
     */
    private void setField(String name, Object value) {
        try {
            Field field = RoomDatabase.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(database, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
