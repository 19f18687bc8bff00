/*
 * An in-memory contacts provider for tests, registered under the contacts authority. A test calls
 * install, then add, which writes one contacts row and one or two data rows; the app's queries
 * then run as SQL against these tables. Query takes the first path segment as the table name, so
 * the phones URI (data/phones) reads the data table limited to phone rows. Writes from the app are
 * not taken: insert throws, while delete and update report zero rows.
 */
package app.calllog;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The phone's own contacts provider (the host's part, which Robolectric lacks): contacts and their
 * data rows (numbers, emails) as a device holds them, answering the queries the app makes.
 */
public final class DeviceContacts extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers the provider under the contacts authority and returns it. */
    public static DeviceContacts install() {
        return Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // Passing null gives an in-memory database, so the rows live only as long as this provider
        // instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, starred TEXT, has_phone_number TEXT)");
        // Columns follow ContactsContract's names so the app's projections resolve: data1 holds
        // the number or email, and data2 holds the Phone or Email type code.
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, mimetype TEXT, data1 TEXT, data2 INTEGER, data3 TEXT)");
        return true;
    }

    /** A contact with one number of the given type (Phone.TYPE_*) and, if not null, an email. */
    public long add(String name, String number, int type, String email) {
        ContentValues contact = new ContentValues();
        contact.put("display_name", name);
        contact.put("starred", "0");
        contact.put("has_phone_number", "1");
        long id = db.insert("contacts", null, contact);
        row(id, name, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number, type);
        if (email != null) {
            row(id, name, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, email, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
        }
        return id;
    }

    private void row(long contact, String name, String mimetype, String value, int type) {
        ContentValues row = new ContentValues();
        row.put("contact_id", contact);
        row.put("display_name", name);
        row.put("mimetype", mimetype);
        row.put("data1", value);
        row.put("data2", type);
        db.insert("data", null, row);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String table = uri.getPathSegments().get(0);
        // The caller's clause is wrapped in parentheses so the appended AND binds to all of it; a
        // null selection becomes "1", which matches every row.
        String where = selection == null ? "1" : "(" + selection + ")";
        if (uri.getPathSegments().size() > 1 && "phones".equals(uri.getPathSegments().get(1))) {
            where += " AND mimetype = ?";
            // Adds one slot for the mimetype placeholder. For example, args {"7"} becomes {"7",
            // phone item type}, and null args become a one-element array.
            String[] more = args == null ? new String[1] : java.util.Arrays.copyOf(args, args.length + 1);
            more[more.length - 1] = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
            args = more;
        }
        return db.query(table, projection, where, args, null, null, order);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
