/*
 * Covers the daily schedule. SetDayPeriodAct edits one weekday's from and to times through the
 * TimePickerDlgAct picker, and SetDailyPeriodsAct lists the seven days with an on/off box each.
 * DayPeriodStore holds the periods and tells whether now falls in an enabled one. Each test starts
 * from a freshly initialised config database and its own DatabaseHelper, which is closed after the
 * test. The pick helper plays both sides of the picker round trip: it builds the picker from the
 * intent the day screen started, clicks the slots and hands the picker's result back.
 */
package gmin.app.flashsms.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.backup.ConfigDatabase;
import app.backup.DatabaseHelper;
import app.backup.DayPeriodStore;
import app.backup.TimeFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
	Context ctx;
	DatabaseHelper db;

	@Before
	public void init() {
		ctx = RuntimeEnvironment.getApplication();
		new ConfigDatabase(ctx).initDatabase("");
		db = new DatabaseHelper(ctx);
	}

	@After
	public void close() {
		db.close();
	}

	private ContentValues day(int d) {
		return DayPeriodStore.getDayPeriod(d, ctx, db);
	}

	private int get(ContentValues c, int key) {
		return c.getAsInteger(ctx.getString(key));
	}

	private static TextView slot(Activity a, int ll, int i) {
		return (TextView) ((LinearLayout) a.findViewById(ll)).getChildAt(i);
	}

	/** Picks h:m in the picker started by the button and hands its result back. */
	private void pick(SetDayPeriodAct act, int btn, int h, int m, int oldH, int oldM) {
		act.findViewById(btn).performClick();
		ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(TimePickerDlgAct.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(12763, started.requestCode);
		// -2 as the default makes a missing extra fail the check instead of matching a stored
		// value.
		assertEquals(oldH, started.intent.getIntExtra("h", -2));
		assertEquals(oldM, started.intent.getIntExtra("m", -2));
		TimePickerDlgAct p = Robolectric.buildActivity(TimePickerDlgAct.class, started.intent).setup().get();
		// Slots sit one child after their value: hour h is at index h + 1, and with no grid extra
		// minute m is at m / 5 + 1, so 45 minutes is index 10 and 55 is index 12.
		slot(p, R.id.hr_ll, h + 1).performClick();
		slot(p, R.id.mins_ll, m / 5 + 1).performClick();
		p.findViewById(R.id.dlg_ok_btn).performClick();
		assertTrue(p.isFinishing());
		Intent res = shadowOf(p).getResultIntent();
		// The result echoes the id of the button that opened the picker and the time it was opened
		// with; receiveResult then hands it to the day screen.
		assertEquals(btn, res.getIntExtra("svi", -1));
		assertEquals(oldH, res.getIntExtra("fh", -1));
		assertEquals(oldM, res.getIntExtra("fm", -1));
		shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK, res);
	}

	/**
	 * Formats h:m on today's date with TimeFormat, so the expected button texts are built the way
	 * the app formats times.
	 */
	private String label(int h, int m) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.HOUR_OF_DAY, h);
		c.set(Calendar.MINUTE, m);
		return TimeFormat.formatTime(ctx, c);
	}

	@Test
	public void fromAndToPickedAreStoredAndShown() {
		SetDayPeriodAct act = Robolectric.buildActivity(SetDayPeriodAct.class,
				new Intent(ctx, SetDayPeriodAct.class).putExtra("d", Calendar.MONDAY)).setup().get();
		// A new Monday starts at 7:30 and ends at 22:15, the times the pickers below are opened
		// with.
		assertEquals(label(7, 30), ((TextView) act.findViewById(R.id.from_btn)).getText().toString());
		pick(act, R.id.from_btn, 6, 45, 7, 30);
		pick(act, R.id.to_btn, 23, 55, 22, 15);
		ContentValues c = day(Calendar.MONDAY);
		assertEquals(6, get(c, R.string.tc_dp_from_hour24));
		assertEquals(45, get(c, R.string.tc_dp_from_mins));
		assertEquals(23, get(c, R.string.tc_dp_to_hour24));
		assertEquals(55, get(c, R.string.tc_dp_to_mins));
		assertEquals(1, get(c, R.string.tc_dp_day_enabled));
		// Only Monday changed; Tuesday keeps its start hour of 7.
		assertEquals(7, get(day(Calendar.TUESDAY), R.string.tc_dp_from_hour24));
		assertEquals(label(6, 45), ((TextView) act.findViewById(R.id.from_btn)).getText().toString());
		assertEquals(label(23, 55), ((TextView) act.findViewById(R.id.to_btn)).getText().toString());
		assertEquals(1, ((LinearLayout) act.findViewById(R.id.day_bar_ll)).getChildCount());

		// A cancelled picker changes nothing; a screen without a day closes at once.
		act.findViewById(R.id.from_btn).performClick();
		ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
		// A RESULT_CANCELED reply is ignored even though it carries an hour of 1, so Monday's
		// start stays at 6.
		shadowOf(act).receiveResult(started.intent, Activity.RESULT_CANCELED,
				new Intent().putExtra("svi", R.id.from_btn).putExtra("h", 1).putExtra("m", 0));
		assertEquals(6, get(day(Calendar.MONDAY), R.string.tc_dp_from_hour24));
		// Without the "d" extra the screen finishes during create.
		assertTrue(Robolectric.buildActivity(SetDayPeriodAct.class).create().get().isFinishing());
	}

	@Test
	public void daySwitchedOffInWeekScreenIsStoredAndInactive() {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		ContentValues all = new ContentValues();
		all.put(ctx.getString(R.string.tc_dp_calendar_day), today);
		all.put(ctx.getString(R.string.tc_dp_day_enabled), 1);
		all.put(ctx.getString(R.string.tc_dp_from_hour24), 0);
		all.put(ctx.getString(R.string.tc_dp_from_mins), 0);
		// 0:00 to 24:00 holds whatever the clock says.
		all.put(ctx.getString(R.string.tc_dp_to_hour24), 24);
		all.put(ctx.getString(R.string.tc_dp_to_mins), 0);
		DayPeriodStore.saveDayPeriod(today, all, ctx, db);
		assertTrue(DayPeriodStore.isActiveNow(ctx));

		ActivityController<SetDailyPeriodsAct> ac = Robolectric.buildActivity(SetDailyPeriodsAct.class).setup();
		SetDailyPeriodsAct act = ac.get();
		LinearLayout rows = act.findViewById(R.id.days_ll);
		assertEquals(7, rows.getChildCount());
		// Rows start at Sunday, so today's row is DAY_OF_WEEK minus Calendar.SUNDAY (1);
		// Wednesday, 4, gives row 3. The box is the first child of the row's first child.
		LinearLayout row = (LinearLayout) rows.getChildAt(today - Calendar.SUNDAY);
		CheckBox cb = (CheckBox) ((LinearLayout) row.getChildAt(0)).getChildAt(0);
		assertTrue(cb.isChecked());
		// Saturday is off by default.
		assertFalse(((CheckBox) ((LinearLayout) ((LinearLayout) rows.getChildAt(6)).getChildAt(0)).getChildAt(0)).isChecked());
		// Unticking stores the enabled flag as 0 but keeps the hours, and the store stops
		// reporting active.
		cb.performClick();
		assertEquals(0, get(day(today), R.string.tc_dp_day_enabled));
		assertEquals(24, get(day(today), R.string.tc_dp_to_hour24));
		assertFalse(DayPeriodStore.isActiveNow(ctx));

		// Tapping the row starts the day screen with today's DAY_OF_WEEK in the "d" extra.
		row.performClick();
		assertEquals(today, shadowOf(act).getNextStartedActivity().getIntExtra("d", -1));
		// Back from the day screen the rows show the store again.
		DayPeriodStore.saveDayPeriod(today, all, ctx, db);
		// The restart cycle makes the week screen re-read the store, so the row shows the
		// re-enabled day; today - 1 is the same index as before because SUNDAY is 1.
		ac.pause().stop().restart().start().resume();
		assertTrue(((CheckBox) ((LinearLayout) ((LinearLayout) rows.getChildAt(today - 1)).getChildAt(0)).getChildAt(0)).isChecked());
		act.findViewById(R.id.ok_btn).performClick();
		assertTrue(act.isFinishing());
	}

	@Test
	public void pickerSlotsLabelsAndOk() {
		// Forces 12-hour time for the hour labels below.
		Settings.System.putString(ctx.getContentResolver(), Settings.System.TIME_12_24, "12");
		Intent in = new Intent(ctx, TimePickerDlgAct.class).putExtra("h", 9).putExtra("m", 0)
				.putExtra("mg", 15).putExtra("svi", 5);
		TimePickerDlgAct p = Robolectric.buildActivity(TimePickerDlgAct.class, in).setup().get();
		LinearLayout mins = p.findViewById(R.id.mins_ll);
		// With an "mg" of 15 there are six children: minute slots at indexes 1 to 4 reading 0, 15,
		// 30 and 45, and two others.
		assertEquals(6, mins.getChildCount());
		for (int i = 1; i <= 4; i++) assertEquals("" + (i - 1) * 15, slot(p, R.id.mins_ll, i).getText().toString());
		// In 12-hour mode hour 0 reads "0  am", 12 reads "12  pm" and 13 reads "1  pm", each at
		// index hour + 1.
		assertEquals("0  am", slot(p, R.id.hr_ll, 1).getText().toString());
		assertEquals("12  pm", slot(p, R.id.hr_ll, 13).getText().toString());
		assertEquals("1  pm", slot(p, R.id.hr_ll, 14).getText().toString());
		slot(p, R.id.hr_ll, 14).performClick();
		slot(p, R.id.mins_ll, 3).performClick();
		// Hour 13 with the slot for 30 minutes gives a header starting with "1:30".
		assertTrue(((TextView) p.findViewById(R.id.hdr_time_tv)).getText().toString().startsWith("1:30"));

		// Without the hour extra the OK button returns nothing.
		TimePickerDlgAct q = Robolectric.buildActivity(TimePickerDlgAct.class,
				new Intent(ctx, TimePickerDlgAct.class).putExtra("m", 0).putExtra("svi", 5)).setup().get();
		q.findViewById(R.id.dlg_ok_btn).performClick();
		// The screen also stays open.
		assertFalse(q.isFinishing());
		assertNull(shadowOf(q).getResultIntent());
	}
}
