package app.backup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's one database file. The tables are made by ConfigDatabase.initDatabase, which
 * also sets the version, so opening creates and upgrades nothing.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Every helper for this context opens this same file.
	 */
	private static final String DATABASE_NAME = "flashsms.db";
	/**
	 * Raising this makes SQLite call onUpgrade, which as written changes nothing.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// ConfigDatabase.initDatabase creates the tables.
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists.
	}
}
