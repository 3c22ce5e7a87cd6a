/*
 * Plays the reminder alert repeatedly on a background thread for as long as the shared preference
 * "alen" stays true. The loop rereads the flag after each alert period. ReminderService sets
 * "alen" and starts this service, and ReminderReceiver clears it and stops the service. Each
 * cycle, playAlert follows the ringer mode: nothing in silent, a short vibration in vibrate, and
 * in normal mode the configured tone at the configured music-stream volume, with the old volume
 * restored afterwards. The wake lock is static, so the other classes can acquire or release it
 * through the static helpers.
 */
package gmin.app.flashsms.free.rmd;

import common.AppConfig;
import app.backup.ConfigDatabase;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Process;
import android.os.Vibrator;

import gmin.app.flashsms.free.R;

/**
 * Serwis odtwarzajacy dzwiek alarmu
*/
public class AlarmAudioService extends Service {
	/**
	 * Static so ReminderService and ReminderReceiver can manage it through the static helpers
	 * without a service instance.
	 */
	private static PowerManager.WakeLock wakeLock;
	MediaPlayer mediaPlayer = null;
	private final IBinder binder = new AlarmBinder () ;
	/**
	 * -1 means no volume was captured; playAlert sets it before changing the volume, and the
	 * completion listener or the catch block reads it back.
	 */
	static int previousVolume =-1 ;
	Thread playThread ;
	
