package app.backup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gmin.app.flashsms.free.R;

import java.util.ArrayList;
import java.util.Collection;

/** The contacts chosen for alerts (tbl_selected_tn: _id, tc_phonebookID). */
public class SelectedPhoneStore {

	/** True when any number of a selected contact is the phone, compared as the lists compare. */
	public static boolean containsNumber(Context context, DatabaseHelper db, String phone) {
		// A null number is passed because contact numbers are looked up by id. A stored id of -1
		// would compare against null and match nothing.
		for (int id : getSelectedIds(context, db))
			if (NumberListTable.matches(context, phone, id, null))
				return true;
		return false;
	}

	public static ArrayList<Integer> getSelectedIds(Context context, DatabaseHelper db) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		Cursor c = db.getReadableDatabase().query(context.getString(R.string.tbl_selected_tn),
				new String[] { context.getString(R.string.tc_phonebookID) }, null, null, null, null, "_id");
		while (c.moveToNext())
			ids.add(c.getInt(0));
		c.close();
		return ids;
	}

	/** Replaces the whole selection with the given contact IDs. */
	public static void saveSelectedIds(Context context, DatabaseHelper db, Collection<Integer> phonebookIds) {
		String table = context.getString(R.string.tbl_selected_tn);
		SQLiteDatabase sdb = db.getWritableDatabase();
		// The delete and the inserts share one transaction, so a failure leaves the old selection
		// unchanged.
		sdb.beginTransaction();
		try {
			sdb.delete(table, null, null);
			ContentValues cv = new ContentValues();
			for (Integer id : phonebookIds) {
				// cv is reused, and put replaces its single value each time. Duplicate ids are
				// inserted as given.
				cv.put(context.getString(R.string.tc_phonebookID), id);
				sdb.insert(table, null, cv);
			}
			sdb.setTransactionSuccessful();
		} finally {
			sdb.endTransaction();
		}
	}
}
