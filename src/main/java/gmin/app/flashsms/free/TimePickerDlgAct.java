/*
 * Lets the caller pick an hour and a minute from two scrolling columns of buttons, shown as a
 * dialog, and returns them. onCreate reads the starting time, minute step, optional hour and
 * minute limits and the caller's view id from extras. It wires the OK button only when h, m and
 * svi are all present. onStart shows the starting time in the header and builds both columns.
 * After a 300 ms delay, onResume highlights the starting slots and scrolls to them. Tapping a slot
 * stores it through updateSelection, and OK returns svi, h and m plus the starting fh and fm as
 * RESULT_OK.
 */
package gmin.app.flashsms.free;

import app.backup.ThemeUtil;
import app.backup.TimeFormat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;

public class TimePickerDlgAct extends Activity {
	Activity activity = this;

	/**
	 * Left unchanged after onCreate so the result can report the starting time as fh and fm beside
	 * the chosen one.
	 */
	private int initialHour = -1, initialMinute = -1;// initial time
	private int selectedHour = -1, selectedMinute = -1;// current selected time
	/**
	 * Bounds and step for the slot loops in buildPickers; the svi, mg, dh, uh, dm and um extras
	 * can replace them.
	 */
	private int targetId=-1,// the source view id which triggered time picker dialog
	minuteStep=5,// minute gap between two slots
	minHour=0,
	maxHour=23,
	minMinute=0,
	maxMinute=59;
	/**
	 * Static, so every instance shares the two colors last resolved in onCreate from the current
	 * theme.
	 */
	private static int offTextColor,onTextColor;
	// *************************************************************** //
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.applyDialogTheme(activity);
		
		offTextColor = ThemeUtil.resolveColor(activity,R.attr.timepickerItemOffTextColor);
		onTextColor = ThemeUtil.resolveColor(activity,R.attr.timepickerItemOnTextColor);
		// Remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature just above has to run before setContentView, which Android
		// requires.
		setContentView(R.layout.time_picker_dlg);
		/* Parameters : 
		 * svi view id by which this time picker dlg is invoked
		 * tt dlg title
		 * h, m hour 0-23, minute 0-59
		 * mg minute gap/interval, jump between two slots
		 * dh, uh down and up limits for hour,  default is 0 to 23
		 * dm, um down and up limits for miniutes,  default is 0 to 59
		 * */
		
		if(getIntent().hasExtra("h"))this.selectedHour=initialHour=getIntent().getIntExtra("h", -1);
		if(getIntent().hasExtra("m"))this.selectedMinute=initialMinute=getIntent().getIntExtra("m", -1);
		// The minute loop in buildPickers advances by this step, so a caller must pass a positive
		// mg.
		if(getIntent().hasExtra("mg"))minuteStep=getIntent().getIntExtra("mg", 5);// default : 5 mins
		// DOWN and UP hour
		if(getIntent().hasExtra("dh"))minHour=getIntent().getIntExtra("dh", 0);
		if(getIntent().hasExtra("uh"))maxHour=getIntent().getIntExtra("uh", 23);
		// DOWN and UP minutes
		if(getIntent().hasExtra("dm"))minMinute=getIntent().getIntExtra("dm", 0);
		if(getIntent().hasExtra("um"))maxMinute=getIntent().getIntExtra("um", 59);
		if(getIntent().hasExtra("svi"))targetId=getIntent().getIntExtra("svi", -1);
		
