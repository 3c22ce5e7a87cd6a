/*
 * Handles reminder intents on an IntentService worker thread. Every intent with an action first
 * creates a silent notification channel and enters the foreground. For "AT", nothing happens when
 * the run-state setting is 0. Otherwise the intent's mode bits are ORed into static alarmFlags.
 * Bit 1 starts the flash service if the device has a flash, and bit 2 starts the audio service,
 * each after setting "alen" to true. The bits build up across intents until ReminderReceiver calls
 * resetState.
 */
package gmin.app.flashsms.free.rmd;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import common.AppConfig;
import app.backup.ConfigDatabase;

import gmin.app.flashsms.free.R;

public class ReminderService extends IntentService {
	Context context  ;
	private static boolean alarmRinging =false ;
	/**
	 * Accumulates across "AT" intents; e.g. mdms 1 then mdms 2 gives 3, so the second intent
	 * starts both services, and the flash service ignores the repeat start while its loop runs.
	 */
	private static int  alarmFlags ;
	private static PowerManager.WakeLock wakeLock;
	private IntentFilter  intentFilter = new IntentFilter();
	
    	public ReminderService() {
		// The string names the IntentService worker thread.
		super("XTRH");
		intentFilter.addAction("ST");
        intentFilter.addAction("RM");

	}

  	/**
  	 * Called by ReminderReceiver on "BE", so the next alarm starts only with its own modes.
  	 */
  	public static void resetState () {
		alarmRinging = false ; alarmFlags = 0 ;
	}
  	
	@Override
	public void onCreate() {
	    super.onCreate();
	     context = getApplicationContext();
	}

    @Override
    public void onDestroy() {
        if (wakeLock !=null && wakeLock.isHeld()) {
        	new AppConfig().releaseWakeLock(getApplicationContext(), wakeLock) ;
        	wakeLock = null ;
        }
 
        super.onDestroy();
    }
  	
	@Override
	protected void onHandleIntent(Intent intent)  {

		        String action = intent.getAction();
		        // A missing action is ignored before any notification is posted.
		        if (action == null) return ;
				String appName = context.getString(R.string.app_name) ;
		
				// The channel id equals the app name, and the same id is passed to the builder
				// below; re-creating an existing channel just updates it.
				NotificationChannel channel = new NotificationChannel(appName,
						appName + "-" + context.getString(R.string.text_Remind).replace(":",""),
						NotificationManager.IMPORTANCE_HIGH);
		
		    	channel.setShowBadge(false) ;
		    	// pomijamy dzwiek na komunikacie - dzwiek odtwarza osobny serwis audio
		    	channel.setSound(null, new AudioAttributes.Builder()
		    			.setUsage(AudioAttributes.USAGE_NOTIFICATION)
		    			.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
		    			.build());
		    	
				NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
				notificationManager.createNotificationChannel(channel); 
		
		   	 	NotificationCompat.Builder builder = new NotificationCompat.Builder(context, appName)
			                .setContentTitle(appName) 
			                .setSmallIcon(R.drawable.ic_stbar_autosms_empty)
			                .setSound(null, AudioManager.STREAM_NOTIFICATION);
		   	 	
		   	 	builder.setContentText(appName + "-" + context.getString(R.string.text_Remind).replace(":","")) ;
		   	 	
		   	 	// Runs for every non-null action, before the "AT" check.
		   	 	startForeground(1,builder.build());
				//----------------------

		    	if (action.equals("AT")) 
		    	{
	        		SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	    	        SharedPreferences.Editor editor = pref.edit();

					// aktywien?
					try {
						// A value of 0 stops here. A missing or non-numeric value throws, is
						// caught, and the alarm goes ahead.
						if (Integer.parseInt(ConfigDatabase.getConfigValue(context,context.getResources().getString(R.string.appCfg_runState)))
								== 0 ) return ;
					}catch(Exception e) {
					}

					// dolacz tryby alarmu z intentu
	        		alarmFlags = alarmFlags | ( intent.getIntExtra("mdms", 0) & 0xFF);

	        		// Only the low 8 bits of "mdms" count; e.g. 0x103 becomes 0x03 and sets both
	        		// the flash and audio bits.
	        		if ((alarmFlags & 1 ) != 0 ) {
						PackageManager packageManager = context.getPackageManager();
						boolean hasFlashLight = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
						if (hasFlashLight){
							// "alen" must be true before the service starts, or its loop exits at
							// once.
							editor.putBoolean("alen", true);
							editor.commit();

							// Taking the lock here covers the gap before the service thread runs;
							// the helper skips this if a lock is already held.
							AlarmFlashService.acquireWakeLock(getApplicationContext());
							Intent svI = new Intent(context, AlarmFlashService.class);
							context.startService(svI);
						}
					}

	        		if ((alarmFlags & 2 ) != 0) {
						editor.putBoolean("alen", true);
						editor.commit();
						AlarmAudioService.acquireWakeLock(getApplicationContext());
						Intent svI = new Intent(context, AlarmAudioService.class);
						context.startService(svI);
					}
		    	}
	}
	    //------------------------------------------------------

}
