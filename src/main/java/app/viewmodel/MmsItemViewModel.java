/*
 * Builds the Room database for MMS items at most once, stores its DAO and a query-backed LiveData
 * in a fresh FfmpegResultCallback, and exposes that LiveData as mmsItems, ordered by
 * date_modified, newest first. The LiveData comes from the database's invalidation tracker, so its
 * callable runs again whenever mms_item_table changes while the data is observed. Writes go
 * through the same DAO that the constructor stored in the repository's host slot, inside a
 * transaction.
 */
package app.viewmodel;

import app.background.BackgroundTask;
import app.callhistory.MediaItemKey;
import app.chat.FfmpegResultCallback;
import answering.WorkTagDao;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.lifecycle.LiveData;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.lanralin.snapmobileandroid.data.MmsItemDatabase;

public final class MmsItemViewModel extends AndroidViewModel {

    public final FfmpegResultCallback mmsRepo;
    public final LiveData mmsItems;
    public int pageCount = 0;

    public boolean isLoading = false;
    public java.util.HashMap itemCache;
    public java.util.HashMap itemIndex;

    public String filterKey;

    public MmsItemViewModel(Application application) {
        super(application);

        FfmpegResultCallback repo = new FfmpegResultCallback();
        // Build the database only once, guarded by the class lock
        if (MmsItemDatabase.instance == null) {
            // The second null check inside the lock keeps two threads that both saw null from each
            // building a database.
            synchronized (MmsItemDatabase.class) {
                if (MmsItemDatabase.instance == null) {
                    RoomDatabase.Builder builder = Room.databaseBuilder(application.getApplicationContext(), MmsItemDatabase.class, "mms_item_database");
                    // When the schema version changes without a migration, Room drops and
                    // recreates the tables, so stored items are lost.
                    builder.fallbackToDestructiveMigration();
                    MmsItemDatabase.instance = (MmsItemDatabase) builder.build();
                }
            }
        }
        WorkTagDao dao = MmsItemDatabase.instance.mmsItemDao();
        // the repository's two slots: host is the DAO, payload the stored items
        repo.host = dao;
        // Zero bind arguments, since the query has no placeholders.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM mms_item_table ORDER BY date_modified DESC", 0);
        // The tracker watches mms_item_table; on each change while the LiveData is active it
        // reruns the callable off the main thread.
        LiveData items = dao.database.getInvalidationTracker().createLiveData(new String[]{"mms_item_table"}, new BackgroundTask(dao, 7, query));
        repo.payload = items;
        mmsRepo = repo;
        mmsItems = items;

    }   // Constructor

    public void deleteItem(MediaItemKey item) {

        WorkTagDao dao = (WorkTagDao) mmsRepo.host;
        RoomDatabase database = dao.database;
        // Room throws IllegalStateException here on the main thread, so callers must run this on a
        // background thread.
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            dao.insertionAdapter.insert(item);
            database.setTransactionSuccessful();
        } finally {
            // The transaction commits only if setTransactionSuccessful was reached; an exception
            // from insert rolls it back.
            database.endTransaction();
        }

    }   // deleteItem
}
