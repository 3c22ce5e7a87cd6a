/*
 * Shows the stored excluded-number list and lets the user add or remove entries. The add button
 * opens a three-choice popup, and addDialogCallback handles the choice. Two choices launch a
 * picker activity. The third opens a number dialog whose result goes to saveCallback, which stores
 * a manual entry and redraws the list. Tapping a row records its id in selectedRowId and opens a
 * confirmation whose callback deletes that id. refreshRows rebuilds every row from
 * ExcludedNumberStore, and onStart calls it each time the activity becomes visible.
 */
package gmin.app.flashsms.free;

import app.backup.ThemeUtil;
import app.backup.ConfirmDialog;
import app.backup.ExcludedNumberStore;
import app.backup.DatabaseHelper;
import app.backup.ScreenUtil;
import app.backup.NumberDescrDialog;
import app.backup.FooterMenuAnimator;
import app.backup.ContactLoader;
import app.backup.PopupActions;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lista numerow (biala lista)
 */
public class WhiteListAct extends Activity {
	/**
	 * Alias for this, so anonymous callbacks and listeners can pass the Activity without
	 * qualifying it.
	 */
	Activity activity = this ;
	private static Dialog dialog = null;
	/**
	 * Opened in onCreate, shared by refreshRows and deleteCallback, closed in onDestroy.
	 */
	private DatabaseHelper dbHelper = null;
	private FooterMenuAnimator listHelper;
	/**
	 * The `_id` of the row the user last tapped; written by the row click listener and read by
	 * deleteCallback once the confirmation returns.
	 */
	long  selectedRowId ;

