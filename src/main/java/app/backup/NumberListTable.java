package app.backup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.telephony.PhoneNumberUtils;

import gmin.app.flashsms.free.R;

import java.util.ArrayList;

/**
 * The code shared by CallRuleStore and ExcludedNumberStore, whose tables (_id, tc_cn_number,
 * tc_cn_name, tc_phonebookID) differ only in name. Phonebook id -1 marks a typed number; any
 * other id is a contact.
 */
class NumberListTable {
	private final int tableRes;

	NumberListTable(int tableRes) {
		this.tableRes = tableRes;
	}

	/** A row with the same phonebook id and, for a typed number (-1), the same number. */
	boolean exists(Context context, ContentValues cv) {
		String idCol = context.getString(R.string.tc_phonebookID);
		String selection = idCol + " = ?";
		// cv must hold the phonebook id, because it is unboxed in the -1 test below.
		String[] args = { String.valueOf(cv.getAsLong(idCol)) };
		// A contact matches by id alone. A typed number (id -1) also needs the exact same number
		// text, so differently formatted numbers count as different.
		if (cv.getAsLong(idCol) == -1) {
			selection += " AND " + context.getString(R.string.tc_cn_number) + " = ?";
			args = new String[] { args[0], cv.getAsString(context.getString(R.string.tc_cn_number)) };
		}
		// Uses its own helper, which is closed before returning.
		DatabaseHelper db = new DatabaseHelper(context);
		Cursor c = db.getReadableDatabase().query(context.getString(tableRes), new String[] { "_id" },
				selection, args, null, null, null);
		boolean found = c.getCount() > 0;
		c.close();
		db.close();
		return found;
	}

	void insert(ContentValues cv, Context context, DatabaseHelper db) {
		// The insert result is ignored, and cv is stored exactly as given.
		db.getWritableDatabase().insert(context.getString(tableRes), null, cv);
	}

	void delete(long id, Context context, DatabaseHelper db) {
		db.getWritableDatabase().delete(context.getString(tableRes), "_id = ?", new String[] { String.valueOf(id) });
	}

	/** Every row with its _id. */
	ArrayList<ContentValues> getAll(Context context, DatabaseHelper db) {
		ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
		String numCol = context.getString(R.string.tc_cn_number);
		String nameCol = context.getString(R.string.tc_cn_name);
		String idCol = context.getString(R.string.tc_phonebookID);
		Cursor c = db.getReadableDatabase().query(context.getString(tableRes),
				new String[] { "_id", numCol, nameCol, idCol }, null, null, null, null, null);
		while (c.moveToNext()) {
			ContentValues v = new ContentValues();
			v.put("_id", c.getLong(0));
			v.put(numCol, c.getString(1));
			v.put(nameCol, c.getString(2));
			// Read as an int to match the int phonebookId parameter of matches.
			v.put(idCol, c.getInt(3));
			rows.add(v);
		}
		c.close();
		return rows;
	}

	/** True when a typed number or any number of a listed contact is the phone. */
	boolean containsNumber(Context context, String phone) {
		DatabaseHelper db = new DatabaseHelper(context);
		boolean found = false;
		// Stops at the first match. Each contact row looks its numbers up anew through
		// ContactLoader.
		for (ContentValues v : getAll(context, db)) {
			if (matches(context, phone, v.getAsInteger(context.getString(R.string.tc_phonebookID)),
					v.getAsString(context.getString(R.string.tc_cn_number)))) {
				found = true;
				break;
			}
		}
		db.close();
		return found;
	}

	/**
	 * Compares as CallLogAct does, by PhoneNumberUtils.toCallerIDMinMatch. Phonebook id -1 compares
	 * the typed number, any other id each of the contact's numbers. A null or empty phone, or one
	 * without digits, matches nothing.
	 */
	static boolean matches(Context context, String phone, int phonebookId, String number) {
		if (phone == null || phone.isEmpty())
			return false;
		// Both sides go through the same conversion, so only what it keeps has to agree.
		String key = PhoneNumberUtils.toCallerIDMinMatch(phone);
		if (key == null || key.isEmpty())
			return false;
		// For a contact, the stored number is not used; the contact's current numbers are looked
		// up instead.
		String[] numbers = phonebookId == -1 ? new String[] { number } : ContactLoader.findPhoneNumbers(context, phonebookId);
		for (String n : numbers)
			if (n != null && key.equals(PhoneNumberUtils.toCallerIDMinMatch(n)))
				return true;
		return false;
	}
}
