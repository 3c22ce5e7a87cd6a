/*
 * Shows the reminder alert window. The OK button, the start-app button and the Back key all
 * dismiss the alarm by broadcasting "BE" to ReminderReceiver and then finish the activity. A
 * partial wake lock is taken in onCreate and released in onDestroy.
 */
package gmin.app.flashsms.free.rmd;

import app.backup.ThemeUtil;
import app.backup.DatabaseHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import gmin.app.flashsms.free.R;

/**
 * Okno komunikatu o Alarmie
 */
public class ReminderAlertAct extends Activity {
	private Activity activity = this ;
	DatabaseHelper dbHelper = null;
	/**
	 * Static and replaced on each onCreate; onDestroy releases whichever lock is current.
	 */
	private static PowerManager.WakeLock wakeLock;

	Handler handler = new Handler() ;
	
     @Override
	 protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

		// Theme and title feature are set before setContentView, as Android requires for window
		// features.
		ThemeUtil.applyAlertTheme (activity) ;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//------------------
		this.setContentView(R.layout.rmd_alert);

		// Touches outside this window go to the windows behind it instead of being blocked.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		// 	
		dbHelper = new DatabaseHelper(getApplicationContext());
		
		    // Dismiss
		    final View OKButton = findViewById(R.id.ok_btn);
		    OKButton.setOnClickListener(new Button.OnClickListener() {
		    	public void onClick(View v) {
		    		 dismissAlarm() ;
			    	finish();
		    	}
		    });
		    // Dismiss
		    final Button startAppBtn = findViewById(R.id.start_app_btn);
		    // Does the same as OK: dismisses the alarm and closes the window.
		    startAppBtn.setOnClickListener(new Button.OnClickListener() {
		    	public void onClick(View v) {
		    		 dismissAlarm() ;
			    	finish();
		    	}
		    });

		    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	   	// Acquired without a timeout, so it stays held until onDestroy; acquire errors are
	   	// ignored.
	   	wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FSPAD43k93aU" + ":flsm");
	   	if (wakeLock !=null) {
            try {
                wakeLock.acquire();
            } catch (Exception e) {
            }
        }

	}
	     
	     
	 //-------------------------------------------
    //+ zakoncz budzenie
    //-----------------------------------------
      private void dismissAlarm () {
		  // Stops the alarm as the notification's delete intent does: ReminderReceiver clears
		  // "alen", stops both alarm services and ReminderService's collected mode bits.
		  sendBroadcast(new Intent(activity, ReminderReceiver.class).setAction("BE")) ;
      }
        
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	  
    @Override
    protected void onResume() { 
    	super.onResume() ;
    } 
	  
    @Override 
    protected void onPause() { 
    	super.onPause() ;
    } 
	  
    @Override 
    protected void onDestroy () { 
      if (dbHelper!= null) dbHelper.close(); 
        // release throws if the lock is no longer held; that exception is swallowed.
        if (wakeLock !=null) {
            try {
                wakeLock.release();
            } catch (Exception e) {
            }
        }
    	super.onDestroy() ;
    } 
	
    @Override
    public boolean onKeyDown ( int keyCode, KeyEvent event )
    {
         // Back also stops the alarm instead of only closing the window; returning true consumes
         // the key.
         if ( keyCode == KeyEvent.KEYCODE_BACK )
         {
    		 dismissAlarm () ;
	    	finish();
    	
             return true ;
         }

         return super.onKeyDown ( keyCode, event ) ;
    }

}
