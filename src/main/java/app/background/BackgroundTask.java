/*
 * Runs one of several background jobs, chosen by the integer kind, through the single call() entry
 * point of Callable. Kind 0 runs a media session callback's helper at background thread priority.
 * Kinds 1 and 3 go to handleCachedCrashReports, which deletes or sends cached crash reports, or
 * hands settings to a crash worker. Kind 2 processes a crash session, and every other kind goes to
 * loadRows, which reads a Room query into a list of model objects. The source and extra fields
 * carry the inputs, and each path casts them to the types its kind expects, so a kind paired with
 * the wrong arguments fails with a ClassCastException. Row-loading tasks own their RoomSQLiteQuery
 * and release it in finalize, while each cursor they open is closed before the list is returned.
 */
package app.background;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.SuccessContinuation;

import crashreports.CrashController;
import crashreports.CrashWorker;
import crashreports.DataCollectionGate;
import crashreports.ReportFileFilter;

import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Process;
import android.util.Log;

import app.callcenter.model.CallQueue;
import app.callhistory.CallHistoryItem;
import app.callhistory.ContactCard;
import app.callhistory.MediaItemKey;
import app.callhistory.Voicemail;
import com.lanralin.snapmobileandroid.objects.ContactConverters;

import config.SettingsData;


import crashtasks.ReportSendTask;
import crashtasks.ReportsDecision;


import meeting.VideoMeeting;

import queue.ContactActionData;
import answering.SystemIdInfoDao;
import answering.WorkTagDao;
import dao.MediaSessionHelper;
import answering.TransactionHolder;

import reportstore.ReportFileStore;
import reportstore.ReportPersistence;

import video.meetings.WebSocketWriter;

import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Callable whose work depends on {@code kind}: running a background job,
 * handling cached crash reports, or loading rows from the local database.
 */
