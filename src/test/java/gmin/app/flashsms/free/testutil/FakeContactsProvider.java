/*
 * A content provider answers contact queries from an in-memory SQLite table of Data rows, which
 * tests fill with addContact and addData after calling install. A view restricted to phone rows
 * serves Phone.CONTENT_URI, and the table serves everything else. Every cursor it returns is kept
 * in cursors, so tests can check that callers closed them.
 */
package gmin.app.flashsms.free.testutil;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;

/** Test stand-in for the contacts provider: Data rows in an in-memory SQLite table; Phone.CONTENT_URI sees the phone rows. */
public class FakeContactsProvider extends ContentProvider {
	private static SQLiteDatabase db;
	/** Every cursor a query returned, to check that callers close them. */
	public static final java.util.List<Cursor> cursors = new java.util.ArrayList<>();

	/** Registers a fresh, empty provider under ContactsContract.AUTHORITY. */
	public static void install() {
		db = SQLiteDatabase.create(null);
		cursors.clear();
		// The column names follow ContactsContract.Data (contact_id, display_name, mimetype, data1
		// to data4), so queries written with those constants work here.
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, display_name TEXT,"
				+ " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT)");
		// The view keeps only rows whose mimetype is Phone.CONTENT_ITEM_TYPE, so phone queries
		// never see name, email or address rows.
		db.execSQL("CREATE VIEW phones AS SELECT * FROM data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
		Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
	}

	/** A structured-name row and one phone row per number. */
	public static void addContact(int contactId, String displayName, String... numbers) {
		addRow(contactId, displayName, StructuredName.CONTENT_ITEM_TYPE, "data1", displayName);
		for (String n : numbers)
			addRow(contactId, displayName, Phone.CONTENT_ITEM_TYPE, "data1", n);
	}

	/** Any Data row, e.g. Email (data1) or StructuredPostal.STREET (data4). */
	public static void addData(int contactId, String mimeType, String column, String value) {
		// Rows added this way have a null display_name.
		addRow(contactId, null, mimeType, column, value);
	}

	private static void addRow(int contactId, String name, String mimeType, String column, String value) {
		ContentValues cv = new ContentValues();
		cv.put("contact_id", contactId);
		cv.put("display_name", name);
		cv.put("mimetype", mimeType);
		// Only the one named column is filled; the other data columns stay null.
		cv.put(column, value);
		db.insert("data", null, cv);
	}

	@Override public boolean onCreate() { return true; }

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// The table is chosen by path prefix. Any URI under Phone.CONTENT_URI's path reads the
		// phones view, and any other path, such as Data.CONTENT_URI, reads every row.
		String table = uri.getPath().startsWith(Phone.CONTENT_URI.getPath()) ? "phones" : "data";
		Cursor c = db.query(table, projection, selection, args, null, null, sortOrder);
		// The list grows with each query until the next install clears it.
		cursors.add(c);
		return c;
	}

	/**
	 * No MIME type is reported for any URI.
	 */
	@Override public String getType(Uri uri) { return null; }
	@Override public Uri insert(Uri uri, ContentValues values) { throw new UnsupportedOperationException(); }
	@Override public int delete(Uri uri, String s, String[] a) { throw new UnsupportedOperationException(); }
	@Override public int update(Uri uri, ContentValues v, String s, String[] a) { throw new UnsupportedOperationException(); }
}
