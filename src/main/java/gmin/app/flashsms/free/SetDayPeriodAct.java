/*
 * Lets the user edit one weekday's time window (a from and a to hour and minute) and shows it as a
 * timeline bar. onCreate reads the weekday from the "d" extra and opens a DatabaseHelper. It also
 * wires the From and To buttons to open TimePickerDlgAct with request code 12763. onStart sizes
 * the bar and calls refreshDayBar, which loads the window from DayPeriodStore into the fields and
 * redraws. When the picker returns OK, onActivityResult replaces the chosen end, saves all values
 * through DayPeriodStore and redraws, so the OK button only has to finish.
 */
package gmin.app.flashsms.free;

import app.backup.AdRequestFactory;
import app.backup.DatabaseHelper;
import app.backup.DayPeriodStore;
import app.backup.DayTimelineView;
import app.backup.ScreenUtil;
import app.backup.ThemeUtil;
import app.backup.TimeFormat;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.Calendar;

public class SetDayPeriodAct extends Activity {
	/**
	 * Self-reference so the anonymous listeners can pass the activity as a Context without
	 * qualifying this.
	 */
	Activity activity = this;
	private AdView adView;
	/**
	 * Created in onCreate and closed in onDestroy; it stays null if onCreate returns early on a
	 * missing weekday, which is why onDestroy checks for null.
	 */
	private DatabaseHelper dbHelper=null;
	/**
	 * Calendar.DAY_OF_WEEK value taken from the "d" extra; it is the key for both loading and
	 * saving the window.
	 */
	int dayOfWeek;
	int barWidth = -1, barHeight = -1, barMarginBottom = -1;
	LinearLayout.LayoutParams barLayoutParams = null;
	String dayName = "";
	/**
	 * Holds the current window between a load in refreshDayBar and a save in onActivityResult, so
	 * editing one end keeps the other end's stored value.
	 */
	int fromHour = -1, fromMinute = -1,toHour = -1, toMinute = -1;
	
	// *************************************************************** //
	private void refreshDayBar() {
		// Needs barWidth, barHeight and barLayoutParams from onStart and dbHelper from onCreate;
		// the loaded values are cached in the fields before drawing.
		ContentValues c = DayPeriodStore.getDayPeriod(dayOfWeek,getApplicationContext(),dbHelper);
		fromHour = c.getAsInteger(activity.getString(R.string.tc_dp_from_hour24));
		fromMinute = c.getAsInteger(activity.getString(R.string.tc_dp_from_mins));
		toHour = c.getAsInteger(activity.getString(R.string.tc_dp_to_hour24));
		toMinute = c.getAsInteger(activity.getString(R.string.tc_dp_to_mins));
		
		// The four colors come from theme attributes. Clearing day_bar_ll before adding means
		// repeated refreshes keep exactly one bar in it.
		DayTimelineView dayBarView = new DayTimelineView(getApplicationContext(),
				barWidth, barHeight,
				// TextColor daily period bar
				ThemeUtil.resolveColor(activity,R.attr.textColor_dp1),
				ThemeUtil.resolveColor(activity,R.attr.textColor_dp2),
				ThemeUtil.resolveColor(activity,R.attr.textColor_dp3),
				// TextColor white
				ThemeUtil.resolveColor(activity,R.attr.textWhiteColor),
				c.getAsInteger(activity.getString(R.string.tc_dp_from_hour24)),
				c.getAsInteger(activity.getString(R.string.tc_dp_from_mins)),
				c.getAsInteger(activity.getString(R.string.tc_dp_to_hour24)),
				c.getAsInteger(activity.getString(R.string.tc_dp_to_mins)),
				1, 24,true);
			((LinearLayout) findViewById(R.id.day_bar_ll)).removeAllViews();
			((LinearLayout) findViewById(R.id.day_bar_ll)).addView(dayBarView, barLayoutParams);
			
			// -------------------------------
			Calendar cal = Calendar.getInstance();
			// One Calendar is reused for both labels and only its hour and minute change, e.g. 8
			// and 30 set it to 08:30:00 today before TimeFormat formats it.
			cal.set(Calendar.SECOND,0);
			// Set From button label
			cal.set(Calendar.HOUR_OF_DAY, fromHour);cal.set(Calendar.MINUTE, fromMinute);
			((Button)findViewById(R.id.from_btn)).setText(TimeFormat.formatTime(activity, cal));
			// To button
			cal.set(Calendar.HOUR_OF_DAY, toHour);cal.set(Calendar.MINUTE, toMinute);
			((Button)findViewById(R.id.to_btn)).setText(TimeFormat.formatTime(activity, cal));
	}
	// *************************************************************** //
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled picker changes nothing, so the stored window stays as it was.
        if (resultCode != Activity.RESULT_OK) return;
        
