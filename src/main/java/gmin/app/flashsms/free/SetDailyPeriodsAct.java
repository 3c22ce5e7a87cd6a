/*
 * Shows one row per weekday, each with a checkbox and a period bar, and lets a day be switched on
 * or off or opened for editing. onCreate opens dbHelper and wires OK; onStart calls refreshRows,
 * which reads each day from DayPeriodStore, builds its row and saves checkbox changes straight
 * back. Rows hold no state of their own beyond what is read from the store, and dbHelper is closed
 * in onDestroy.
 */
package gmin.app.flashsms.free;

import app.backup.DatabaseHelper;
import app.backup.DayPeriodStore;
import app.backup.DayTimelineView;
import app.backup.ScreenUtil;
import app.backup.ThemeUtil;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * The week of the call blocker schedule: one row per day, Sunday to Saturday, with its period
 * bar and an on/off box; a row opens SetDayPeriodAct for that day.
 */
public class SetDailyPeriodsAct extends Activity {
	Activity activity = this;
	private DatabaseHelper dbHelper = null;
	/**
	 * Fixed Sunday-first order for the rows, whatever the locale's first weekday.
	 */
	private static final int[] DAYS = { Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY,
			Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.applyTheme(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_daily_periods);
		dbHelper = new DatabaseHelper(getApplicationContext());
		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each box change is saved as it happens, so OK only returns RESULT_OK.
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilt on every start so a day edited in SetDayPeriodAct shows its new period.
		refreshRows();
	}

	private void refreshRows() {
		// Bar width is 80 % of the first value from ScreenUtil.getScreenSize, e.g. 1080 gives 864
		// pixels; its height is twice the text size dimension.
		int barWidth = (int) (ScreenUtil.getScreenSize(activity)[0] * 0.8);
		int barHeight = getResources().getDimensionPixelSize(R.dimen.dailyPeriods_graphicsTextSize_sp) * 2;
		LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(barWidth, barHeight);
		barParams.setMargins(0, 10, 0, getResources().getDimensionPixelSize(R.dimen.dailyPeriods_dayLbl_marginBottom));
		LinearLayout rows = findViewById(R.id.days_ll);
		// Clears the old rows so repeated starts don't stack a second week below the first.
		rows.removeAllViews();
		for (final int day : DAYS) {
			ContentValues c = DayPeriodStore.getDayPeriod(day, getApplicationContext(), dbHelper);
			LinearLayout row = new LinearLayout(activity);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setGravity(Gravity.CENTER_HORIZONTAL);
			row.setBackgroundResource(R.drawable.list_item_selector);

			LinearLayout top = new LinearLayout(activity);
			top.setOrientation(LinearLayout.HORIZONTAL);
			top.setGravity(Gravity.CENTER_VERTICAL);
			TextView name = new TextView(activity);
			ThemeUtil.applyTextStyle(activity, name, R.style.dataForm_labelStyle);
			name.setTextColor(ThemeUtil.resolveColor(activity, R.attr.textWhiteColor));
			name.setText(dayName(day));
			final CheckBox cb = new CheckBox(activity);
			// The box is set before its listener is attached, so building the row saves nothing.
			cb.setChecked(c.getAsInteger(getString(R.string.tc_dp_day_enabled)) != 0);
			top.addView(cb);
			top.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			row.addView(top, new LinearLayout.LayoutParams(barWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

			final DayTimelineView bar = new DayTimelineView(getApplicationContext(), barWidth, barHeight,
					ThemeUtil.resolveColor(activity, R.attr.textColor_dp1),
					ThemeUtil.resolveColor(activity, R.attr.textColor_dp2),
					ThemeUtil.resolveColor(activity, R.attr.textColor_dp3),
					ThemeUtil.resolveColor(activity, R.attr.textWhiteColor),
					c.getAsInteger(getString(R.string.tc_dp_from_hour24)),
					c.getAsInteger(getString(R.string.tc_dp_from_mins)),
					c.getAsInteger(getString(R.string.tc_dp_to_hour24)),
					c.getAsInteger(getString(R.string.tc_dp_to_mins)),
					3, 24, true);
			// A switched-off day keeps its bar, dimmed to 40 % opacity.
			bar.setAlpha(cb.isChecked() ? 1f : 0.4f);
			row.addView(bar, barParams);

			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton b, boolean isChecked) {
					ContentValues v = new ContentValues();
					v.put(getString(R.string.tc_dp_calendar_day), day);
					v.put(getString(R.string.tc_dp_day_enabled), isChecked ? 1 : 0);
					// Saves at once, with only the day and its enabled flag in the values.
					DayPeriodStore.saveDayPeriod(day, v, activity, dbHelper);
					bar.setAlpha(isChecked ? 1f : 0.4f);
				}
			});
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(activity, SetDayPeriodAct.class);
					// Extra "d" carries the Calendar day constant, e.g. Calendar.MONDAY, which is
					// 2.
					i.putExtra("d", day);
					startActivity(i);
				}
			});
			rows.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	// Full weekday name of the default locale with a capital first letter, as SetDayPeriodAct shows it.
	private static String dayName(int day) {
		Calendar cal = Calendar.getInstance();
		// Moves the current date to that weekday in the same week, so %tA formats that day's name.
		cal.set(Calendar.DAY_OF_WEEK, day);
		String s = String.format("%tA", cal);
		// Upper-cases only the first character, e.g. "lundi" becomes "Lundi".
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	@Override
	protected void onDestroy() {
		if (dbHelper != null) dbHelper.close();
		super.onDestroy();
	}
}
