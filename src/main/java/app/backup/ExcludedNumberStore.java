/*
 * Static forwarders bind the white-list table to one shared NumberListTable, and each call is
 * passed to it unchanged.
 */
package app.backup;

import android.content.ContentValues;
import android.content.Context;

import gmin.app.flashsms.free.R;

import java.util.ArrayList;

/** The white list (tbl_whiteList): numbers and contacts never blocked by the schedule. */
public class ExcludedNumberStore {
	/**
	 * One instance per class; only the table resource differs from CallRuleStore's.
	 */
	private static final NumberListTable TABLE = new NumberListTable(R.string.tbl_whiteList);

	public static boolean exists(Context context, ContentValues cv) {
		return TABLE.exists(context, cv);
	}

	public static void insert(ContentValues cv, Context context, DatabaseHelper db) {
		TABLE.insert(cv, context, db);
	}

	public static void delete(long id, Context context, DatabaseHelper db) {
		TABLE.delete(id, context, db);
	}

	public static ArrayList<ContentValues> getAll(Context context, DatabaseHelper db) {
		return TABLE.getAll(context, db);
	}

	/**
	 * Opens its own DatabaseHelper, unlike insert, delete and getAll, which use the caller's.
	 */
	public static boolean containsNumber(Context context, String phone) {
		return TABLE.containsNumber(context, phone);
	}
}
