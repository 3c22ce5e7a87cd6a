/*
 * Watches phone call states to reject filtered incoming calls and to alert the user about missed
 * ones. On RINGING it records the caller and a clock time, then handleIncomingCall checks the
 * stored config and lists, silences the ringer and ends the call, through TelecomManager on API
 * 28+ or the hidden ITelephony interface below. On IDLE it puts back the ringer mode saved before
 * silencing. For a call that rang but never went off hook, notifyIfNeeded then decides from the
 * lists and alert settings whether postCallNotification alerts. Ringer mode, the ringing flag and
 * the ringing number are static, so they outlive a single listener instance.
 */
package app.backup;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.android.internal.telephony.ITelephony;

import gmin.app.flashsms.free.R;
import gmin.app.flashsms.free.rmd.ReminderService;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Locale;

public class IncomingCallListener extends PhoneStateListener {
    /**
     * Static, so each constructor call overwrites them for every instance; the listener created
     * last wins.
     */
    static private int sessionCode;
    static private String filterTag;

    /**
     * Set on OFFHOOK to mark an answered or outgoing call, so that IDLE does not treat it as
     * missed.
     */
    private boolean wasOffHook = false;
    /**
     * -1 means nothing is saved. handleIncomingCall stores the mode only while it is -1, so
     * several blocked rings before IDLE keep the first, pre-silence mode.
     */
    static private int savedRingerMode = -1; // to restore if set to silence

    // This listener responds to "incoming call" and "end call" events
    private Context context;
    /**
     * Caller data of the last ring this instance saw, read through the getters; these are empty
     * strings, never null.
     */
    private String lastNumber = "";
    private String lastName = "";
    private String lastTime = "";

    // Constructor that saves "context" for later use
    public IncomingCallListener(Context context, int sessionCode, String filterTag) {
        this.context = context;
        this.sessionCode = sessionCode;
        this.filterTag = filterTag;
    }

    /**
     * Shared by all instances: inCall is set on RINGING and cleared on OFFHOOK, and incomingNumber
     * keeps the ringing number for the IDLE check.
     */
    static private boolean inCall;
    static private String incomingNumber;

