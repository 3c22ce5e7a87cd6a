/*
 * Handles the "BE" stop action. It clears "alen", which ends both alarm loops at their next check.
 * It then releases each service's static wake lock, stops both services and resets
 * ReminderService's accumulated mode bits. A null action or any other action does nothing.
 */
package gmin.app.flashsms.free.rmd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Obsługa intentu zatrzymania alarmu
 */
public class ReminderReceiver extends BroadcastReceiver  {

	@Override
	public void onReceive(Context context, Intent intent) {

		SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		if ( intent.getAction() == null) {
			return ;
		}

		if (intent.getAction().equals("BE") ) {
			editor.putBoolean("alen",false) ;
			// commit writes synchronously, so "alen" is saved before the services are stopped.
			editor.commit();

			AlarmAudioService.releaseWakeLock(context) ;
			context.stopService(new Intent(context, AlarmAudioService.class ));

			AlarmFlashService.releaseWakeLock(context) ;
			context.stopService(new Intent(context, AlarmFlashService.class ));

			ReminderService.resetState() ;

		}
	}

}