		// -1 marks a missing extra; without all three the header text and OK listener stay unset,
		// and the dialog can then only be left by Back, which returns no time.
		if(this.selectedHour!=-1&&this.selectedMinute!=-1&&targetId!=-1){
			// -----------------------
			if(getIntent().hasExtra("tt"))
				((TextView)activity.findViewById(R.id.hdr_text_tv)).setText(getIntent().getStringExtra("tt"));
			else 
				((TextView)activity.findViewById(R.id.hdr_text_tv)).setText("");
			// ------------------------

			// ok button listener
			activity.findViewById(R.id.dlg_ok_btn).setOnClickListener(
					new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// Send result back to parent
							Intent data=new Intent();
							// fh and fm carry the starting time; SetDayPeriodAct reads only svi, h
							// and m.
							data.putExtra("svi", targetId);
							data.putExtra("h", selectedHour);
							data.putExtra("m", selectedMinute);
							data.putExtra("fh", initialHour);
							data.putExtra("fm", initialMinute);
							// return result.
							setResult(RESULT_OK, data);
							finish();
						}
			});
		}
	}
	// *************************************************************** //
	private void buildPickers(String dayOfWeek,String srcViewTag){
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin=lp.bottomMargin=activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin);
		lp.leftMargin=lp.rightMargin=activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin);
		
		// ------------------------ HOUR Time slots ------------------------
		((LinearLayout)activity.findViewById(R.id.hr_ll)).removeAllViews();
		TimeSlotButton tb = new TimeSlotButton(activity, -1);
		ThemeUtil.applyTextStyle(activity, tb, R.style.dataForm_labelStyle);
		tb.setSingleLine();
		tb.setText("");
		tb.setBackgroundResource(R.drawable.timepicker_item_off_selector);
		tb.setEms(6);
		((LinearLayout)activity.findViewById(R.id.hr_ll)).addView(tb,lp);
		
		// One slot per hour from minHour to maxHour inclusive; the default 0 to 23 gives 24 slots.
		for(int h=minHour;h<=maxHour;h++){
			tb = new TimeSlotButton(activity, h);
			ThemeUtil.applyTextStyle(activity, tb, R.style.dataForm_labelStyle);
			tb.setSingleLine();
			tb.setTextColor(offTextColor);
			tb.setBackgroundResource(R.drawable.timepicker_item_off_selector);
			tb.setEms(6);
			// Text label
			String v="";
			// In 12-hour mode 0 shows as "0  am", 12 as "12  pm" and 13 as "1  pm"; 24-hour mode
			// shows the bare number.
			if(TimeFormat.is24Hour(activity))v=h+"";
			else {
				if(h>11){
					if(h==12)v=h+"  pm";
					else v=(h-12)+"  pm";
				}else v=h+"  am";
			}
			tb.setText(v);
			tb.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Every TimeSlotButton in the column, padding ones included, is reset to the
					// off look before the tapped one is highlighted, so only one slot looks
					// selected.
					int i=0;
					for(i=0;i<((LinearLayout)activity.findViewById(R.id.hr_ll)).getChildCount();i++){
						if(((LinearLayout)activity.findViewById(R.id.hr_ll)).getChildAt(i)
								instanceof TimeSlotButton){
							TimeSlotButton tb2
							=(TimeSlotButton)((LinearLayout)activity.findViewById(R.id.hr_ll)).getChildAt(i);
							tb2.setBackgroundResource(R.drawable.timepicker_item_off_selector);
							tb2.setTypeface(null, Typeface.NORMAL);
							tb2.setTextColor(offTextColor);
						}
					}
					// After updateSelection stores the hour, the scroll places the tapped slot 1.5
					// button heights below the top, e.g. a top of 400 px and a height of 60 px
					// scrolls to 310.
					TimeSlotButton btn=(TimeSlotButton)v;
					btn.setBackgroundResource(ThemeUtil.resolveDrawable(activity, R.attr.timepickerItemOnBackground));
					btn.setTypeface(null, Typeface.NORMAL);
					btn.setTextColor(onTextColor);
					// Update title
					updateSelection(btn.getValue(),0);
					
					// Scroll to selected item
					((ScrollView)activity.findViewById(R.id.hr_sv)).scrollTo(0,btn.getTop()-(int)(1.5f*btn.getHeight()));
				}
			});
			((LinearLayout)activity.findViewById(R.id.hr_ll)).addView(tb,lp);
		}
		
		tb = new TimeSlotButton(activity, 61);
		ThemeUtil.applyTextStyle(activity, tb, R.style.dataForm_labelStyle);
		tb.setSingleLine();
		tb.setText("");
		tb.setBackgroundResource(R.drawable.timepicker_item_off_selector);
		tb.setEms(6);
		((LinearLayout)activity.findViewById(R.id.hr_ll)).addView(tb,lp);
		
		// ------------------------ MINUTES ------------------------
		((LinearLayout)activity.findViewById(R.id.mins_ll)).removeAllViews();
		tb = new TimeSlotButton(activity, -1);
		ThemeUtil.applyTextStyle(activity, tb, R.style.dataForm_labelStyle);
		tb.setSingleLine();
		tb.setText("");
		tb.setBackgroundResource(R.drawable.timepicker_item_off_selector);
		tb.setEms(6);
		((LinearLayout)activity.findViewById(R.id.mins_ll)).addView(tb,lp);
		
		
		// Slots sit at minMinute plus multiples of minuteStep up to maxMinute; the default 0 to 59
		// in steps of 5 gives 0, 5, up to 55, twelve slots, and a minute off this grid has no
		// slot.
		for (int m = minMinute; m <= maxMinute; m = m + minuteStep) {
			tb = new TimeSlotButton(activity, m);
			ThemeUtil.applyTextStyle(activity, tb, R.style.dataForm_labelStyle);
			tb.setSingleLine();
			tb.setTextColor(offTextColor);// Text color
			tb.setBackgroundResource(R.drawable.timepicker_item_off_selector);
			tb.setEms(6);
			tb.setText(""+m);
			
			tb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int i = 0;
					for (i = 0; i < ((LinearLayout) activity.findViewById(R.id.mins_ll)).getChildCount(); i++) {
						if (((LinearLayout) activity.findViewById(R.id.mins_ll)).getChildAt(i) instanceof TimeSlotButton) {
							TimeSlotButton tb2 = (TimeSlotButton) ((LinearLayout) activity.findViewById(R.id.mins_ll)).getChildAt(i);
							tb2.setBackgroundResource(R.drawable.timepicker_item_off_selector);
							tb2.setTypeface(null, Typeface.NORMAL);
							tb2.setTextColor(offTextColor);// Text color
						}
					}
					TimeSlotButton btn = (TimeSlotButton) v;
					btn.setBackgroundResource(ThemeUtil.resolveDrawable(activity, R.attr.timepickerItemOnBackground));
					btn.setTypeface(null, Typeface.NORMAL);
					btn.setTextColor(onTextColor);
					// Index 1 stores the minute and keeps the hour selected so far.
					updateSelection(btn.getValue(), 1); 
					
					// Scroll to selected item
					((ScrollView) activity.findViewById(R.id.mins_sv)).scrollTo(0,btn.getTop() - (int) (1.5f * btn.getHeight()));
				}
			});
			((LinearLayout) activity.findViewById(R.id.mins_ll)).addView(tb, lp);
		}
		
		tb = new TimeSlotButton(activity, 61);
		ThemeUtil.applyTextStyle(activity, tb, R.style.dataForm_labelStyle);
		tb.setSingleLine();
		tb.setText("");
		tb.setBackgroundResource(R.drawable.timepicker_item_off_selector);
		tb.setEms(6);
		((LinearLayout) activity.findViewById(R.id.mins_ll)).addView(tb, lp);
		// -------------------------------------------
	}
	// *************************************************************** //
	public static String formatTime(Context context,Calendar cal){
		// In 24-hour mode the formatted text is returned as is; otherwise every "A" or every "P"
		// in it is replaced by "AM" or "PM", chosen by the Calendar's AM_PM field.
		String time="";
		if(TimeFormat.is24Hour(context))
			time=TimeFormat.formatHourMinute(context,cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE));
		else{
			if(cal.get(Calendar.AM_PM)==Calendar.AM)time 
				= TimeFormat.formatHourMinute(context,cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE)).replace("A", "AM");
			else time 
				= TimeFormat.formatHourMinute(context,cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE)).replace("P", "PM");
		}
		return time;
	}
	// ---------------------------------------
	private void updateSelection(int value, int i){
		// Index 0 sets the hour and 1 the minute; the header then shows both selected fields on
		// today's date with seconds zeroed.
		if(i==0)selectedHour=value;
		else if(i==1)selectedMinute=value;
		Calendar c=Calendar.getInstance();
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.HOUR_OF_DAY, selectedHour);
		c.set(Calendar.MINUTE, selectedMinute);
		((TextView)activity.findViewById(R.id.hdr_time_tv)).setText(formatTime(activity, c));
	}
	// ---------------------------------------
	class TimeSlotButton extends Button{
		/**
		 * Hour, minute or padding value (-1 or 61) that the click handlers and onResume compare
		 * against selectedHour and selectedMinute.
		 */
		private int value;
		private int pressState;
		public TimeSlotButton(Context context,int value) {
			super(context);
			this.value=value;this.pressState=-1;
		}
		public int getValue(){return value;}
	}
	// *************************************************************** //
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	// *************************************************************** //
	@Override
	protected void onResume() {
		super.onResume();
		// Scroll hr and mins scroll views
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				((LinearLayout) activity.findViewById(R.id.hr_ll)).invalidate();
				int top=-1;// selected top
				for (int i = 0; i < ((LinearLayout) activity.findViewById(R.id.hr_ll)).getChildCount(); i++) {
					if (((LinearLayout) activity.findViewById(R.id.hr_ll)).getChildAt(i)
							instanceof TimeSlotButton) {
						TimeSlotButton tb2 = (TimeSlotButton) ((LinearLayout) activity.findViewById(R.id.hr_ll)).getChildAt(i);
						// Only the first matching button is highlighted; if no slot matches, top
						// stays -1 and the column does not scroll.
						if(tb2.getValue()==TimePickerDlgAct.this.selectedHour){
							top=tb2.getTop()-(int)(1.5f*tb2.getHeight());
							tb2.setBackgroundResource(ThemeUtil.resolveDrawable(activity, R.attr.timepickerItemOnBackground));
							tb2.setTypeface(null, Typeface.NORMAL);
							tb2.setTextColor(onTextColor);// Text color
							tb2.setPressed(false);
							break;
						}
					}
				}
				if(top!=-1)((ScrollView) activity.findViewById(R.id.hr_sv)).smoothScrollTo(0, top);
			}
		}, 300);// scroll delay
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				((LinearLayout) activity.findViewById(R.id.hr_ll)).invalidate();
				int top = -1;// selected top
				for (int i = 0; i < ((LinearLayout) activity.findViewById(R.id.mins_ll)).getChildCount(); i++) {
					if (((LinearLayout) activity.findViewById(R.id.mins_ll)).getChildAt(i) instanceof TimeSlotButton) {
						TimeSlotButton tb2 = (TimeSlotButton) ((LinearLayout) activity.findViewById(R.id.mins_ll)).getChildAt(i);
						// A starting minute off the step grid, e.g. 7 with step 5, matches
						// nothing, so the minute column is neither highlighted nor scrolled.
						if (tb2.getValue() == TimePickerDlgAct.this.selectedMinute) {
							top = tb2.getTop() - (int) (1.5f * tb2.getHeight());
							tb2.setBackgroundResource(ThemeUtil.resolveDrawable(activity, R.attr.timepickerItemOnBackground));
							tb2.setTypeface(null, Typeface.NORMAL);
							tb2.setTextColor(onTextColor);// Text color
							break;
						}
					}
				}
				if (top != -1)
					((ScrollView) activity.findViewById(R.id.mins_sv)).smoothScrollTo(0, top);
			}
		}, 300);// scroll delay
	}
	// *************************************************************** //
	@Override
	protected void onStart() {
		super.onStart();
		// The header shows the starting time before the columns exist. buildPickers rebuilds them
		// on every start and drops any highlight, which onResume then restores from the current
		// selection.
		updateSelection(selectedHour, 0);
		buildPickers("Sat","from_to_text");
	}
	// *************************************************************** //
}//TimePickerDlgAct
