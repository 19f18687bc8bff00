package app.viewmodel;

import app.background.BackgroundTask;
import app.callhistory.MediaItemKey;
import app.chat.FfmpegResultCallback;
import app.dao.MmsItemDao;
import app.database.DatabaseBuilder;
import androidx.room.RoomDatabase;
import app.database.SqlQuery;
import app.database.TrackingLiveData;
import app.storage.Databases;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.lanralin.snapmobileandroid.data.MmsItemDatabase;

public final class MmsItemViewModel extends AndroidViewModel {

    public final FfmpegResultCallback mmsRepo;
    public final TrackingLiveData mmsItems;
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
            synchronized (MmsItemDatabase.class) {
                if (MmsItemDatabase.instance == null) {
                    DatabaseBuilder builder = Databases.databaseBuilder(application.getApplicationContext(), MmsItemDatabase.class, "mms_item_database");
                    // A schema version change drops and recreates the tables instead of migrating,
                    // which erases stored items.
                    builder.fallbackToDestructiveMigration();
                    MmsItemDatabase.instance = (MmsItemDatabase) builder.build();
                }
            }
        }
        MmsItemDao dao = MmsItemDatabase.instance.mmsItemDao();
        repo.dao = dao;
        SqlQuery query = SqlQuery.acquire(0, "SELECT * FROM mms_item_table ORDER BY date_modified DESC");
        // The live data re-runs the newest-first query whenever mms_item_table is invalidated, so
        // deletes show up without a manual refresh.
        TrackingLiveData items = dao.database.getInvalidationTracker().createLiveData(new String[]{"mms_item_table"}, new BackgroundTask(dao, 7, query));
        repo.items = items;
        mmsRepo = repo;
        mmsItems = items;

    }   // Constructor

    /**
     * Must run off the main thread, as the assertion enforces. The delete is committed only if the
     * adapter call returns normally; an exception rolls it back.
     */
    public void deleteItem(MediaItemKey item) {

        MmsItemDao dao = (MmsItemDao) mmsRepo.dao;
        RoomDatabase database = dao.database;
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            dao.itemAdapter.handle(item);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }   // deleteItem
}
