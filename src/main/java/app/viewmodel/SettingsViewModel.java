/*
 * Exposes observable data from a repository built from the application and the value 4, and writes
 * a voicemail's type column through the shared VoicemailDatabase.
 */
package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.callhistory.Voicemail;

import com.lanralin.snapmobileandroid.data.VoicemailDatabase;

public final class SettingsViewModel extends AndroidViewModel {

    public final com.google.gson.internal.e_2 settingsRepo;
    public final LiveData settingsData;

    public SettingsViewModel(Application application) {
        super(application);
        settingsRepo = new com.google.gson.internal.e_2(application, 4);
        settingsData = (LiveData) settingsRepo.e;
    }

    /**
     * Stores a voicemail's new folder (its notes, the type column) in the local table, matched by
     * its index, on the database's query thread.
     */
    public final void updateDeleteVoicemail(Voicemail voicemail) {
        VoicemailDatabase database = VoicemailDatabase.INSTANCE;
        // Returns at once; the update runs later on Room's query executor, inside a transaction
        // that commits only if the lambda finishes without throwing. VoicemailDatabase.INSTANCE
        // must already be set, or this line throws NullPointerException on the caller's thread.
        database.getQueryExecutor().execute(() -> database.runInTransaction(() -> {
            SupportSQLiteStatement statement = database.compileStatement("UPDATE voicemail_table SET type = ? WHERE `index` = ?");
            statement.bindString(1, voicemail.notes);
            statement.bindString(2, voicemail.index);
            // The affected row count is ignored; if no row has that index, nothing changes and no
            // error is raised.
            statement.executeUpdateDelete();
        }));
    }
}
