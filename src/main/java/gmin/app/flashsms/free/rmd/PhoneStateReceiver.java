package gmin.app.flashsms.free.rmd;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import app.backup.IncomingCallListener;

/**
 * Odbiornik zmian stanu telefonu: kazda transmisja trafia do nowego IncomingCallListener
 */
public class PhoneStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored.
		if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) return;
		// With READ_CALL_LOG granted the system sends each state twice, once with the number:
		// only that one is handled, so a call is not counted twice.
		if (!intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)
				&& context.checkSelfPermission(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) return;

		String extraState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		int state;
		// A missing or unknown state drops the broadcast.
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(extraState)) {
			state = TelephonyManager.CALL_STATE_RINGING;
		} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(extraState)) {
			state = TelephonyManager.CALL_STATE_OFFHOOK;
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(extraState)) {
			state = TelephonyManager.CALL_STATE_IDLE;
		} else {
			return;
		}
		// The number is null when the intent has no number extra, which happens only while
		// READ_CALL_LOG is not granted.
		new IncomingCallListener(context, 0, getClass().getSimpleName())
				.onCallStateChanged(state, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
	}
}
