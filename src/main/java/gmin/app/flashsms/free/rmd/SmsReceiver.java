/*
 * Posts an alert for an incoming SMS when the app is running and the alert setting for the
 * sender's group has its SMS bit set.
 */
package gmin.app.flashsms.free.rmd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import app.backup.ConfigDatabase;
import app.backup.DatabaseHelper;
import app.backup.IncomingCallListener;
import app.backup.SelectedPhoneStore;

import gmin.app.flashsms.free.R;

/**
 * Odbiornik SMS: alarm dla nadawcy, gdy ustawienie alarmu jego grupy ma bit SMS (2)
 */
public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) return;
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages == null || messages.length == 0 || messages[0] == null) return;
		// Only the first part's sender is read; every part of one message shares the sender.
		String sender = messages[0].getOriginatingAddress();
		// A missing sender becomes "", which is then checked against the selected numbers like any
		// other.
		if (sender == null) sender = "";

		if (!"1".equals(ConfigDatabase.getConfigValue(context, context.getString(R.string.appCfg_runState)))) return;

		DatabaseHelper dbHelper = new DatabaseHelper(context);
		// Numbers in SelectedPhoneStore use the selected-number settings, all others use the other
		// settings.
		boolean selected = SelectedPhoneStore.containsNumber(context, dbHelper, sender);
		dbHelper.close();
		String alertOn = ConfigDatabase.getConfigValue(context, context.getString(
				selected ? R.string.appCfg_alertOn4SelectedTns : R.string.appCfg_alertOn4OtherTns));
		String alertType = ConfigDatabase.getConfigValue(context, context.getString(
				selected ? R.string.appCfg_alertType4SelectedTns : R.string.appCfg_alertType4OtherTns));
		if (alertOn == null || alertType == null) return;
		// Bit test, e.g. alertOn 3 (binary 11) passes, while 1 (binary 01) returns without an
		// alert.
		if ((Integer.parseInt(alertOn) & 2) == 0) return;

		IncomingCallListener.postCallNotification(context, Integer.parseInt(alertType), context.getString(R.string.text_SMS));
	}
}
