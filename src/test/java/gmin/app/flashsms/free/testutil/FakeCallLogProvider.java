/*
 * A content provider answers CallLog.Calls queries from an in-memory SQLite table that tests fill
 * through addCall. install must run before addCall, because db is null until then, and each
 * install replaces the table with an empty one.
 */
package gmin.app.flashsms.free.testutil;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

import org.robolectric.Robolectric;

/** Call log for tests: CallLog.Calls.CONTENT_URI backed by an in-memory SQLite table. */
public class FakeCallLogProvider extends ContentProvider {
    private static SQLiteDatabase db;

    public static void install() {
        db = SQLiteDatabase.create(null);
        // The column names are those of CallLog.Calls (number, type, date, duration, and name for
        // CACHED_NAME), so projections and selections written against those constants run
        // unchanged.
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, type INTEGER,"
                + " date INTEGER, duration INTEGER DEFAULT 0, name TEXT)");
        Robolectric.setupContentProvider(FakeCallLogProvider.class, CallLog.AUTHORITY);
    }

    public static void addCall(String number, String cachedName, int type, long dateMillis) {
        ContentValues cv = new ContentValues();
        cv.put(CallLog.Calls.NUMBER, number);
        cv.put(CallLog.Calls.CACHED_NAME, cachedName);
        cv.put(CallLog.Calls.TYPE, type);
        cv.put(CallLog.Calls.DATE, dateMillis);
        db.insert("calls", null, cv);
    }

    @Override public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The URI is ignored, so every path under CallLog.AUTHORITY reads the same table.
        // Selection, arguments and sort order go straight to SQLite.
        return db.query("calls", projection, selection, args, null, null, sortOrder);
    }

    @Override public String getType(Uri uri) { return CallLog.Calls.CONTENT_TYPE; }
    /**
     * The provider is read-only: rows enter only through addCall.
     */
    @Override public Uri insert(Uri uri, ContentValues values) { throw new UnsupportedOperationException(); }
    @Override public int delete(Uri uri, String s, String[] a) { throw new UnsupportedOperationException(); }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { throw new UnsupportedOperationException(); }
}