         switch(requestCode){
         case 12763: // TimePicker back
        	 // svi echoes the id of the button that opened the picker, so one request code serves
        	 // both ends.
        	 if(intent.hasExtra("svi") && intent.hasExtra("h") && intent.hasExtra("m")){
        		 // hour, mins
                 if(intent.getIntExtra("svi",-1) == R.id.from_btn){
                	 fromHour = intent.getIntExtra("h",00);
                	 fromMinute = intent.getIntExtra("m",00);
                 }else if (intent.getIntExtra("svi",-1) == R.id.to_btn){
                	 toHour = intent.getIntExtra("h",23);
                	 toMinute = intent.getIntExtra("m",59);
                 }
                 
                 // All five columns are written, including the unchanged end, so the saved row
                 // always holds a full window; e.g. picking 22:15 for To with From at 07:00 stores
                 // 7, 0, 22, 15.
                 ContentValues candValues = new ContentValues();
	        		 	candValues.put(activity.getString(R.string.tc_dp_calendar_day), dayOfWeek);
	        			candValues.put(activity.getString(R.string.tc_dp_from_hour24), fromHour);
	        			candValues.put(activity.getString(R.string.tc_dp_from_mins), fromMinute);
	        			candValues.put(activity.getString(R.string.tc_dp_to_hour24), toHour);
	        			candValues.put(activity.getString(R.string.tc_dp_to_mins), toMinute);
	        			DayPeriodStore.saveDayPeriod(dayOfWeek, candValues, activity, dbHelper);
	        			refreshDayBar();
        	 }
        	 break;
         }
	}
	// *************************************************************** //
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.applyTheme(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_day_period);
		
		// Ad
		AdRequestFactory adRF =new AdRequestFactory();
		adView = this.findViewById(R.id.adView);
		adView.loadAd(adRF.create(activity));
		
		// The assignment inside the condition stores the weekday; a missing or -1 extra cancels
		// and returns before any database or header setup.
		if(!getIntent().hasExtra("d") || (dayOfWeek=getIntent().getIntExtra("d",-1))==-1){
			setResult(RESULT_CANCELED);finish();return;}
		
		dbHelper=new DatabaseHelper(getApplicationContext());
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 1);
		// Set day
		cal.set(Calendar.DAY_OF_WEEK, dayOfWeek);
		// %tA gives the full weekday name in the default locale; the next line upper-cases its
		// first letter.
		dayName = String.format("%tA", cal, cal);
		dayName = dayName.substring(0, 1).toUpperCase() + dayName.substring(1);
		((TextView)findViewById(R.id.hdr_lbl)).setText(dayName);
		
		findViewById(R.id.from_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity,TimePickerDlgAct.class);
				i.putExtra("h",fromHour);
				i.putExtra("m",fromMinute);
				// mg 5 makes the picker offer minutes in 5-minute steps.
				i.putExtra("mg",5);
				i.putExtra("svi",R.id.from_btn);
				i.putExtra("tt",activity.getString(R.string.text_FromC)); 
				startActivityForResult(i, 12763);
			}
		});

		findViewById(R.id.to_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity,TimePickerDlgAct.class);
				i.putExtra("h",toHour);
				i.putExtra("m",toMinute);
				i.putExtra("mg",5);
				i.putExtra("svi",R.id.to_btn);
				i.putExtra("tt",activity.getString(R.string.text_ToC)); 
				startActivityForResult(i, 12763);
			}
		});
		
		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each pick is saved when it returns, so OK only reports success to the caller.
				setResult(RESULT_OK);finish();
			}
		});
	}
	// *************************************************************** //
	@Override
	protected void onDestroy() {
		if (adView != null) adView.destroy();
		if(dbHelper!=null)dbHelper.close();
	    super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (adView != null) adView.pause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) adView.resume();
	}
	// *************************************************************** //
	@Override
	protected void onStart() {
		super.onStart();
		// Recomputed on every start, so the bar follows the current screen size, e.g. a first size
		// value of 1080 px gives an 864 px bar; the height is twice the text-size dimension.
		barWidth = (int)(ScreenUtil.getScreenSize(activity)[0] * 0.8);
		// xml attr: dailyPeriods_graphicsTextSize_sp 
		barHeight = getResources().getDimensionPixelSize(R.dimen.dailyPeriods_graphicsTextSize_sp)*2;
		barMarginBottom = getResources().getDimensionPixelSize(R.dimen.dailyPeriods_dayLbl_marginBottom);
		barLayoutParams = new LinearLayout.LayoutParams(barWidth, barHeight);
		// LinearLayout.setMargins(left,top,right,bottom).
		barLayoutParams.setMargins(0, 10, 0, barMarginBottom);
		// Runs only after the layout params exist, and reloads the window from the store each time
		// the activity starts.
		refreshDayBar();
	}
	// *************************************************************** //
}//SetDayPeriodAct