public final class BackgroundTask
  implements Callable
{
  /**
   * Selects the path in call(), finalize() and both dispatch helpers. In call(), any value above 3
   * or below 0 goes to loadRows, where everything other than 4 to 8 reaches the meeting loader.
   */
  public final int kind;
  /**
   * Input whose type depends on kind: the media session callback for kind 0, a ReportsDecision for
   * kind 1, a CrashController for kind 2 and a CrashWorker for kind 3. For kinds 4 to 9 it is the
   * object holding the Room database to query.
   */
  public final Object source;
  /**
   * Holds a different type for each kind: a Boolean for kind 1, a String for kind 2, SettingsData
   * for kind 3 and a RoomSQLiteQuery for kinds 4 to 9; it is left unset for kind 0.
   */
  public Object extra;
  
  /**
   * Constructor for kinds 1 to 9. Nothing is checked here, so the caller must pair kind with a
   * source and extra of the types the matching branch casts to.
   */
  public BackgroundTask(Object source, int kind, Object extra)
  {
    this.kind = kind;
    this.source = source;
    this.extra = extra;
  }
  
  // Row-loading kinds hold a query that is released when the task is collected.
  @Override
  public final void finalize()
    throws Throwable
  {
    // Every kind outside 4 to 9 holds no query, so it only defers to Object's finalize.
    switch (kind) {
    default: 
      super.finalize();
      return;
    case 4: 
    case 5: 
    case 6: 
    case 7: 
    case 8: 
    case 9: 
      ((RoomSQLiteQuery)extra).release();
    }
  }
  
  /**
   * Builds the kind 0 task; extra stays null because that path reads only the callback.
   */
  public BackgroundTask(MediaSessionCallback source)
  {
    this.kind = 0;
    this.source = source;
  }
  
  /**
   * Kind 4: runs the query against the database held by the ContactActionData source and builds
   * each CallQueue through its constructor, so the argument order below must match that
   * constructor's parameter order.
   */
  private ArrayList<CallQueue> loadQueues()
  {
    // The false flag asks Room not to copy the cursor, and the null argument means the query runs
    // without a cancellation signal.
    Cursor cursor = DBUtil.query((RoomDatabase)((ContactActionData)this.source).database, (RoomSQLiteQuery)this.extra, false, null);
    ArrayList<CallQueue> localArrayList;
    try
    {
      // Column indices are resolved once, before any row is read; getColumnIndexOrThrow throws
      // IllegalArgumentException if the result lacks any named column.
      int index3 = CursorUtil.getColumnIndexOrThrow(cursor, "id");
      int index4 = CursorUtil.getColumnIndexOrThrow(cursor, "name");
      int index5 = CursorUtil.getColumnIndexOrThrow(cursor, "domain");
      int index6 = CursorUtil.getColumnIndexOrThrow(cursor, "description");
      int index7 = CursorUtil.getColumnIndexOrThrow(cursor, "defaultUser");
      int index8 = CursorUtil.getColumnIndexOrThrow(cursor, "queueOption");
      int index9 = CursorUtil.getColumnIndexOrThrow(cursor, "maxTime");
      int index10 = CursorUtil.getColumnIndexOrThrow(cursor, "waitLimit");
      int index11 = CursorUtil.getColumnIndexOrThrow(cursor, "lengthLimit");
      int index12 = CursorUtil.getColumnIndexOrThrow(cursor, "agentRequired");
      int index13 = CursorUtil.getColumnIndexOrThrow(cursor, "callbackMaxHours");
      int index14 = CursorUtil.getColumnIndexOrThrow(cursor, "queuedCallCount");
      int index15 = CursorUtil.getColumnIndexOrThrow(cursor, "agentCount");
      int index16 = CursorUtil.getColumnIndexOrThrow(cursor, "huntGroupOption");
      int index17 = CursorUtil.getColumnIndexOrThrow(cursor, "connectTo");
      int index18 = CursorUtil.getColumnIndexOrThrow(cursor, "runStats");
      int index19 = CursorUtil.getColumnIndexOrThrow(cursor, "string1st");
      int index20 = CursorUtil.getColumnIndexOrThrow(cursor, "stringInc");
      int index21 = CursorUtil.getColumnIndexOrThrow(cursor, "autoLogout");
      int index22 = CursorUtil.getColumnIndexOrThrow(cursor, "agentsAvailable");
      // getCount sizes the list to the row count up front; an empty result yields an empty list,
      // never null.
      localArrayList = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext())
      {
        String id;
        // Every text column goes through this isNull test, so a SQL NULL always reaches the model
        // as a Java null.
        if (cursor.isNull(index3)) {
          id = null;
        } else {
          id = cursor.getString(index3);
        }
        String name;
        if (cursor.isNull(index4)) {
          name = null;
        } else {
          name = cursor.getString(index4);
        }
        String domain;
        if (cursor.isNull(index5)) {
          domain = null;
        } else {
          domain = cursor.getString(index5);
        }
        String description;
        if (cursor.isNull(index6)) {
          description = null;
        } else {
          description = cursor.getString(index6);
        }
        String defaultUser;
        if (cursor.isNull(index7)) {
          defaultUser = null;
        } else {
          defaultUser = cursor.getString(index7);
        }
        String queueOption;
        if (cursor.isNull(index8)) {
          queueOption = null;
        } else {
          queueOption = cursor.getString(index8);
        }
        String maxTime;
        if (cursor.isNull(index9)) {
          maxTime = null;
        } else {
          maxTime = cursor.getString(index9);
        }
        String waitLimit;
        if (cursor.isNull(index10)) {
          waitLimit = null;
        } else {
          waitLimit = cursor.getString(index10);
        }
        String lengthLimit;
        if (cursor.isNull(index11)) {
          lengthLimit = null;
        } else {
          lengthLimit = cursor.getString(index11);
        }
        String agentRequired;
        if (cursor.isNull(index12)) {
          agentRequired = null;
        } else {
          agentRequired = cursor.getString(index12);
        }
        String callbackMaxHours;
        if (cursor.isNull(index13)) {
          callbackMaxHours = null;
        } else {
          callbackMaxHours = cursor.getString(index13);
        }
        String queuedCallCount;
        if (cursor.isNull(index14)) {
          queuedCallCount = null;
        } else {
          queuedCallCount = cursor.getString(index14);
        }
        String agentCount;
        if (cursor.isNull(index15)) {
          agentCount = null;
        } else {
          agentCount = cursor.getString(index15);
        }
        String huntGroupOption;
        if (cursor.isNull(index16)) {
          huntGroupOption = null;
        } else {
          huntGroupOption = cursor.getString(index16);
        }
        String connectTo;
        if (cursor.isNull(index17)) {
          connectTo = null;
        } else {
          connectTo = cursor.getString(index17);
        }
        String runStats;
        if (cursor.isNull(index18)) {
          runStats = null;
        } else {
          runStats = cursor.getString(index18);
        }
        String string1st;
        if (cursor.isNull(index19)) {
          string1st = null;
        } else {
          string1st = cursor.getString(index19);
        }
        String stringInc;
        if (cursor.isNull(index20)) {
          stringInc = null;
        } else {
          stringInc = cursor.getString(index20);
        }
        // autoLogout and agentsAvailable are read as integers with no null test; autoLogout is
        // true for any non-zero value, so 1 or 2 both give true and only 0 gives false.
        boolean autoLogout = cursor.getInt(index21) != 0;
        localArrayList.add(new CallQueue(id, name, domain, description, defaultUser, queueOption, maxTime, waitLimit, lengthLimit, agentRequired, callbackMaxHours, queuedCallCount, agentCount, huntGroupOption, connectTo, runStats, string1st, stringInc, autoLogout, cursor.getInt(index22)));
      }
    }
    finally
    {
      // The cursor is closed even when a column lookup or constructor throws; the query object in
      // extra is not released here but in finalize.
      cursor.close();
    }
    return localArrayList;
  }
  
  /**
   * Kind 5: same query pattern against the MediaSessionHelper's database, but each CallHistoryItem
   * is built empty and filled field by field, with str1 reused as scratch for every text column.
   */
  private ArrayList<CallHistoryItem> loadCallHistory()
  {
    Cursor cursor = DBUtil.query((RoomDatabase)((MediaSessionHelper)this.source).database, (RoomSQLiteQuery)this.extra, false, null);
    ArrayList<CallHistoryItem> localArrayList;
    try
    {
      int index3 = CursorUtil.getColumnIndexOrThrow(cursor, "isRefreshed");
      int index4 = CursorUtil.getColumnIndexOrThrow(cursor, "currentDate");
      int index5 = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
      int index6 = CursorUtil.getColumnIndexOrThrow(cursor, "time");
      int index7 = CursorUtil.getColumnIndexOrThrow(cursor, "type");
      int index8 = CursorUtil.getColumnIndexOrThrow(cursor, "name");
      int index9 = CursorUtil.getColumnIndexOrThrow(cursor, "number");
      int index10 = CursorUtil.getColumnIndexOrThrow(cursor, "domain");
      int index11 = CursorUtil.getColumnIndexOrThrow(cursor, "contact");
      int index12 = CursorUtil.getColumnIndexOrThrow(cursor, "queueName");
      int index13 = CursorUtil.getColumnIndexOrThrow(cursor, "byAction");
      int index14 = CursorUtil.getColumnIndexOrThrow(cursor, "bySub");
      int index15 = CursorUtil.getColumnIndexOrThrow(cursor, "byDomain");
      int index16 = CursorUtil.getColumnIndexOrThrow(cursor, "origDomain");
      localArrayList = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext())
      {
        CallHistoryItem item = new CallHistoryItem();
        String str1;
        // The isRefreshed column is stored in the ascending field; any non-zero integer counts as
        // true.
        item.ascending = cursor.getInt(index3) != 0;
        if (cursor.isNull(index4)) {
          str1 = null;
        } else {
          str1 = cursor.getString(index4);
        }
        // currentDate is kept as text and converted by ContactConverters.parseDate; a NULL column
        // passes null into that converter.
        item.fetchDate = ContactConverters.parseDate(str1);
        // duration and type are plain integers read without a null test, while the time column
        // stays text in startTime.
        item.durationSeconds = cursor.getInt(index5);
        if (cursor.isNull(index6)) {
          str1 = null;
        } else {
          str1 = cursor.getString(index6);
        }
        item.startTime = str1;
        item.callType = cursor.getInt(index7);
        if (cursor.isNull(index8)) {
          str1 = null;
        } else {
          str1 = cursor.getString(index8);
        }
        item.name = str1;
        if (cursor.isNull(index9)) {
          str1 = null;
        } else {
          str1 = cursor.getString(index9);
        }
        item.number = str1;
        if (cursor.isNull(index10)) {
          str1 = null;
        } else {
          str1 = cursor.getString(index10);
        }
        item.domain = str1;
        if (cursor.isNull(index11)) {
          str1 = null;
        } else {
          str1 = cursor.getString(index11);
        }
        // The contact column is text that ContactConverters.parseContact turns into the item's
        // contact object.
        item.contact = ContactConverters.parseContact(str1);
        if (cursor.isNull(index12)) {
          str1 = null;
        } else {
          str1 = cursor.getString(index12);
        }
        item.queue = str1;
        if (cursor.isNull(index13)) {
          str1 = null;
        } else {
          str1 = cursor.getString(index13);
        }
        item.action = str1;
        if (cursor.isNull(index14)) {
          str1 = null;
        } else {
          str1 = cursor.getString(index14);
        }
        item.bySub = str1;
        if (cursor.isNull(index15)) {
          str1 = null;
        } else {
          str1 = cursor.getString(index15);
        }
        item.byDomain = str1;
        if (cursor.isNull(index16)) {
          str1 = null;
        } else {
          str1 = cursor.getString(index16);
        }
        item.origDomain = str1;
        localArrayList.add(item);
      }
    }
    finally
    {
      cursor.close();
    }
    return localArrayList;
  }
  
  /**
   * For kind 1, acts on crash reports cached on disk according to the Boolean in extra and returns
   * a Task. Every other kind, reached from call() as kind 3, forwards the CrashWorker source and
   * SettingsData extra to CrashWorker.process and returns that task.
   */
  public final Task handleCachedCrashReports()
  {
    switch (this.kind) {
    case 1: 
      Task result;
      // extra is unboxed here, so it must be a non-null Boolean; false deletes the cached reports
      // and true sends them.
      if (!(Boolean)this.extra)
      {
        // Level 2 is Log.VERBOSE, so the message is written only when verbose logging is enabled
        // for the tag.
        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
          Log.v("FirebaseCrashlytics", "Deleting cached crash reports...", null);
        }
        ReportsDecision decision = (ReportsDecision)this.source;
        CrashController controller = (CrashController)decision.controller;
        // Only files in the controller's directory that pass reportFilter are removed. The return
        // value of delete is ignored, so a file that cannot be removed stays and the loop carries
        // on.
        ReportFileFilter filter = CrashController.reportFilter;
        for (File file : (List<File>)ReportFileStore.toFileList(((File)controller.fileLocations.directory).listFiles(filter))) {
          file.delete();
        }
        // Then every file in the report, priority report and native report directories is removed
        // through ReportPersistence.deleteAll, with no filter.
        ReportFileStore fileStore = ((ReportPersistence)((CrashController)decision.controller).reportingCoordinator.persistence).fileStore;
        ReportPersistence.deleteAll(ReportFileStore.toFileList(((File)fileStore.reportsDir).listFiles()));
        ReportPersistence.deleteAll(ReportFileStore.toFileList(((File)fileStore.priorityReportsDir).listFiles()));
        ReportPersistence.deleteAll(ReportFileStore.toFileList(((File)fileStore.nativeReportsDir).listFiles()));
        ((CrashController)decision.controller).unsentReportsAction.complete(null);
        // All deletion above runs synchronously on this thread, so the returned task is already
        // complete with a null result.
        result = Tasks.forResult(null);
      }
      else
      {
        // Level 3 is Log.DEBUG.
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
          Log.d("FirebaseCrashlytics", "Sending cached crash reports...", null);
        }
        boolean bool = (Boolean)this.extra;
        ReportsDecision decision = (ReportsDecision)this.source;
        DataCollectionGate collectionGate = ((CrashController)decision.controller).collectionGate;
        if (!bool) {
          throw new IllegalStateException("An invalid data collection token was used.");
        }
        // The permission signal is completed before the send continuation is scheduled.
        collectionGate.permissionSignal.complete(null);
        // The commonExecutor is used twice: onSuccessTask runs the continuation on it, and
        // ReportSendTask also receives it.
        Executor localExecutor = (Executor)((CrashController)decision.controller).executors.commonExecutor;
        // onSuccessTask runs ReportSendTask only if pendingOperation succeeds; if that task fails
        // or is cancelled, the returned task carries the same outcome and the send never runs.
        result = ((Task)decision.pendingOperation).onSuccessTask(localExecutor, (SuccessContinuation) new ReportSendTask(this, localExecutor, 27));
      }
      return result;
    default: 
      // Reached for kind 3 from call(); the Task comes straight from CrashWorker.process.
      return CrashWorker.process((CrashWorker)this.source, (SettingsData)this.extra);
    }
  }
  
  /**
   * Returns null for kinds 0 and 2, a Task for kinds 1 and 3, and an ArrayList of model rows for
   * all other kinds.
   */
  @Override
  public final Object call()
  {
    switch (this.kind)
    {
    case 0: 
    {
      MediaSessionCallback callback = (MediaSessionCallback)this.source;
      // running is set before the helper starts, so the flag reads true even if the helper then
      // throws.
      callback.running.set(true);
      try
      {
        // Priority 10 is Process.THREAD_PRIORITY_BACKGROUND, which lowers this worker thread below
        // the UI thread while the helper runs.
        Process.setThreadPriority(10);
        callback.helper.run();
        // flushPendingCommands sends any Binder commands the helper left pending on this thread to
        // the kernel driver before the task returns.
        Binder.flushPendingCommands();
      }
      catch (Throwable error)
      {
        // Any throwable, errors included, marks the callback cancelled and is rethrown unchanged,
        // so the caller of call() sees the original failure.
        callback.cancelled.set(true);
        throw error;
      }
      finally
      {
        // finish(null) runs on success and on failure alike; in the failing case cancelled has
        // already been set.
        callback.finish(null);
      }
      return null;
    }
    case 1: 
    case 3: 
      return handleCachedCrashReports();
    case 2: 
      // Kind 2: the String in extra is passed to CrashController.processSession with Boolean.FALSE
      // as the third argument, and whatever that call returns is dropped.
      CrashController.processSession((CrashController)this.source, (String)this.extra, Boolean.FALSE);
      return null;
    default: 
      // All remaining kinds, including any unexpected value, are treated as row loads.
      return loadRows();
    }
  }
  
  /**
   * Each branch opens its cursor with the same DBUtil.query call, resolves its column indices once
   * and closes the cursor in finally. The element type of the returned list depends on kind.
   */
  public final ArrayList loadRows()
  {
    switch (this.kind) {
    case 4: 
      return loadQueues();
    case 5: 
      return loadCallHistory();
    case 6: 
    {
      // Kind 6: reads ContactCard rows from the SystemIdInfoDao source's database.
      Cursor cursor = DBUtil.query(((SystemIdInfoDao)this.source).database, (RoomSQLiteQuery)this.extra, false, null);
      ArrayList<ContactCard> localArrayList;
      try
      {
        int index3 = CursorUtil.getColumnIndexOrThrow(cursor, "first_name");
        int index4 = CursorUtil.getColumnIndexOrThrow(cursor, "last_name");
        int index5 = CursorUtil.getColumnIndexOrThrow(cursor, "work_number");
        int index6 = CursorUtil.getColumnIndexOrThrow(cursor, "home_number");
        int index7 = CursorUtil.getColumnIndexOrThrow(cursor, "cell_number");
        int index8 = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        int index9 = CursorUtil.getColumnIndexOrThrow(cursor, "company_name");
        int index10 = CursorUtil.getColumnIndexOrThrow(cursor, "company_title");
        int index11 = CursorUtil.getColumnIndexOrThrow(cursor, "work_address");
        int index12 = CursorUtil.getColumnIndexOrThrow(cursor, "home_address");
        int index13 = CursorUtil.getColumnIndexOrThrow(cursor, "website");
        int index14 = CursorUtil.getColumnIndexOrThrow(cursor, "email");
        int index15 = CursorUtil.getColumnIndexOrThrow(cursor, "custom_numbers");
        int index16 = CursorUtil.getColumnIndexOrThrow(cursor, "extension");
        int index17 = CursorUtil.getColumnIndexOrThrow(cursor, "isContactUpdated");
        int index18 = CursorUtil.getColumnIndexOrThrow(cursor, "presenceString");
        int index19 = CursorUtil.getColumnIndexOrThrow(cursor, "presence");
        int index20 = CursorUtil.getColumnIndexOrThrow(cursor, "tags");
        int index21 = CursorUtil.getColumnIndexOrThrow(cursor, "chatAvailable");
        int index22 = CursorUtil.getColumnIndexOrThrow(cursor, "callHistoryFormattedNumber");
        localArrayList = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext())
        {
          ContactCard card = new ContactCard();
          String value;
          if (cursor.isNull(index3)) {
            value = null;
          } else {
            value = cursor.getString(index3);
          }
          card.firstName2 = value;
          if (cursor.isNull(index4)) {
            value = null;
          } else {
            value = cursor.getString(index4);
          }
          card.lastName2 = value;
          if (cursor.isNull(index5)) {
            value = null;
          } else {
            value = cursor.getString(index5);
          }
          card.workNumber2 = value;
          if (cursor.isNull(index6)) {
            value = null;
          } else {
            value = cursor.getString(index6);
          }
          card.homeNumber2 = value;
          if (cursor.isNull(index7)) {
            value = null;
          } else {
            value = cursor.getString(index7);
          }
          card.cellNumber2 = value;
          // The integer id column is stored in the rank field.
          card.rank = cursor.getInt(index8);
          if (cursor.isNull(index9)) {
            value = null;
          } else {
            value = cursor.getString(index9);
          }
          // empty strings leave the card's current value in place
          if (!"".equals(value)) {
            // A NULL column gives null, which passes the test, so the field is overwritten with
            // null. Only the exact empty string keeps the card's existing value, and the same
            // holds for the next three columns.
            card.company = value;
          }
          if (cursor.isNull(index10)) {
            value = null;
          } else {
            value = cursor.getString(index10);
          }
          if (!"".equals(value)) {
            card.companyTitle = value;
          }
          if (cursor.isNull(index11)) {
            value = null;
          } else {
            value = cursor.getString(index11);
          }
          if (!"".equals(value)) {
            card.workAddress = value;
          }
          if (cursor.isNull(index12)) {
            value = null;
          } else {
            value = cursor.getString(index12);
          }
          if (!"".equals(value)) {
            card.homeAddress = value;
          }
          if (cursor.isNull(index13)) {
            value = null;
          } else {
            value = cursor.getString(index13);
          }
          // The website and email columns hold text that ContactConverters.parseList turns into
          // lists; a NULL column hands null to the converter.
          card.websites2 = ContactConverters.parseList(value);
          if (cursor.isNull(index14)) {
            value = null;
          } else {
            value = cursor.getString(index14);
          }
          card.emails2 = ContactConverters.parseList(value);
          if (cursor.isNull(index15)) {
            value = null;
          } else {
            value = cursor.getString(index15);
          }
          // The custom_numbers column is stored in the photo field.
          card.photo = value;
          if (cursor.isNull(index16)) {
            value = null;
          } else {
            value = cursor.getString(index16);
          }
          card.extension = value;
          card.contactUpdated = cursor.getInt(index17) != 0;
          if (cursor.isNull(index18)) {
            value = null;
          } else {
            value = cursor.getString(index18);
          }
          card.presenceString = value;
          card.presence = cursor.getInt(index19);
          if (cursor.isNull(index20)) {
            value = null;
          } else {
            value = cursor.getString(index20);
          }
          card.tags = value;
          card.chatAvailable = cursor.getInt(index21) != 0;
          if (cursor.isNull(index22)) {
            value = null;
          } else {
            value = cursor.getString(index22);
          }
          card.callHistoryFormattedNumber = value;
          localArrayList.add(card);
        }
      }
      finally
      {
        cursor.close();
      }
      return localArrayList;
    }
    case 7: 
    {
      // Kind 7: reads MediaItemKey rows from the WorkTagDao source's database.
      Cursor cursor = DBUtil.query(((WorkTagDao)this.source).database, (RoomSQLiteQuery)this.extra, false, null);
      ArrayList<MediaItemKey> localArrayList;
      try
      {
        int index3 = CursorUtil.getColumnIndexOrThrow(cursor, "content_uri");
        int index4 = CursorUtil.getColumnIndexOrThrow(cursor, "date_modified");
        int index5 = CursorUtil.getColumnIndexOrThrow(cursor, "is_video");
        int index6 = CursorUtil.getColumnIndexOrThrow(cursor, "relative_path");
        int index7 = CursorUtil.getColumnIndexOrThrow(cursor, "name");
        int index8 = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
        int index9 = CursorUtil.getColumnIndexOrThrow(cursor, "size");
        localArrayList = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext())
        {
          String contentUri;
          if (cursor.isNull(index3)) {
            contentUri = null;
          } else {
            contentUri = cursor.getString(index3);
          }
          // Uri.parse rebuilds a Uri from the stored content_uri text. date_modified is read as a
          // long, so values beyond the int range stay intact.
          Uri uri = Uri.parse(contentUri);
          long dateModified = cursor.getLong(index4);
          boolean isVideo = cursor.getInt(index5) != 0;
          String relativePath;
          if (cursor.isNull(index6)) {
            relativePath = null;
          } else {
            relativePath = cursor.getString(index6);
          }
          String name;
          if (cursor.isNull(index7)) {
            name = null;
          } else {
            name = cursor.getString(index7);
          }
          int duration = cursor.getInt(index8);
          int size = cursor.getInt(index9);
          // relativePath is passed before isVideo, following the MediaItemKey constructor's
          // parameter order rather than the column order.
          localArrayList.add(new MediaItemKey(uri, dateModified, relativePath, isVideo, name, duration, size));
        }
      }
      finally
      {
        cursor.close();
      }
      return localArrayList;
    }
    case 8: 
    {
      // Kind 8: reads Voicemail rows from the database held in the TransactionHolder source's
      // primary field.
      Cursor cursor = DBUtil.query((RoomDatabase)((TransactionHolder)this.source).primary, (RoomSQLiteQuery)this.extra, false, null);
      ArrayList<Voicemail> localArrayList;
      try
      {
        int index3 = CursorUtil.getColumnIndexOrThrow(cursor, "from_name");
        int index4 = CursorUtil.getColumnIndexOrThrow(cursor, "record_time");
        int index5 = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
        int index6 = CursorUtil.getColumnIndexOrThrow(cursor, "vmail_url");
        int index7 = CursorUtil.getColumnIndexOrThrow(cursor, "transcription");
        // The column named index is read as text into messageIndex, not as a number.
        int index8 = CursorUtil.getColumnIndexOrThrow(cursor, "index");
        int index9 = CursorUtil.getColumnIndexOrThrow(cursor, "from_number");
        int index10 = CursorUtil.getColumnIndexOrThrow(cursor, "is_forwarded");
        int index11 = CursorUtil.getColumnIndexOrThrow(cursor, "type");
        localArrayList = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext())
        {
          String fromName;
          if (cursor.isNull(index3)) {
            fromName = null;
          } else {
            fromName = cursor.getString(index3);
          }
          String recordTime;
          if (cursor.isNull(index4)) {
            recordTime = null;
          } else {
            recordTime = cursor.getString(index4);
          }
          String duration;
          if (cursor.isNull(index5)) {
            duration = null;
          } else {
            duration = cursor.getString(index5);
          }
          String vmailUrl;
          if (cursor.isNull(index6)) {
            vmailUrl = null;
          } else {
            vmailUrl = cursor.getString(index6);
          }
          String transcription;
          if (cursor.isNull(index7)) {
            transcription = null;
          } else {
            transcription = cursor.getString(index7);
          }
          String messageIndex;
          if (cursor.isNull(index8)) {
            messageIndex = null;
          } else {
            messageIndex = cursor.getString(index8);
          }
          String fromNumber;
          if (cursor.isNull(index9)) {
            fromNumber = null;
          } else {
            fromNumber = cursor.getString(index9);
          }
          boolean forwarded = cursor.getInt(index10) != 0;
          String type;
          if (cursor.isNull(index11)) {
            type = null;
          } else {
            type = cursor.getString(index11);
          }
          // fromNumber is passed ahead of transcription and messageIndex, so the arguments do not
          // follow the column order; keep them aligned with the constructor's parameters if either
          // changes.
          localArrayList.add(new Voicemail(fromName, recordTime, duration, vmailUrl, fromNumber, transcription, messageIndex, forwarded, type));
        }
      }
      finally
      {
        cursor.close();
      }
      return localArrayList;
    }
    default: 
    {
      // Default branch, kind 9 in normal use: reads VideoMeeting rows, 42 columns each, from the
      // database held in the WebSocketWriter source's target field.
      Cursor cursor = DBUtil.query((RoomDatabase)((WebSocketWriter)this.source).target, (RoomSQLiteQuery)this.extra, false, null);
      ArrayList<VideoMeeting> localArrayList;
      try
      {
        int index3 = CursorUtil.getColumnIndexOrThrow(cursor, "start");
        int index4 = CursorUtil.getColumnIndexOrThrow(cursor, "startInstance");
        int index5 = CursorUtil.getColumnIndexOrThrow(cursor, "capacity");
        int index6 = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
        int index7 = CursorUtil.getColumnIndexOrThrow(cursor, "attendeeCount");
        int index8 = CursorUtil.getColumnIndexOrThrow(cursor, "hideViewersList");
        int index9 = CursorUtil.getColumnIndexOrThrow(cursor, "allowPublicWithId");
        int index10 = CursorUtil.getColumnIndexOrThrow(cursor, "enableChat");
        int index11 = CursorUtil.getColumnIndexOrThrow(cursor, "passwordRequired");
        int index12 = CursorUtil.getColumnIndexOrThrow(cursor, "isRoom");
        int index13 = CursorUtil.getColumnIndexOrThrow(cursor, "lock");
        int index14 = CursorUtil.getColumnIndexOrThrow(cursor, "enableChatHistory");
        int index15 = CursorUtil.getColumnIndexOrThrow(cursor, "recordEnabled");
        int index16 = CursorUtil.getColumnIndexOrThrow(cursor, "icsSequence");
        int index17 = CursorUtil.getColumnIndexOrThrow(cursor, "waitForHost");
        int index18 = CursorUtil.getColumnIndexOrThrow(cursor, "enableQa");
        int index19 = CursorUtil.getColumnIndexOrThrow(cursor, "hostsCanEdit");
        int index20 = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        int index21 = CursorUtil.getColumnIndexOrThrow(cursor, "domain");
        int index22 = CursorUtil.getColumnIndexOrThrow(cursor, "timeZone");
        int index23 = CursorUtil.getColumnIndexOrThrow(cursor, "layout");
        int index24 = CursorUtil.getColumnIndexOrThrow(cursor, "status");
        int index25 = CursorUtil.getColumnIndexOrThrow(cursor, "chatSessionId");
        int index26 = CursorUtil.getColumnIndexOrThrow(cursor, "instanceId");
        int index27 = CursorUtil.getColumnIndexOrThrow(cursor, "icsUuid");
        int index28 = CursorUtil.getColumnIndexOrThrow(cursor, "instanceIdStart");
        int index29 = CursorUtil.getColumnIndexOrThrow(cursor, "description");
        int index30 = CursorUtil.getColumnIndexOrThrow(cursor, "videoShare");
        int index31 = CursorUtil.getColumnIndexOrThrow(cursor, "updateTimestamp");
        int index32 = CursorUtil.getColumnIndexOrThrow(cursor, "name");
        int index33 = CursorUtil.getColumnIndexOrThrow(cursor, "user");
        int index34 = CursorUtil.getColumnIndexOrThrow(cursor, "rrule");
        int index35 = CursorUtil.getColumnIndexOrThrow(cursor, "presenter");
        int index36 = CursorUtil.getColumnIndexOrThrow(cursor, "presentationTransferredBy");
        int index37 = CursorUtil.getColumnIndexOrThrow(cursor, "audioShare");
        int index38 = CursorUtil.getColumnIndexOrThrow(cursor, "registrationId");
        int index39 = CursorUtil.getColumnIndexOrThrow(cursor, "startLocal");
        int index40 = CursorUtil.getColumnIndexOrThrow(cursor, "dialInNumbers");
        int index41 = CursorUtil.getColumnIndexOrThrow(cursor, "type");
        int index42 = CursorUtil.getColumnIndexOrThrow(cursor, "hostname");
        int index43 = CursorUtil.getColumnIndexOrThrow(cursor, "password");
        int index44 = CursorUtil.getColumnIndexOrThrow(cursor, "lockAllowed");
        localArrayList = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext())
        {
          VideoMeeting localVideoMeeting = new VideoMeeting();
          // start and startInstance are read as longs so large time values are not truncated.
          localVideoMeeting.startTime = cursor.getLong(index3);
          localVideoMeeting.startInstanceTime = cursor.getLong(index4);
          // capacity, duration and attendeeCount are plain integers read with no null test.
          localVideoMeeting.capacity = cursor.getInt(index5);
          localVideoMeeting.durationMinutes = cursor.getInt(index6);
          localVideoMeeting.attendeeCount = cursor.getInt(index7);
          // The twelve flag columns from hideViewersList to hostsCanEdit are integers where any
          // non-zero value means true, so 0 gives false and 1 or 5 give true.
          localVideoMeeting.hideViewersList = cursor.getInt(index8) != 0;
          localVideoMeeting.allowPublicWithId = cursor.getInt(index9) != 0;
          localVideoMeeting.enableChat = cursor.getInt(index10) != 0;
          localVideoMeeting.passwordRequired = cursor.getInt(index11) != 0;
          localVideoMeeting.isRoom = cursor.getInt(index12) != 0;
          localVideoMeeting.lock = cursor.getInt(index13) != 0;
          localVideoMeeting.enableChatHistory = cursor.getInt(index14) != 0;
          localVideoMeeting.recordEnabled = cursor.getInt(index15) != 0;
          localVideoMeeting.icsSequence = cursor.getInt(index16) != 0;
          localVideoMeeting.waitForHost = cursor.getInt(index17) != 0;
          localVideoMeeting.enableQa = cursor.getInt(index18) != 0;
          localVideoMeeting.hostsCanEdit = cursor.getInt(index19) != 0;
          // The remaining 25 columns are text read through one reused variable; note that the
          // updateTimestamp column lands in updateTs.
          String value;
          if (cursor.isNull(index20)) {
            value = null;
          } else {
            value = cursor.getString(index20);
          }
          localVideoMeeting.id = value;
          if (cursor.isNull(index21)) {
            value = null;
          } else {
            value = cursor.getString(index21);
          }
          localVideoMeeting.domain = value;
          if (cursor.isNull(index22)) {
            value = null;
          } else {
            value = cursor.getString(index22);
          }
          localVideoMeeting.timeZone = value;
          if (cursor.isNull(index23)) {
            value = null;
          } else {
            value = cursor.getString(index23);
          }
          localVideoMeeting.layout = value;
          if (cursor.isNull(index24)) {
            value = null;
          } else {
            value = cursor.getString(index24);
          }
          localVideoMeeting.status = value;
          if (cursor.isNull(index25)) {
            value = null;
          } else {
            value = cursor.getString(index25);
          }
          localVideoMeeting.chatSessionId = value;
          if (cursor.isNull(index26)) {
            value = null;
          } else {
            value = cursor.getString(index26);
          }
          localVideoMeeting.instanceId = value;
          if (cursor.isNull(index27)) {
            value = null;
          } else {
            value = cursor.getString(index27);
          }
          localVideoMeeting.icsUuid = value;
          if (cursor.isNull(index28)) {
            value = null;
          } else {
            value = cursor.getString(index28);
          }
          localVideoMeeting.instanceIdStart = value;
          if (cursor.isNull(index29)) {
            value = null;
          } else {
            value = cursor.getString(index29);
          }
          localVideoMeeting.description = value;
          if (cursor.isNull(index30)) {
            value = null;
          } else {
            value = cursor.getString(index30);
          }
          localVideoMeeting.videoShare = value;
          if (cursor.isNull(index31)) {
            value = null;
          } else {
            value = cursor.getString(index31);
          }
          localVideoMeeting.updateTs = value;
          if (cursor.isNull(index32)) {
            value = null;
          } else {
            value = cursor.getString(index32);
          }
          localVideoMeeting.name = value;
          if (cursor.isNull(index33)) {
            value = null;
          } else {
            value = cursor.getString(index33);
          }
          localVideoMeeting.user = value;
          if (cursor.isNull(index34)) {
            value = null;
          } else {
            value = cursor.getString(index34);
          }
          localVideoMeeting.rrule = value;
          if (cursor.isNull(index35)) {
            value = null;
          } else {
            value = cursor.getString(index35);
          }
          localVideoMeeting.presenter = value;
          if (cursor.isNull(index36)) {
            value = null;
          } else {
            value = cursor.getString(index36);
          }
          localVideoMeeting.presentationTransferredBy = value;
          if (cursor.isNull(index37)) {
            value = null;
          } else {
            value = cursor.getString(index37);
          }
          localVideoMeeting.audioShare = value;
          if (cursor.isNull(index38)) {
            value = null;
          } else {
            value = cursor.getString(index38);
          }
          localVideoMeeting.registrationId = value;
          if (cursor.isNull(index39)) {
            value = null;
          } else {
            value = cursor.getString(index39);
          }
          localVideoMeeting.startLocal = value;
          if (cursor.isNull(index40)) {
            value = null;
          } else {
            value = cursor.getString(index40);
          }
          localVideoMeeting.dialInNumbers = value;
          if (cursor.isNull(index41)) {
            value = null;
          } else {
            value = cursor.getString(index41);
          }
          localVideoMeeting.type = value;
          if (cursor.isNull(index42)) {
            value = null;
          } else {
            value = cursor.getString(index42);
          }
          localVideoMeeting.hostname = value;
          if (cursor.isNull(index43)) {
            value = null;
          } else {
            value = cursor.getString(index43);
          }
          localVideoMeeting.password = value;
          if (cursor.isNull(index44)) {
            value = null;
          } else {
            value = cursor.getString(index44);
          }
          localVideoMeeting.lockAllowed = value;
          localArrayList.add(localVideoMeeting);
        }
      }
      finally
      {
        cursor.close();
      }
      // The list holds one VideoMeeting per row, in cursor order.
      return localArrayList;
    }
    }
  }
}
