/*
 * Holds two untyped slots, primary and secondary, plus an int kind; their meaning is fixed by
 * whichever constructor or factory built the object, and each interface method casts the slots
 * back to what it expects. acquire and closeLock pair a file channel with its lock.
 * parseComplexColor stores either a gradient Shader or a ColorStateList, with the current color in
 * kind for isStateful2 and updateState. of stores strings alongside their encoded forms, and the
 * Application constructor stores a contact DAO and a live query. An object must be built by the
 * path matching the method called on it, since each method assumes its own slot contents.
 */
package app.colors;

import android.app.Application;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import okio.Buffer;
import okio.ByteString;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.data.ContactRoomDatabase;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;

import formatting.LogFormatter;

import com.arthenica.mobileffmpeg.ExecuteCallback;

import helpers.ColorStops;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Map;

import json.JsonStringWriter;


import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import okio.Options;

import stacktrace.StackTraceTrimmer;

import androidx.core.R;

import androidx.core.content.res.TypedArrayUtils;

import com.android.volley.Response;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
 * Multi-purpose holder whose role depends on {@link #kind}: contact list source, cross-process
 * file lock, complex color, stack trace filter, string options and several callbacks.
 */
public final class ContactRepository implements StackTraceTrimmer, Response.Listener<String>, com.google.gson.internal.ObjectConstructor, ExecuteCallback, com.lanralin.snapmobileandroid.utilities.SuccessListener, Response.ErrorListener {

  /**
   * Cast on read to a FileChannel, a Shader or null, the contact DAO, the copied strings, a
   * ResultCallback, a Uri, a StackTraceTrimmer array or a Context, depending on how the object was
   * built.
   */
  public Object primary;
  /**
   * Holds the FileLock, the ColorStateList, the contact LiveData, the okio Options, or the object
   * a callback forwards to, again depending on how the object was built.
   */
  public Object secondary;
  /**
   * Either a tag set by a constructor, or data: the current color after parseComplexColor, the
   * length limit in compress, the value forwarded by onResponse, or the branch selector in apply.
   */
  public int kind;

  /**
   * Takes primary first and kind second.
   */
  public ContactRepository(Object primary, int kind, Object secondary) {
    this.primary = primary;
    this.secondary = secondary;
    this.kind = kind;
  }

  /**
   * Sets the same three fields as the other three-argument constructor, but takes secondary first
   * and kind last; overload resolution picks between them by where the int sits.
   */
  public ContactRepository(Object secondary, Object primary, int kind) {
    this.kind = kind;
    this.secondary = secondary;
    this.primary = primary;
  }

  /**
   * Builds the contact database at most once, using double-checked locking on the database class,
   * then stores the DAO in primary and a LiveData of all contacts ordered by first name in
   * secondary.
   */
  public ContactRepository(Application application) {
    this.kind = 5;
    if (ContactRoomDatabase.instance == null) {
      synchronized (ContactRoomDatabase.class) {
        if (ContactRoomDatabase.instance == null) {
          RoomDatabase.Builder roomBuilder = Room.databaseBuilder(application.getApplicationContext(), ContactRoomDatabase.class, "contact_database");
          // A schema version mismatch drops and recreates the database instead of requiring a
          // migration, so stored contacts can be lost on upgrade.
          roomBuilder.fallbackToDestructiveMigration();
          ContactRoomDatabase.instance = (ContactRoomDatabase) roomBuilder.build();
        }
      }
    }

    answering.SystemIdInfoDao systemIdInfoDao = ContactRoomDatabase.instance.contactDao();
    this.primary = systemIdInfoDao;
    systemIdInfoDao.getClass();

    // The query has no bind arguments, hence 0; the LiveData is tied to contact_table through the
    // invalidation tracker, so changes to that table re-evaluate the BackgroundTask built with
    // this query.
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM contact_table ORDER BY first_name ASC", 0);
    this.secondary = systemIdInfoDao.database.getInvalidationTracker().createLiveData(new String[]{"contact_table"}, new app.background.BackgroundTask(systemIdInfoDao, 6, query));
  }

  public ContactRepository(Object secondaryNode, Object primaryNode) {
    this.kind = 8;
    this.secondary = secondaryNode;
    this.primary = primaryNode;
  }
  public ContactRepository() {
    this.kind = 9;
    this.primary = null;
  }
  /**
   * Blocks until it holds an exclusive lock on generatefid.lock in the app's files directory, so
   * only one process at a time gets past this point. On an IOException, an Error or an overlapping
   * lock it releases whatever it took and returns null. Pass the result to closeLock to release
   * it.
   */
  public static ContactRepository acquire(Context context) {
    FileLock tryLock = null;
    FileChannel channelLock = null;
    try {
      File lockFile = new File(context.getFilesDir(), "generatefid.lock");
      channelLock = new RandomAccessFile(lockFile, "rw").getChannel();
      tryLock = channelLock.lock();
      // primary holds the channel and secondary the lock, matching the casts in closeLock.
      return new ContactRepository(channelLock, 0, tryLock);
    } catch (IOException | Error | OverlappingFileLockException e) {
      Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e);
      if (tryLock != null) {
        try {
          tryLock.release();
        } catch (IOException e2) {
          // ignore
        }
      }
      if (channelLock != null) {
        try {
          channelLock.close();
        } catch (IOException e3) {
          // ignore
        }
      }
    }
    return null;
  }

  /**
   * Parses a color resource whose root is a selector or a gradient. A selector gives a
   * ColorStateList in secondary, its default color in kind and no shader; a gradient gives a
   * Shader in primary with kind 0. Any other root tag throws.
   */
  public static ContactRepository parseComplexColor(Resources resources, int resId, Resources.Theme theme) throws IOException, XmlPullParserException {
    final XmlResourceParser parser = resources.getXml(resId);
    final AttributeSet attrs = Xml.asAttributeSet(parser);

    int type;
    while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
      // Seek parser to start tag.
    }

    if (type != XmlPullParser.START_TAG) {
      throw new XmlPullParserException("No start tag found");
    }

    final String name = parser.getName();
    switch (name) {
      case "selector":
        ColorStateList colorStateList = androidx.core.content.res.ColorStateListInflaterCompat.createFromXmlInner(resources, parser, attrs, theme);
        // kind starts as the default color, so updateState reports a change only when a state maps
        // to a different color.
        return new ContactRepository(null, colorStateList.getDefaultColor(), colorStateList);
      case "gradient": {
        final String gradientName = parser.getName();
        if (!gradientName.equals("gradient")) {
          throw new XmlPullParserException(parser.getPositionDescription() + ": invalid gradient color tag " + gradientName);
        }
        TypedArray array = TypedArrayUtils.obtainAttributes(resources, theme, attrs, R.styleable.GradientColor);
        // Each value is read only when the attribute is present on the tag, and is 0 otherwise;
        // the typed array index paired with each name follows the GradientColor styleable order.
        float startX = TypedArrayUtils.hasAttribute(parser, "startX") ? array.getFloat(8, 0.0f) : 0.0f;
        float startY = TypedArrayUtils.hasAttribute(parser, "startY") ? array.getFloat(9, 0.0f) : 0.0f;
        float endX = TypedArrayUtils.hasAttribute(parser, "endX") ? array.getFloat(10, 0.0f) : 0.0f;
        float endY = TypedArrayUtils.hasAttribute(parser, "endY") ? array.getFloat(11, 0.0f) : 0.0f;
        float centerX = TypedArrayUtils.hasAttribute(parser, "centerX") ? array.getFloat(3, 0.0f) : 0.0f;
        float centerY = TypedArrayUtils.hasAttribute(parser, "centerY") ? array.getFloat(4, 0.0f) : 0.0f;
        int gradientType = TypedArrayUtils.hasAttribute(parser, "type") ? array.getInt(2, 0) : 0;
        int startColor = TypedArrayUtils.hasAttribute(parser, "startColor") ? array.getColor(0, 0) : 0;
        // Tracked separately because a center color of 0 is a valid value, so presence, not value,
        // decides between two and three fallback stops.
        boolean hasCenterColor = TypedArrayUtils.hasAttribute(parser, "centerColor");
        int centerColor = TypedArrayUtils.hasAttribute(parser, "centerColor") ? array.getColor(7, 0) : 0;
        int endColor = TypedArrayUtils.hasAttribute(parser, "endColor") ? array.getColor(1, 0) : 0;
        int tileMode = TypedArrayUtils.hasAttribute(parser, "tileMode") ? array.getInt(6, 0) : 0;
        float gradientRadius = TypedArrayUtils.hasAttribute(parser, "gradientRadius") ? array.getFloat(5, 0.0f) : 0.0f;
        array.recycle();

        // Same child walk as the selector inflater: only item tags directly under gradient are
        // read, and the loop ends at gradient's own end tag.
        int innerDepth = parser.getDepth() + 1;
        ArrayList<Float> offsets = new ArrayList<>(20);
        ArrayList<Integer> colors = new ArrayList<>(20);
        int itemType;
        int depth;
        while ((itemType = parser.next()) != XmlPullParser.END_DOCUMENT
              && ((depth = parser.getDepth()) >= innerDepth || itemType != XmlPullParser.END_TAG)) {
          if (itemType == XmlPullParser.START_TAG && depth <= innerDepth && parser.getName().equals("item")) {
            TypedArray itemArray = TypedArrayUtils.obtainAttributes(resources, theme, attrs, R.styleable.GradientColorItem);
            boolean hasColor = itemArray.hasValue(0);
            boolean hasOffset = itemArray.hasValue(1);
            // Every item needs both values; one missing value aborts the whole parse.
            if (!hasColor || !hasOffset) {
              throw new XmlPullParserException(parser.getPositionDescription()
                    + ": <item> tag requires a 'color' attribute and a 'offset' attribute!");
            }
            int color = itemArray.getColor(0, 0);
            float offset = itemArray.getFloat(1, 0.0f);
            itemArray.recycle();
            colors.add(Integer.valueOf(color));
            offsets.add(Float.valueOf(offset));
          }
        }

        ColorStops stops;
        // Items, when any exist, replace startColor, centerColor and endColor entirely; without
        // items, a gradient with only start and end colors yields two stops.
        if (colors.size() > 0) {
          stops = new ColorStops(colors, offsets);
        } else {
          stops = null;
        }
        if (stops == null) {
          if (hasCenterColor) {
            stops = new ColorStops(startColor, centerColor, endColor);
          } else {
            stops = new ColorStops(startColor, endColor);
          }
        }

        Shader shader;
        // Type 1 is radial and 2 is sweep; any other value, including the default 0 when the
        // attribute is absent, is linear.
        if (gradientType != 1) {
          if (gradientType != 2) {
            // tileMode 1 is REPEAT, 2 is MIRROR, and anything else, including the absent default,
            // is CLAMP.
            shader = new LinearGradient(startX, startY, endX, endY, (int[]) stops.colors, (float[]) stops.offsets,
                  tileMode != 1 ? tileMode != 2 ? Shader.TileMode.CLAMP : Shader.TileMode.MIRROR : Shader.TileMode.REPEAT);
          } else {
            // Sweep gradients use neither the tile mode nor the radius.
            shader = new SweepGradient(centerX, centerY, (int[]) stops.colors, (float[]) stops.offsets);
          }
        } else {
          // A radial gradient with a missing or non-positive radius is rejected, since an absent
          // radius reads as 0.
          if (gradientRadius <= 0.0f) {
            throw new XmlPullParserException("<gradient> tag requires 'gradientRadius' attribute with radial type");
          }
          shader = new RadialGradient(centerX, centerY, gradientRadius, (int[]) stops.colors, (float[]) stops.offsets,
                tileMode != 1 ? tileMode != 2 ? Shader.TileMode.CLAMP : Shader.TileMode.MIRROR : Shader.TileMode.REPEAT);
        }
        return new ContactRepository(shader, 0, null);
      }
      default:
        throw new XmlPullParserException(parser.getPositionDescription() + ": unsupported complex color tag " + name);
    }
  }

  /**
   * Writes each string through JsonStringWriter into one Buffer, discards the first byte written,
   * and takes everything left as that string's ByteString; each round reads the Buffer empty, so
   * entries never run together. The result keeps a copy of the input array in primary, kind 7, and
   * an okio Options over the encodings in secondary.
   */
  public static ContactRepository of(String... strings) {
    try {
      ByteString[] encodedStrings = new ByteString[strings.length];
      Buffer readheader = new Buffer();
      for (int i = 0; i < strings.length; i++) {
        JsonStringWriter.writeString(readheader, strings[i]);
        readheader.readByte();
        encodedStrings[i] = readheader.readByteString(readheader.size());
      }
      return new ContactRepository((String[]) strings.clone(), 7, Options.of(encodedStrings));
    } catch (IOException e) {
      throw new AssertionError(e);
    }
  }

  /**
   * Called when an asynchronous ffmpeg run ends. Code 0 reads the output video and sends it
   * base64-encoded as mp4 to the Uri in primary; 255 is logged as cancelled, and anything else as
   * a failure with its code. kind 2 targets the bubble activity in secondary; every other kind
   * targets the details fragment.
   */
  @Override
  public void apply(long executionId, int returnCode) {
    ChatAndSmsDetailsBubbleActivity activity;
    ChatAndSMSDetailsFragment fragment;
    switch (kind) {
      case 2:
        if (returnCode == 0) {
          app.logging.AppUtils.logInfoDetail("mobile-ffmpeg", "Async command execution completed successfully.");
          try {
            activity = (ChatAndSmsDetailsBubbleActivity) secondary;
            InputStream inputStream = new FileInputStream(activity.videoFile);
            // The buffer size comes from available() and is checked against the limit before any
            // reading: maxVideoSize in SMS mode, maxUploadSize otherwise. Too large a file shows a
            // message instead of sending.
            byte[] buffer = new byte[inputStream.available()];
            activity = (ChatAndSmsDetailsBubbleActivity) secondary;
            if ((activity.isSmsMode && buffer.length > ChatAndSmsDetailsBubbleActivity.maxVideoSize)
                  || (!activity.isSmsMode && buffer.length > ChatAndSmsDetailsBubbleActivity.maxUploadSize)) {
              ((ChatAndSmsDetailsBubbleActivity) this.secondary).showSnackbar(((ChatAndSmsDetailsBubbleActivity) this.secondary).getString(2131952921));
            } else {
              inputStream.read(buffer);
              String encodedBase64Data = Base64.encodeToString(buffer, Base64.DEFAULT);
              ((ChatAndSmsDetailsBubbleActivity) this.secondary).sendMmsMedia((Uri) this.primary, encodedBase64Data, "mp4");
            }
          } catch (Exception e) {
            // Exceptions, including a missing video file, are only printed; nothing is shown or
            // sent.
            e.printStackTrace();
          }
        } else if (returnCode == 255) {
          app.logging.AppUtils.logInfoDetail("mobile-ffmpeg", "Async command execution cancelled by user.");
        } else {
          app.logging.AppUtils.logInfoDetail("mobile-ffmpeg", String.format("Async command execution failed with rc=%d.", returnCode));
        }
        break;
      default:
        if (returnCode == 0) {
          app.logging.AppUtils.logInfoDetail("mobile-ffmpeg", "Async command execution completed successfully.");
          try {
            fragment = (ChatAndSMSDetailsFragment) secondary;
            InputStream inputStream = new FileInputStream(fragment.videoFile);
            byte[] buffer = new byte[inputStream.available()];
            fragment = (ChatAndSMSDetailsFragment) secondary;
            // Same size checks as the activity branch, keyed on isMms instead of isSmsMode.
            if ((fragment.isMms && buffer.length > ChatAndSMSDetailsFragment.maxVideoSize)
                  || (!fragment.isMms && buffer.length > ChatAndSMSDetailsFragment.maxUploadSize)) {
              ((ChatAndSMSDetailsFragment) this.secondary).openScreen(((ChatAndSMSDetailsFragment) this.secondary).getString(2131952921));
            } else {
              inputStream.read(buffer);
              final String encodedBase64Data = Base64.encodeToString(buffer, Base64.DEFAULT);
              ((ChatAndSMSDetailsFragment) this.secondary).submitMediaUpload((Uri) this.primary, encodedBase64Data, "mp4");
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else if (returnCode == 255) {
          app.logging.AppUtils.logInfoDetail("mobile-ffmpeg", "Async command execution cancelled by user.");
        } else {
          app.logging.AppUtils.logInfoDetail("mobile-ffmpeg", String.format("Async command execution failed with rc=%d.", returnCode));
        }
        break;
    }
  }

  /**
   * Returns the input unchanged when it has at most kind elements. Otherwise it tries the
   * StackTraceTrimmer array in primary in order, stopping once a result has at most kind elements;
   * a result still too long goes to the StackTraceCompressor in secondary. For example, with kind
   * 1024 and 3000 frames, a filter returning 900 ends the loop and those 900 are returned.
   */
  @Override
  public StackTraceElement[] compress(StackTraceElement[] elements) {
    if (elements.length <= this.kind) return elements;
    StackTraceTrimmer[] filters = (StackTraceTrimmer[]) this.primary;
    StackTraceElement[] elements2 = elements;
    for (StackTraceTrimmer filter : filters) {
      if (elements2.length <= this.kind) break;
      elements2 = filter.compress(elements);
    }
    return elements2.length > this.kind ? ((app.call.listeners.StackTraceCompressor) this.secondary).compress(elements2) : elements2;
  }

  /**
   * True only for a selector result from parseComplexColor, which has no shader, whose
   * ColorStateList varies by state.
   */
  public boolean isStateful2() {
    return ((Shader) this.primary) == null && ((ColorStateList) this.secondary) != null && ((ColorStateList) this.secondary).isStateful();
  }

  /**
   * Passes kind and secondary through unchanged, together with the response, to the ResultCallback
   * in primary.
   */
  @Override
  public void onResponse(String str) {
    ((com.lanralin.snapmobileandroid.utilities.ResultCallback) this.primary).onComplete(this.kind, this.secondary, str);
  }

  /**
   * Treats kind as the current color and updates it to the color for the given states, using the
   * default color when none match. Returns true only when the color changed, e.g. when a pressed
   * state maps to a color other than the stored one.
   */
  public boolean updateState(int[] iArr) {
    if (isStateful2()) {
      ColorStateList value = (ColorStateList) this.secondary;
      int colorForState = value.getColorForState(iArr, value.getDefaultColor());
      if (colorForState != this.kind) {
        this.kind = colorForState;
        return true;
      }
    }
    return false;
  }

  /**
   * Any Volley error sends the user back to login using the Context in primary; the error itself
   * is not inspected.
   */
  @Override
  public void onErrorResponse(VolleyError volleyError) {
    app.logging.AppUtils.logDebugDetail("Restore SSO Account Failed", "Kicking to login");
    com.lanralin.snapmobileandroid.utilities.VolleyUtility.kickToLogin((Context) this.primary);
  }

  
  /**
   * Releases the lock before closing its channel; failures are logged and not rethrown.
   */
  public void closeLock() {
    try {
      ((FileLock) this.secondary).release();
      ((FileChannel) this.primary).close();
    } catch (IOException e) {
      Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e);
    }
  }

  /**
   * Always throws a JsonIOException whose message is the String in primary, so Gson reports that
   * message whenever it asks this object for an instance.
   */
  @Override
  public Object construct() {
    throw new com.google.gson.JsonIOException((String) this.primary);
  }

  /**
   * Does nothing without an error or without a network response. When headers are present, logging
   * goes through LogFormatter with them; otherwise only a non-null message is logged. Once a
   * network response exists, createDevice runs with the UserSession in secondary and the Context
   * in primary, whether or not anything was logged.
   */
  @Override
  public void onSuccess(VolleyError volleyError, int statusCode, Object object1) {
    Map<String, String> headers;
    StringBuilder stringBuilder;
    if (volleyError == null) return;
    NetworkResponse networkResponse = volleyError.networkResponse;
    if (networkResponse == null) return;
    headers = networkResponse.headers;
    if (headers != null) {
      stringBuilder = new StringBuilder();
      LogFormatter.logWithHeaders(volleyError, stringBuilder, " ", headers, "Volley Error getUserDeviceTask");
    } else if (volleyError.getMessage() != null) {
      app.logging.AppUtils.logErrorDetail("Volley error getUserDeviceTask", volleyError.getMessage());
    }
    app.callhistory.UserSession.createDevice((app.callhistory.UserSession) this.secondary, (Context) this.primary);
  }

  /**
   * Leaves every field at its default: kind 0 and both slots null.
   */
  public ContactRepository(int ignored) {}
}