	@Override
	public void onCreate() {
		
		super.onCreate();
	}

	
	//=============================================================================
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start request while the loop is still running is ignored, so at most one play loop
		// runs per service instance.
		if (playThread != null && playThread.isAlive()) {
			return super.onStartCommand(intent, flags, startId);
		}
		playThread = new Thread(new Runnable() {
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO) ;
				// Keeps the CPU awake through the sleeps between alerts.
				acquireWakeLock(getApplicationContext()) ;
				
		        long alertPeriodMs =  Long.parseLong(ConfigDatabase.getConfigValue(getApplicationContext(), getApplicationContext().getString(R.string.appCfg_alertPeriodMs))) ;
		        SharedPreferences pref = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
		        // If "alen" is already false here, the loop body never runs and the thread just
		        // releases the lock and ends.
		        boolean  run = pref.getBoolean("alen",false);
		        
		        while (run ) {
		  	    	playAlert() ;
		  	    	long timeStart = System.currentTimeMillis() ;
		  	    	// Each pass sleeps a full period and then rereads "alen". With a 5000 ms
		  	    	// period, one alert plays, five seconds pass, and then the flag is checked, so
		  	    	// a stop can take up to one period to take effect.
		  	    	while (run && System.currentTimeMillis() < timeStart + alertPeriodMs) {
		  	    		try {
		  	    			Thread.sleep(alertPeriodMs);
		  	    		} catch (Exception e) {}

		  	    		run = pref.getBoolean("alen",false);
		  	    	}
		    	}
		        
		        // The lock may already have been released by ReminderReceiver; releaseWakeLock
		        // checks isHeld first.
		        releaseWakeLock(getApplicationContext()) ;
			}
		});
		
		
		playThread.start() ;
		return super.onStartCommand(intent, flags, startId);
	}
	
	 @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }
	//-------------------------------------------------
	//+ URUCHOM ALERT
	//------------------------------------------------- 
	private void playAlert () {
	    // Silent mode gives no alert at all; vibrate mode buzzes for 350 ms when the device has a
	    // vibrator, with errors ignored.
	    switch( ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getRingerMode() ){
	    	case AudioManager.RINGER_MODE_SILENT:
	    		   return ;
	    	case AudioManager.RINGER_MODE_VIBRATE:
	    		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	    		if (v == null) return;
	    		if (!v.hasVibrator()) 
	    			return ;
	    		else {
	    			try {
	    				v.vibrate(350);       
	    			} catch (Exception e) 
	    			{
	    			}
	    		}    		  
	    		return ;
	    	case AudioManager.RINGER_MODE_NORMAL:
	    		// Only normal ringer mode reaches tone playback below.
	    		break ;
	    }
  		//---------
	    if (mediaPlayer == null) {  
	    	mediaPlayer = new MediaPlayer() ;
	    }

		ContentValues cv = ConfigDatabase.readAllConfig(getApplicationContext()) ;
		
		String rmdToneUriStr = cv.getAsString(getApplicationContext().getString(R.string.appCfg_rmdToneUriStr)) ;
		// A missing or blank tone setting means no sound, and the stream volume is left untouched.
		if (rmdToneUriStr == null || rmdToneUriStr.trim().length() == 0 ) {
			return ;
		}
		 int rmdVolume = cv.getAsInteger(getApplicationContext().getString(R.string.appCfg_rmdVolume));
		 Uri uri= Uri.parse(rmdToneUriStr) ;

		 // Reset first so a failure before the volume is read does not restore a value from an
		 // earlier alert.
		 previousVolume =-1 ;
		 
		 try { 
			// ustaw lobysosc
		 	AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		 	previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		 	// Saves the current music volume, then applies the configured one; the flag suppresses
		 	// the sound or vibration that a volume change can trigger.
		 	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,rmdVolume,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		   
		 	mediaPlayer.setDataSource(getApplicationContext(), uri);
		 	
		 	// When the tone ends, the saved volume is restored and the player is released and
		 	// cleared.
		 	mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer arg0) {
					  if (previousVolume != -1) {
						  AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
						  audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,previousVolume,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE); 
					  }
					  mediaPlayer.reset();
					  mediaPlayer.release();
					  mediaPlayer = null;
				}
			}) ;
		 	
		 	mediaPlayer.prepare();
		 	mediaPlayer.start();
		 }
	       catch (Exception e) 
	       { 
	    	   // Restores the volume only if it had been captured before the failure.
	    	   if (previousVolume != -1) {
		    		  AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		    		  audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,previousVolume,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	    	   }
	    	   // A player that failed is released, so the next alert starts with a fresh one.
	    	   mediaPlayer.release();
	    	   mediaPlayer = null;
	       }
		 //---------
	}
	
	//-------------------------------------------------
		//+ ZWOLNIJ WAKELOCK
	//-------------------------------------------------
		public static void releaseWakeLock(Context ctx) {
			// Clearing the field after release lets the next acquireWakeLock create a fresh lock.
			if (wakeLock != null && wakeLock.isHeld()) {
				new AppConfig().releaseWakeLock(ctx, wakeLock) ;
				wakeLock = null ;
			}
		}
	//-------------------------------------------------
	//+ ACQ WAKELOCK
	//-------------------------------------------------
	 public static String getWakeLockTag() {
		   // Fixed tag handed to AppConfig when the lock is created; it differs from the flash
		   // service's tag.
		   return "flsms:lt:" + "ALS" + "643" + "k93" +"aU" ;
	   } 
	    
		public static void acquireWakeLock(Context ctx) {
			// Creates a lock only when none is held, so calls from both ReminderService and the
			// play thread do not stack locks.
			if (wakeLock == null || !wakeLock.isHeld())
				wakeLock = new AppConfig().acquireWakeLock(ctx, getWakeLockTag()) ;
			
		}
		
		@Override
	    public boolean onUnbind(Intent intent) {
	        return super.onUnbind(intent);
	    }
		//-------------------------------------------------
		public class AlarmBinder extends Binder {
	  
		}

		@Override
		public void onDestroy() {
			// Covers a stop that comes while the lock is still held; ReminderReceiver clears
			// "alen" before stopping, so the loop also ends.
			if (wakeLock !=null && wakeLock.isHeld()) {
				new AppConfig().releaseWakeLock(getApplicationContext(), wakeLock) ;
				wakeLock = null ;
		    }    
			super.onDestroy();
		}
		
}
