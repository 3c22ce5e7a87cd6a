/*
 * These Robolectric tests send phone-state and SMS broadcasts and check what the app does: whether
 * it ends the call, what ringer mode it sets, and which alert notification and ReminderService
 * start it produces. setUp builds the config database with the app switched on and selects contact
 * 7 (Ann). It also turns today's blocking period off and sets the ringer to normal. The phone and
 * sms helpers idle the main looper after each broadcast, so the receivers have run before the next
 * assertion. assertAlert takes the next started service and cancels every notification, so each
 * check sees only what happened after the previous one.
 */
package gmin.app.flashsms.free.rmd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Telephony;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Calendar;

import app.backup.CallRuleStore;
import app.backup.ConfigDatabase;
import app.backup.DatabaseHelper;
import app.backup.DayPeriodStore;
import app.backup.ExcludedNumberStore;
import app.backup.SelectedPhoneStore;
import gmin.app.flashsms.free.R;
import gmin.app.flashsms.free.testutil.FakeContactsProvider;

/**
 * The Config line installs EndCallShadow for every test here, so EndCallShadow.ended counts each
 * call the app ends through TelecomManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallAlertsTest.EndCallShadow.class)
public class CallAlertsTest {
    /** Robolectric's endCall does nothing observable: count the calls. */
    @Implements(TelecomManager.class)
    public static class EndCallShadow extends ShadowTelecomManager {
        /**
         * The field is static because Robolectric creates the shadow instance itself and the test
         * never holds it. setUp puts it back to 0, so one test's count does not carry into the
         * next.
         */
        static int ended;

        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            return true;
        }
    }

    /**
     * Both numbers keep the leading + because pdu() drops the first character. ANN is contact 7's
     * "600 111 222" with a +48 prefix, and OTHER matches no contact.
     */
    static final String ANN = "+48600111222", OTHER = "+48500999888";
    Application app;
    ShadowApplication sapp;
    AudioManager audio;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sapp = shadowOf(app);
        FakeContactsProvider.install();
        FakeContactsProvider.addContact(7, "Ann", "600 111 222");
        new ConfigDatabase(app).initDatabase("");
        // runState "1" switches handling on. Tests set it to "0" to check that the app then does
        // nothing.
        cfg(R.string.appCfg_runState, "1");
        // Selecting contact 7 makes ANN a selected number, which gets mdms 3 in the alert tests
        // below.
        SelectedPhoneStore.saveSelectedIds(app, new DatabaseHelper(app), Arrays.asList(7));
        // Today's blocking period starts disabled; only scheduleBlocksAllButWhiteListed turns it
        // on.
        schedule(false);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        audio = app.getSystemService(AudioManager.class);
        // Normal ringer mode is the baseline that the blocking test expects back at IDLE.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // the listener's statics carry one call over broadcasts: end any earlier one unalerted
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        ReminderService.resetState();
        EndCallShadow.ended = 0;
    }

    void cfg(int name, String value) {
        new ConfigDatabase(app).setConfigValue(app, app.getString(name), value);
    }

    void schedule(boolean on) {
        ContentValues cv = new ContentValues();
        // The period runs from 0:00 to 24:00, so when it is on it contains the current time
        // whenever the test runs. It is saved only for today's Calendar.DAY_OF_WEEK.
        cv.put(app.getString(R.string.tc_dp_day_enabled), on ? 1 : 0);
        cv.put(app.getString(R.string.tc_dp_from_hour24), 0);
        cv.put(app.getString(R.string.tc_dp_from_mins), 0);
        cv.put(app.getString(R.string.tc_dp_to_hour24), 24);
        DayPeriodStore.saveDayPeriod(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), cv, app, new DatabaseHelper(app));
    }

    /**
     * black=true writes to CallRuleStore (calls from these numbers are ended). black=false writes
     * to ExcludedNumberStore (these numbers still ring during the schedule).
     */
    void listNumber(boolean black, String number) {
        ContentValues cv = new ContentValues();
        // Numbers are stored without the +48 prefix that the broadcasts carry, so the tests rely
        // on the app matching across that prefix.
        cv.put(app.getString(R.string.tc_cn_number), number);
        cv.put(app.getString(R.string.tc_phonebookID), -1);
        if (black) CallRuleStore.insert(cv, app, new DatabaseHelper(app));
        else ExcludedNumberStore.insert(cv, app, new DatabaseHelper(app));
    }

    void phone(String state, String number) {
        Intent i = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        // A null number leaves out EXTRA_INCOMING_NUMBER, which reproduces the duplicate,
        // number-less broadcast.
        if (number != null) i.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(i);
        // Idling the main looper delivers the broadcast to the receivers before phone() returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void missedCall(String number) {
        phone(TelephonyManager.EXTRA_STATE_RINGING, number);
        // With no OFFHOOK in between, the call went unanswered: this is the missed-call case.
        phone(TelephonyManager.EXTRA_STATE_IDLE, number);
    }

    /** The alert: notification with the text and ReminderService "AT" with mdms; or none (text null). */
    void assertAlert(String text, int mdms) {
        // getNextStartedService removes the start from a queue, so every assertAlert consumes
        // exactly one start.
        Intent svc = sapp.getNextStartedService();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        if (text == null) {
            assertNull(svc);
            assertEquals(0, shadowOf(nm).size());
            return;
        }
        assertEquals(ReminderService.class.getName(), svc.getComponent().getClassName());
        assertEquals("AT", svc.getAction());
        assertEquals(mdms, svc.getIntExtra("mdms", -1));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(text, n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(ReminderAlertAct.class.getName(),
                shadowOf(n.fullScreenIntent).getSavedIntent().getComponent().getClassName());
        // The "alen" preference must be set to true together with the alert.
        assertTrue(app.getSharedPreferences(app.getPackageName(), 0).getBoolean("alen", false));
        // Cancelling here keeps the zero-notification check of a later assertAlert(null, 0) from
        // seeing this alert.
        nm.cancelAll();
    }

    @Test
    public void blackListedCallIsEndedAndRingerComesBackAtIdle() {
        // The stored number "500999888" has to match OTHER, "+48500999888".
        listNumber(true, "500999888");
        phone(TelephonyManager.EXTRA_STATE_RINGING, OTHER);
        // While the call rings, the app ends it once and switches the ringer to silent.
        assertEquals(1, EndCallShadow.ended);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        phone(TelephonyManager.EXTRA_STATE_IDLE, OTHER);
        // The ringer returns to normal only once the line goes idle.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertAlert(null, 0); // a blocked call is no missed call

        cfg(R.string.appCfg_runState, "0"); // app off: it rings through
        phone(TelephonyManager.EXTRA_STATE_RINGING, OTHER);
        // The count stays at 1: with runState "0" the app ends nothing and leaves the ringer
        // alone.
        assertEquals(1, EndCallShadow.ended);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void scheduleBlocksAllButWhiteListed() {
        // With the period covering all of today, every call that is not white-listed gets ended.
        schedule(true);
        listNumber(false, "600111222");
        missedCall(ANN); // white-listed (and selected): rings, missed-call alert
        assertEquals(0, EndCallShadow.ended);
        // ANN is both white-listed and selected, so the call is left to ring and its miss alerts
        // with mdms 3.
        assertAlert(app.getString(R.string.text_Call), 3);
        missedCall(OTHER);
        // OTHER is ended, and a blocked call gives no alert.
        assertEquals(1, EndCallShadow.ended);
        assertAlert(null, 0);
        schedule(false);
        // With the period off again, OTHER rings without being ended.
        phone(TelephonyManager.EXTRA_STATE_RINGING, OTHER);
        assertEquals(1, EndCallShadow.ended);
    }

    @Test
    public void missedCallAlertsBySelectionNotWhenAnsweredOrOff() {
        // with READ_CALL_LOG each state comes twice, once without the number: that one is skipped
        sapp.grantPermissions(Manifest.permission.READ_CALL_LOG);
        phone(TelephonyManager.EXTRA_STATE_RINGING, ANN);
        phone(TelephonyManager.EXTRA_STATE_RINGING, null);
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        phone(TelephonyManager.EXTRA_STATE_IDLE, ANN);
        // Four broadcasts give one alert, with mdms 3 because ANN is selected.
        assertAlert(app.getString(R.string.text_Call), 3);
        missedCall(OTHER);
        // OTHER is not selected and gets mdms 2.
        assertAlert(app.getString(R.string.text_Call), 2);
        phone(TelephonyManager.EXTRA_STATE_RINGING, ANN);
        // OFFHOOK means the call was answered, so the IDLE that follows raises no alert.
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, ANN);
        phone(TelephonyManager.EXTRA_STATE_IDLE, ANN);
        assertAlert(null, 0);
        cfg(R.string.appCfg_alertOn4SelectedTns, "2"); // SMS only
        missedCall(ANN);
        assertAlert(null, 0);
    }

    /** A GSM SMS-DELIVER PDU from an international number, empty body. */
    static byte[] pdu(String from) {
        // The + is dropped, and an odd digit count is padded with F. For example, "+48600111222"
        // gives d = "48600111222" (11 digits) and s = "48600111222F".
        String d = from.substring(1), s = d.length() % 2 == 1 ? d + "F" : d;
        // The address length is the digit count in two hex digits, so 11 gives "0B".
        StringBuilder h = new StringBuilder(String.format("0004%02X91", d.length()));
        // The digits are swapped in pairs, so "48" becomes "84" and the final "2F" becomes "F2".
        for (int i = 0; i < s.length(); i += 2) h.append(s.charAt(i + 1)).append(s.charAt(i));
        h.append("0000").append("52101121430000").append("00");
        byte[] b = new byte[h.length() / 2];
        // Each pair of hex digits becomes one byte, and the cast wraps values above 127: "91" is
        // 145, stored as -111.
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    void sms(String from) {
        Intent i = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] { pdu(from) }).putExtra("format", "3gpp");
        app.sendBroadcast(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void smsAlertFollowsBitOne() {
        sms(ANN); // selected: 3 has bit 1
        assertAlert(app.getString(R.string.text_SMS), 3);
        sms(OTHER); // others: 1 has not
        assertAlert(null, 0);
        // The value 2 has bit 1 set, so after this line an SMS from OTHER raises an alert with
        // mdms 2.
        cfg(R.string.appCfg_alertOn4OtherTns, "2");
        sms(OTHER);
        assertAlert(app.getString(R.string.text_SMS), 2);
        cfg(R.string.appCfg_runState, "0");
        sms(ANN);
        assertAlert(null, 0);
    }

    void handle(int mdms) {
        // onHandleIntent is called directly, so any service start seen afterwards comes from how
        // it handled this mdms.
        Robolectric.buildService(ReminderService.class).create().get()
                .onHandleIntent(new Intent("AT").putExtra("mdms", mdms));
    }

    @Test
    public void alarmToneLongerThanThePeriodKeepsSounding() throws Exception {
        Uri tone = Uri.parse("content://media/internal/audio/media/1");
        // The tone is registered with a 60 s duration, so a single play outlasts the 20 ms alert
        // period.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(60000, 0));
        java.util.List<MediaPlayer> players = new java.util.concurrent.CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device
            players.add(player);
        });
        cfg(R.string.appCfg_rmdToneUriStr, tone.toString());
        cfg(R.string.appCfg_alertPeriodMs, "20");
        // alen is set to true first so the audio service has an active alert to play for.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean("alen", true).commit();
        AlarmAudioService audioService = Robolectric.buildService(AlarmAudioService.class).create().startCommand(0, 1).get();
        // This loop polls every 10 ms until a second MediaPlayer exists, giving up after 3 s so
        // that a failure shows up in the assertion rather than as a hang.
        for (long end = System.currentTimeMillis() + 3000; players.size() < 2 && System.currentTimeMillis() < end; )
            Thread.sleep(10);
        app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean("alen", false).commit();
        // alen is cleared before the join so that playThread can finish.
        audioService.playThread.join();
        assertTrue(players.size() >= 2); // the failed replay let the next alert play afresh
    }

    @Test
    public void alertWindowOkStopsTheWholeAlarm() {
        handle(1); // no flash on the device
        // Without the flash feature, mdms 1 starts no service at all.
        assertNull(sapp.getNextStartedService());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // With the flash present, mdms 3 starts the flash service first and then the audio
        // service.
        handle(3);
        assertEquals(AlarmFlashService.class.getName(), sapp.getNextStartedService().getComponent().getClassName());
        assertEquals(AlarmAudioService.class.getName(), sapp.getNextStartedService().getComponent().getClassName());
        // The latest wake lock is taken to be the one the audio service acquired.
        PowerManager.WakeLock audioLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(audioLock.isHeld());

        ReminderAlertAct act = Robolectric.buildActivity(ReminderAlertAct.class).setup().get();
        // Pressing OK must finish the activity, clear alen, stop both services (audio first) and
        // release the wake lock.
        act.findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.isFinishing());
        assertFalse(app.getSharedPreferences(app.getPackageName(), 0).getBoolean("alen", true));
        assertEquals(AlarmAudioService.class.getName(), sapp.getNextStoppedService().getComponent().getClassName());
        assertEquals(AlarmFlashService.class.getName(), sapp.getNextStoppedService().getComponent().getClassName());
        assertFalse(audioLock.isHeld());

        handle(2); // the next alert, sound only, starts no flash
        assertEquals(AlarmAudioService.class.getName(), sapp.getNextStartedService().getComponent().getClassName());
        // Exactly one service was started.
        assertNull(sapp.getNextStartedService());
    }
}
