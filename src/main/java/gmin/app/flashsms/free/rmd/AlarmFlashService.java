/*
 * Flashes the camera torch once per alert period on a background thread while the shared
 * preference "alen" stays true, mirroring the audio service's loop. ReminderService sets the flag
 * and starts this service, and ReminderReceiver clears it, releases the static wake lock and stops
 * the service.
 */
package gmin.app.flashsms.free.rmd;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Process;

import common.AppConfig;
import app.backup.ConfigDatabase;

import gmin.app.flashsms.free.R;

/**
 * Serwis migajacy latarka przy alarmie
 */
public class AlarmFlashService extends Service {
	/**
	 * Static so other classes can acquire and release it through the static helpers.
	 */
	private static PowerManager.WakeLock wakeLock;
	MediaPlayer mediaPlayer = null;
	private final IBinder binder = new FlashBinder () ;
	Thread flashThread ;

	@Override
	public void onCreate() {
		
		super.onCreate();
	}

	
	//=============================================================================
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Repeated start requests while the loop is alive do not start a second flashing thread.
		if ( flashThread != null && flashThread.isAlive() ) {
			return super.onStartCommand(intent, flags, startId);
		}

		flashThread = new Thread(new Runnable() {
		public void run() {

			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO) ;
			acquireWakeLock(getApplicationContext()) ;
			
	        long alertPeriodMs =  Long.parseLong(ConfigDatabase.getConfigValue(getApplicationContext(), getApplicationContext().getString(R.string.appCfg_alertPeriodMs))) ;
	       
	        
	        SharedPreferences pref = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
	        boolean  run = pref.getBoolean("alen",false);
	        
	        // The loop runs only if "alen" was true when the thread began; otherwise the lock is
	        // released at once.
	        while (run ) {

	  	    	flashTorch() ;
	  	    	
	  	    	long timeStart = System.currentTimeMillis() ;
	  	    	
	  	    	// Sleeps one full period, then rereads "alen", so stopping can take up to one
	  	    	// period to show.
	  	    	while (run && System.currentTimeMillis() < timeStart + alertPeriodMs) {
	  	    		try {
	  	    			Thread.sleep(alertPeriodMs);
	  	    		} catch (Exception e) {}

	  	    		run = pref.getBoolean("alen",false);
	  	    	}
	    	}

	        releaseWakeLock(getApplicationContext()) ;
		}
		});

		flashThread.start();
		return super.onStartCommand(intent, flags, startId);
	}
	
	 @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

	//-------------------------------------------------
	//+ MIGANIE TORCHEM
	//------------------------------------------------- 
	private void flashTorch () {
		// Devices without a camera flash return at once. Otherwise the torch turns on, a busy loop
		// spins for about 150 ms, and the torch turns off. Any exception is swallowed, for example
		// an empty camera list or a camera in use.
		long timeStart =System.currentTimeMillis() ;
		if (!getApplicationContext()
		        .getPackageManager()
		        .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
		            return;
		  }
	    	
		try {

		     CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
			 // Uses the first camera id; an empty list throws here and the catch skips this flash.
			 String cameraId = cameraManager.getCameraIdList()[0];
			 cameraManager.setTorchMode(cameraId, true);
			 while ( System.currentTimeMillis() - timeStart < 150) {;}
			 cameraManager.setTorchMode(cameraId, false);
	    	    
	    } catch (Exception e) 
	    { 
	    }
	}
	   
	//-------------------------------------------------
	//+ ZWOLNIJ WAKELOCK
	//-------------------------------------------------
	public static void releaseWakeLock(Context ctx) {
		if (wakeLock != null && wakeLock.isHeld()) {
			new AppConfig().releaseWakeLock(ctx, wakeLock) ;
			wakeLock = null ;
		}
	}
	   
	//-------------------------------------------------
	//+ ACQ WAKELOCK
	//-------------------------------------------------
	public static String getWakeLockTag() {
		// Fixed tag handed to AppConfig; it differs from the audio service's tag.
		return "flsms:lt:" + "ALF" + "743" + "k93" +"aU" ;
	   } 
   
	public static void acquireWakeLock(Context ctx) {
		// No new lock is created while one is already held.
		if (wakeLock == null || !wakeLock.isHeld())
			wakeLock = new AppConfig().acquireWakeLock(ctx, getWakeLockTag()) ;
	}
		
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
		//-------------------------------------------------
		public class FlashBinder extends Binder {
	  
		}

		@Override
		public void onDestroy() {

			// Releases the lock if still held when the service is stopped.
			if (wakeLock !=null && wakeLock.isHeld()) {
				new AppConfig().releaseWakeLock(getApplicationContext(), wakeLock) ;
				wakeLock = null ;
		    }    
			super.onDestroy();
		}
		
}