    /**
     * A call is blocked when either rule holds: the number is in CallRuleStore, or the day period
     * is active and the number is not excluded. Both rules apply only while the run state is
     * non-zero and the filter setting equals 1.
     */
    private void handleIncomingCall(final Context context, String callerPhone) {
        boolean blocked = false;

        if (Integer.parseInt(ConfigDatabase.getConfigValue(context, context.getResources().getString(R.string.appCfg_runState))) == 0) {
            return;
        }

        if (Integer.parseInt(ConfigDatabase.getConfigValue(context, context.getString(R.string.appCfg_callSmsFilterEnabled))) != 1) {
            return;
        }

        if (!blocked) {
            blocked = CallRuleStore.containsNumber(context, callerPhone);
        }
        // STEP 1 (request immediate silence)
        blocked = (DayPeriodStore.isActiveNow(context) && (!ExcludedNumberStore.containsNumber(context, callerPhone))) || blocked;
        if (!blocked) return;
        AudioManager audio = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (savedRingerMode == -1) {
            savedRingerMode = audio.getRingerMode();
        }
        // Silencing comes first, so the ringing stops even if ending the call fails below; a
        // SecurityException here is ignored.
        try {
            silenceRinger(context);
        } catch (SecurityException ex) {}
        //STEP 2 (end call)
        android.telephony.TelephonyManager telephonyManager = (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) return;

        // Obtain com.android.internal.telephony.ITelephony via reflection
        ITelephony itelephony = null;
        // Reflection is tried on every version, but its result is used only below API 28. Any
        // failure leaves itelephony null.
        try {
            Class c = Class.forName(telephonyManager.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            itelephony = (ITelephony) m.invoke(telephonyManager);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {  //API 28 (Pie)
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (telecomManager == null) return ;
            try {
                // endCall needs the ANSWER_PHONE_CALLS permission. Without it the
                // SecurityException is printed and the method ends with the call still up but
                // silenced.
                telecomManager.endCall(); // API 28 (Pie) and recent
                return ;
            } catch (SecurityException e) {
                e.printStackTrace();
            }

        } else {
            // Below API 28 this hidden interface is the only route used to end the call. Without
            // it the ringer stays silenced but the call goes on.
            if (itelephony == null) return;

            // Truly block the call...
            try {
                itelephony.silenceRinger();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                itelephony.endCall();
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Alerts about a missed call unless the filter would have blocked it. The three null checks
     * stop parseInt from seeing missing config keys. With the filter on, numbers in CallRuleStore
     * end here silently. So do numbers outside SelectedPhoneStore that ring during an active day
     * period and are not excluded.
     */
    private void notifyIfNeeded(final Context context, String callerPhone) {
        boolean blocked = false;
        boolean alertsEnabled = false;
        if (null == ConfigDatabase.getConfigValue(context, context.getResources().getString(R.string.appCfg_runState)) ) return;
        if (null == ConfigDatabase.getConfigValue(context, context.getResources().getString(R.string.appCfg_alertType4SelectedTns)) ) return;
        if (null == ConfigDatabase.getConfigValue(context, context.getResources().getString(R.string.appCfg_alertType4OtherTns)) ) return;

        if (Integer.parseInt(ConfigDatabase.getConfigValue(context, context.getResources().getString(R.string.appCfg_runState))) == 0) {
            return;
        }

        if (Integer.parseInt(ConfigDatabase.getConfigValue(context, context.getString(R.string.appCfg_callSmsFilterEnabled))) == 1) {
            blocked = CallRuleStore.containsNumber(context, callerPhone);
            if (blocked) return;
            blocked = (! SelectedPhoneStore.containsNumber(context, new DatabaseHelper(context), callerPhone));
            blocked = blocked && DayPeriodStore.isActiveNow(context);
            blocked = blocked && (!ExcludedNumberStore.containsNumber(context, callerPhone));
            if (blocked) return;
        }
        boolean selected = SelectedPhoneStore.containsNumber(context, new DatabaseHelper(context), callerPhone);
        if (selected) {
            // Only bit 0 of the stored value switches alerts, so "3" enables them and "2" does
            // not.
            alertsEnabled = (Integer.parseInt( ConfigDatabase.getConfigValue(context, context.getResources().getString(R.string.appCfg_alertOn4SelectedTns))
            ) & 1) != 0;
        } else {
            alertsEnabled = (Integer.parseInt( ConfigDatabase.getConfigValue(context, context.getResources().getString(R.string.appCfg_alertOn4OtherTns))
            ) & 1) != 0;
        }
        if (alertsEnabled) {
            String soundString;
            // The alert type stored for the caller's group, selected or other, becomes the mode
            // passed on to the alarm service.
            soundString = ConfigDatabase.getConfigValue(context, selected ? context.getResources().getString(R.string.appCfg_alertType4SelectedTns)
                     : context.getResources().getString(R.string.appCfg_alertType4OtherTns)
                    );
            postCallNotification(context, Integer.parseInt(soundString), context.getString(R.string.text_Call));
        }
    }

    /**
     * Changing to silent mode needs Do Not Disturb access on newer Android versions, so without
     * that grant the ringer is left as it is.
     */
    private void silenceRinger(final Context context) {
        NotificationManager n = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (n.isNotificationPolicyAccessGranted()) {
            AudioManager a = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            a.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
    }

    /**
     * Shows the notification with the fixed id 123, so a new alert replaces the previous one. It
     * then records a pending alert in the alen preference and starts ReminderService with action
     * AT and the alert mode in mdms.
     */
    public static void postCallNotification(Context context, int mode, String text) {
        AudioManager a = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        boolean inCall = (a.getMode() == AudioManager.MODE_IN_CALL);
        boolean inCommunication = (a.getMode() == AudioManager.MODE_IN_COMMUNICATION);
        // While the audio system is in a phone or VoIP call, nothing is shown or started.
        if (inCall || inCommunication) return;

        String contentTitle = context.getString(R.string.app_name);
        NotificationHelper.showNotification(context, contentTitle, text, R.drawable.ic_stbar_autosms_error
                , 123);

        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("alen", true);
        // commit writes synchronously, so the flag is on disk before the service starts.
        editor.commit();

        Intent intent = new Intent(context, ReminderService.class);
        intent.setAction("AT");
        intent.putExtra("mdms", mode);
        // ContextCompat uses startForegroundService from API 26 and startService below.
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Returns the caller data to the empty strings a new instance starts with.
     */
    public void clearLastIncommingCallNumber() {
        lastNumber = "";
        lastName = "";
        lastTime = "";
    }

    public String getLastIncommingCallName() { return lastName; }

    public String getLastIncommingCallNumber() { return lastNumber; }

    public String getLastIncommingCallTime() { return lastTime; }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            //set the recieved telephone number
            inCall = true;
            // Phone number
            incomingNumber = phoneNumber;
            lastNumber = phoneNumber;
            // A hidden caller arrives as null. Both fields become empty so the trim in the IDLE
            // branch works, while handleIncomingCall below still gets the raw value.
            if (null == phoneNumber) IncomingCallListener.incomingNumber = "";
            if (null == phoneNumber) lastNumber = "";

            // Time
            Calendar cal = Calendar.getInstance();
            // %tR gives 24-hour time, for example 14:05.
            final String mFormat = "%tR";
            lastTime = String.format(Locale.getDefault(), mFormat
                    , cal
            );
            // Hours:
            try {
                // With the system set to 12-hour time the text becomes, for example, 2:05 pm. An
                // unset value throws SettingNotFoundException and keeps the 24-hour form.
                if (android.provider.Settings.System.getInt(context.getContentResolver(),
                        android.provider.Settings.System.TIME_12_24) == 12) {
                    // Hours:
                    lastTime = String.format(Locale.getDefault(), "%tl:%tM %tp"
                            , cal
                            , cal
                            , cal
                    );
                }
            } catch (Settings.SettingNotFoundException e) { }
            // end time

            handleIncomingCall(context, phoneNumber);
        }
        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            //Triggers when I make outgoing call, I answer incoming call and
            //when outgoing call is connected to remote end
            inCall = false;
            incomingNumber = "";
            wasOffHook = true;
        }
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            //Triggers at the end of a call

            if (null != this.context) {
                // Puts back the mode saved before silencing, and resets the marker so the next
                // blocked call saves afresh.
                if (savedRingerMode != -1) {
                    AudioManager audio = (AudioManager) this.context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                    audio.setRingerMode(savedRingerMode);
                    savedRingerMode = -1;
                }
            }

            // Only a call that rang and was never answered counts as missed. lastNumber is this
            // listener's own, empty in the new listener of each IDLE broadcast; the number that
            // rang stays in the static incomingNumber.
            if (inCall && (!wasOffHook)) {
                if (lastNumber.trim().length() == 0) {
                    notifyIfNeeded(context, incomingNumber);
                }
            }

            // Cleared so the next ring on this instance starts out as unanswered.
            if (wasOffHook) {
                wasOffHook = false;
            }
        }
    }
}