	/**
	 * These sizes are filled in onStart from screen and dimension values; -1 means onStart has not
	 * run yet.
	 */
	int itemWidth = -1;
	int itemHeight = -1;
	int itemMarginBottom = -1;
	LinearLayout.LayoutParams itemLayoutParams = null;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

	}
	//=============================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Theme and window feature are both set before setContentView; Android requires
		// requestWindowFeature to run before content is added.
		ThemeUtil.applyTheme (activity) ;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.white_list_act);
		dbHelper = new DatabaseHelper(getApplicationContext());
		listHelper = new FooterMenuAnimator();
		listHelper.setup(activity);
		
	    // OK ZAMYKANEI OKNA
	    final View okBtn = findViewById(R.id.ok_btn);
	    okBtn.setOnClickListener(new Button.OnClickListener() {
	    		public void onClick(View v) {
	    			// Reports RESULT_OK to whichever activity started this screen.
	    			setResult(Activity.RESULT_OK);
			    	finish();
	    		}
	    	});
		
	    // DODANIE NUMERU
	    final View addBtn = findViewById(R.id.add_btn);
		addBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
		    	// The popup shows the three listed button ids, and addDialogCallback switches on
		    	// msg.arg1 against these same ids.
		    	PopupActions.showPopup (activity,addDialogCallback,R.layout.add_whitelist_item_dlg,new int [ ] {R.id.fromcalllog_btn,R.id.fromcontacts_btn,R.id.enternumber_btn},"?",v) ;
			}
		}) ;
		//-----------------------------------------------
		
		
	}
	//======================================================================================================
	//======================================================================================================
	//======================================================================================================
	// DODANIE NUMERU
	//--------------------------------------------------------------
	Handler.Callback addDialogCallback = new Handler.Callback() {

		// Two choices build an Intent for a picker activity with extra "m" set to 1 or 2. Manual
		// entry opens NumberDescrDialog with saveCallback and returns early. Unknown ids also
		// return early, so intent is never null when startActivityForResult runs.
		@Override
		public boolean handleMessage(Message msg) {
			Intent intent =null ;


			switch (msg.arg1) {
			case R.id.fromcalllog_btn :
				intent = new Intent( activity, CallLogAct.class); 
				intent.putExtra("m", 1) ;					
				break;
			case R.id.fromcontacts_btn :
				intent = new Intent( activity, PhoneContactsListAct.class); 
				intent.putExtra("m",2) ;
				break;
			case R.id.enternumber_btn :
				NumberDescrDialog.showNumberDialog(activity,saveCallback,"", 11, findViewById(R.id.ft_menu)) ;
				return true;
			default:
				return true ;
			}
			// Reached only from the two picker cases; 1120 is the request code, which
			// onActivityResult does not inspect.
			startActivityForResult(intent,1120);

			return true ;

		}
	};
	//--------------------------------------------------------------------------------------------------------
	// ZAPIS NUMERU WPISANEGO W OKNIE
	//-----------------------------------------------------------------------------
		final Handler.Callback saveCallback = new Handler.Callback() {
		// Messages from any button but OK return false, leaving them unhandled. A null payload, or
		// one lacking either "t" or "d", is accepted but ignored.
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.arg1 != R.id.ok_btn)  return false;
			if (msg.obj == null )  return true  ;

			if (!((ContentValues)msg.obj).containsKey("t")) return true ; 
			if (!((ContentValues)msg.obj).containsKey("d")) return true ; 
			
			ContentValues item = new ContentValues();
			// phonebookID -1 marks a hand-typed entry; refreshRows then shows the stored name and
			// number instead of looking up a contact.
			item.put(getString(R.string.tc_phonebookID), -1);
			item.put(getString(R.string.tc_cn_number),((ContentValues) msg.obj ).getAsString ("t"));
			item.put(getString(R.string.tc_cn_name),((ContentValues) msg.obj ).getAsString ("d"));
					    
			// sprawdz czy nie ma
			boolean found =ExcludedNumberStore.exists(activity,item);
			
			// Duplicates are dropped silently; only a new entry is written and redrawn.
			if (!found) {
				// Local helper shadows the field; it is opened and closed just for this insert.
				DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
				ExcludedNumberStore.insert(item, activity, dbHelper);
				dbHelper.close();
				refreshRows() ;
			}
			return true;

		}
	};

	// KASOWANEI Z WHITE LIST
	final Handler.Callback deleteCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Deletes whatever selectedRowId held when OK was pressed, then redraws so the removed
			// row disappears.
			if (msg.arg1 != R.id.ok_btn)  return false;
			ExcludedNumberStore.delete(selectedRowId,activity,dbHelper);
			refreshRows() ;
			return true;
		}
	};
	//---------------------------------------------------------------
	// ROW CLASS
	class ContactRow implements Comparable <ContactRow>
	{
		ContactRow (String label,long rowId) {
			this.label = label ;
			this.rowId = rowId ;
		}

		private String label ;
		private long rowId ; 

		/**
		 * Compares lower-cased labels so sorting ignores case, e.g. "alice" sorts before "Bob",
		 * whereas a plain compareTo would put "Bob" first because 'B' (66) is below 'a' (97).
		 */
		public int compareTo(ContactRow other) {
			return getLabel().toLowerCase().compareTo(other.getLabel().toLowerCase());
		}
		public String getLabel() {
			return label;
		}

		public long getRowId() {
			return rowId;
		}

	}

	//---------------------------------------------------------------
	// ODSWIEZ TABELE
	private void refreshRows () {
		// Reads all entries, turns each into a label plus `_id`, sorts by label, then empties
		// rows_ll and adds one clickable row view per entry.
		String label  ;
		long rowId ;
		ArrayList <ContactRow >rows = new ArrayList <WhiteListAct.ContactRow>()  ;
		String s  ;

		ArrayList <ContentValues> whitelist = ExcludedNumberStore.getAll(activity,dbHelper);
		for (ContentValues  item : whitelist) {
	    	// The database `_id` is kept per row so a later click can delete exactly this entry.
	    	rowId =item.getAsLong("_id") ;

		      /* czy ma phonebookID */
    			if (item.getAsInteger(getString(R.string.tc_phonebookID)) != -1 )
    				s = ContactLoader.findDisplayName(activity,item.getAsInteger(getString(R.string.tc_phonebookID)), ContactsContract.RawContacts.CONTACT_ID); 
    			else 
    				if (item.getAsString(getString(R.string.tc_cn_name)) != null && !item.getAsString(getString(R.string.tc_cn_name)).isEmpty())
		    		s =item.getAsString(getString(R.string.tc_cn_name)) + " / " + item.getAsString(getString(R.string.tc_cn_number));
		    	else
		    		s =item.getAsString(getString(R.string.tc_cn_number));
		    	
		    	// A contact-linked entry (phonebookID not -1) takes its display name from
		    	// ContactLoader. Otherwise a non-empty name gives "name / number", e.g. "Anna /
		    	// 600123", and a missing or empty name leaves just the number.
		    	label = s ;
		    	rows.add(new ContactRow(label, rowId ));

		}

		Collections.sort(rows);
		ViewGroup.MarginLayoutParams rParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    // Each row spans the full width, with one formInputLabel_paddingV of margin above and
	    // below.
	    rParams.setMargins(0, 1 * activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV), 0, 1 * activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV));

	    LinearLayout.LayoutParams iParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
	    // The icon gets twice dialog_btn_padding on each side and is centred vertically.
	    iParams.setMargins(getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding) * 2, 0, getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding) * 2, 0);
	    iParams.gravity = Gravity.CENTER_VERTICAL ;
	    
	    LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    tParams.setMargins(1, 0, 1, 0);
	    tParams.gravity = Gravity.CENTER_VERTICAL ;
	    //-------------------------------------------
	    LinearLayout rl = findViewById(R.id.rows_ll);
	    
	    // ODSWIEZ TABELE
	    rl.removeAllViews () ;
		// rows_ll was emptied just before this loop, so each refresh replaces the list instead of
		// appending duplicates.
		for (ContactRow contactRow : rows) {
			
	    	// Final copies are captured per iteration, so each row's listener keeps its own id and
	    	// label.
	    	final long clickRowId =contactRow.getRowId() ;
	    	final String clickLabel =contactRow.getLabel() ;
	    	
			LinearLayout  row = new LinearLayout(this.activity) ;
	    	row .setOrientation(LinearLayout.HORIZONTAL);
	    	row.setBackgroundResource(R.drawable.list_item_selector) ;
	    	row.setPadding(0,0,0,0) ;
			   // ICONA
	    	ImageView icon = new ImageView(this.activity) ;
	    	icon.setImageResource(ThemeUtil.resolveDrawable (activity,R.attr.ic_white_list)) ;
			icon.setPadding(0,
	        		3 * activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV) ,
	        		0, 
	        		3 * activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingH) );
	    	// TEXT
			TextView  lblName = new TextView(this.activity);
			ThemeUtil.applyTextStyle(activity,lblName, R.style.dataForm_labelStyle);
			lblName.setTextColor(ThemeUtil.resolveColor(activity,R.attr.textWhiteColor));
			// A minimum width of five ems and a single line keep short labels from collapsing and
			// long ones from wrapping.
			lblName.setMinEms(5);
	    	lblName.setSingleLine() ;
		    	
		    lblName.setGravity(Gravity.LEFT); 
		    lblName.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingH) ,
			      		  2 * activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV) ,
			      		  activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingH) ,
			      		  2 * activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV) ); 
		    
		    lblName.setText(contactRow.getLabel()) ;

		    row.addView(icon,iParams) ;
	        row.addView(lblName,tParams) ;
	        ((LinearLayout)findViewById(R.id.rows_ll)).addView(row,rParams); 
			
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
		        	// The id is stored before the dialog opens, because deleteCallback receives no
		        	// row information of its own.
		        	selectedRowId = clickRowId ;
		    	    ConfirmDialog.show(view,activity.getString(R.string.text_WhiteListNumbersC) + "   " + clickLabel, deleteCallback,false);	    	    

				}
			});
		
		}
	}
	//---------------------------------------------------------------

	 @Override 
	 protected void onPause() { 
		 super.onPause() ;
	} 
	
	 @Override 
	 protected void onResume() { 
		 super.onResume() ;
	} 
	
	
	 @Override 
	 protected void onStart () { 
	 	super.onStart() ;
	 	
		
		// LAYOUT ITEMA DO PRZEWIJANIA
	 	itemWidth =(int) ( ScreenUtil. getScreenSize (activity)[0] * 0.65) ;
	 	itemHeight = getResources().getDimensionPixelSize(R.dimen.dailyPeriods_graphicsTextSize_sp) * 2 ;
	 	itemMarginBottom = getResources().getDimensionPixelSize(R.dimen.dailyPeriods_dayLbl_marginBottom) ;
	 	itemLayoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight); 
	 	itemLayoutParams.setMargins(0, 10, 0, itemMarginBottom);
	 	
	 	//-----------------------------------
	 	refreshRows() ;
	 }
	 
	 @Override 
	 protected void onDestroy () { 
		 // Closes the helper opened in onCreate and dismisses the static dialog if it is still
		 // showing, so its window does not outlive the activity.
		 if (dbHelper!= null) dbHelper.close(); 
		 if (dialog != null && dialog.isShowing()) 
		    	dialog.dismiss();
		 
			 super.onDestroy() ;
	} 
}
