package app.backup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import gmin.app.flashsms.free.R;

import java.util.Calendar;

/** The weekly blocking schedule (tbl_cb_day_periods): one row per Calendar.DAY_OF_WEEK. */
public class DayPeriodStore {
	private static final int[] COLUMNS = { R.string.tc_dp_calendar_day, R.string.tc_dp_day_enabled,
			R.string.tc_dp_from_hour24, R.string.tc_dp_from_mins, R.string.tc_dp_to_hour24, R.string.tc_dp_to_mins };

	/** That day's row as integers (with _id); empty when the day has no row. */
	public static ContentValues getDayPeriod(int calendarDay, Context context, DatabaseHelper db) {
		ContentValues values = new ContentValues();
		// columns[0] is _id, so columns[i + 1] is COLUMNS[i], and columns[1] is the day column
		// used in the where clause.
		String[] columns = new String[COLUMNS.length + 1];
		columns[0] = "_id";
		for (int i = 0; i < COLUMNS.length; i++)
			columns[i + 1] = context.getString(COLUMNS[i]);
		Cursor c = db.getReadableDatabase().query(context.getString(R.string.tbl_cb_day_periods), columns,
				columns[1] + " = ?", new String[] { String.valueOf(calendarDay) }, null, null, null, "1");
		if (c.moveToFirst()) {
			values.put("_id", c.getLong(0));
			for (int i = 1; i < columns.length; i++)
				values.put(columns[i], c.getInt(i));
		}
		c.close();
		return values;
	}

	/** Updates that day's row with the given columns. */
	public static void saveDayPeriod(int calendarDay, ContentValues values, Context context, DatabaseHelper db) {
		// Only updates existing rows, so a day with no row still has none afterwards.
		db.getWritableDatabase().update(context.getString(R.string.tbl_cb_day_periods), values,
				context.getString(R.string.tc_dp_calendar_day) + " = ?", new String[] { String.valueOf(calendarDay) });
	}

	/** True when today's row is enabled and the time now is at or after its from time and before its to time. */
	public static boolean isActiveNow(Context context) {
		Calendar now = Calendar.getInstance();
		// Opens and closes its own helper, so callers need none.
		DatabaseHelper db = new DatabaseHelper(context);
		ContentValues day = getDayPeriod(now.get(Calendar.DAY_OF_WEEK), context, db);
		db.close();
		// A day with no row, or with enabled other than 1, is never active.
		if (day.size() == 0 || day.getAsInteger(context.getString(R.string.tc_dp_day_enabled)) != 1)
			return false;
		// Minutes since midnight, so 13:05 gives 785. A period whose to time is at or before its
		// from time is never active: 22:00 to 06:00 gives 1320 and 360.
		int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		int from = day.getAsInteger(context.getString(R.string.tc_dp_from_hour24)) * 60
				+ day.getAsInteger(context.getString(R.string.tc_dp_from_mins));
		int to = day.getAsInteger(context.getString(R.string.tc_dp_to_hour24)) * 60
				+ day.getAsInteger(context.getString(R.string.tc_dp_to_mins));
		return minutes >= from && minutes < to;
	}
}
