/*
 * Drives the settings screen through Robolectric and checks what it writes to the config database
 * and shared preferences, which activities and intents it starts, and what the home-screen widget
 * draws. Each test starts the activity through start. That helper can first grant the permission
 * set read from PermissionHelper, and it idles the main looper afterwards so posted work has run.
 * Popups are reached through the application shadow's latest popup window, so each popupClick acts
 * on the popup opened just before it. setUp resets the consent debug state. It also marks the app
 * as ignoring battery optimisations, so OK closes the screen unless a test undoes that.
 */
package gmin.app.flashsms.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import app.backup.ConfigDatabase;

@RunWith(RobolectricTestRunner.class)
public class AppConfigActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in setUp from PermissionHelper's private static allPermissions, so the tests grant
     * and answer exactly the set the app asks for.
     */
    private String[] perms;

    @Before
    public void setUp() throws Exception {
        java.lang.reflect.Field f = app.backup.PermissionHelper.class.getDeclaredField("allPermissions");
        f.setAccessible(true);
        perms = (String[]) f.get(null);
        // Clears any consent state a previous test left behind; adConsentBranches sets its own for
        // each case.
        ConsentInformation.setDebugState(null, false);
        // Without this, tapping OK opens the battery-optimisation prompt instead of closing the
        // screen, as okWhileBatteryOptimisedAsksToLeaveIt shows.
        shadowOf((PowerManager) app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    /**
     * Grants must come before the build because setup runs create through resume in one go, and an
     * ungranted start already shows the permission popup in that pass; idle then runs whatever
     * those callbacks posted.
     */
    private Activity start(boolean grant, Intent intent) {
        if (grant) shadowOf(app).grantPermissions(perms);
        Activity a = Robolectric.buildActivity(AppConfigActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private Activity start() { return start(true, null); }
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
    private String cfg(int key) { return ConfigDatabase.getConfigValue(app, app.getString(key)); }

    /**
     * The click's effects may be posted to the main looper, so it is idled before the caller
     * checks anything.
     */
    private void popupClick(int id) {
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        idle();
    }

    private void click(Activity a, int id) { a.findViewById(id).performClick(); idle(); }

    /**
     * Takes the next activity started for a result, fails unless its request code matches, and
     * returns its intent for further checks.
     */
    private Intent next(Activity a, int code) {
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(code, r.requestCode);
        return r.intent;
    }

    @Test
    public void permissionsAskedThenRefusedOrGranted() {
        // With nothing granted, setup leaves a popup whose OK button sends the runtime permission
        // request with code 3892.
        Activity a = start(false, null);
        popupClick(R.id.ok_btn);
        assertEquals(3892, shadowOf(a).getLastRequestedPermission().requestCode);
        assertTrue(java.util.Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions).containsAll(java.util.Arrays.asList(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CALL_LOG, Manifest.permission.ANSWER_PHONE_CALLS)));
        // A new int array is all zeros, which is PERMISSION_GRANTED, so only index 1 is a denial;
        // that single denial is enough for the refusal path.
        int[] res = new int[perms.length];
        res[1] = PackageManager.PERMISSION_DENIED;
        a.onRequestPermissionsResult(3892, perms, res);
        // Refusal shows a toast and keeps the screen open; it finishes only after the main looper
        // runs four seconds of delayed work.
        assertEquals(a.getString(R.string.text_PermissionRequired), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(a.isFinishing());

        // Second ungranted start; the grant lands before the all-granted result arrives, after
        // which the stored alert period reads "30000" and the selected-numbers button shows the
        // CallSms text.
        a = start(false, null);
        shadowOf(app).grantPermissions(perms);
        a.onRequestPermissionsResult(3892, perms, new int[perms.length]);
        assertEquals("30000", cfg(R.string.appCfg_alertPeriodMs));
        assertEquals(a.getString(R.string.text_CallSms), text(a, R.id.actOnSelected_btn));
        assertFalse(a.isFinishing());
    }

    @Test
    public void runToggleStoresStateAndWidgetShowsIt() {
        Activity a = start();
        // The first click switches running on, stored as "1".
        click(a, R.id.runState_btn);
        assertEquals("1", cfg(R.string.appCfg_runState));
        AppWidgetManager wm = AppWidgetManager.getInstance(app);
        // Each widget is created after the toggle so the view it draws reflects the state just
        // stored: app_ico while running, app_ico2 once stopped.
        int w = shadowOf(wm).createWidget(MyAppWidgetProvider.class, R.layout.app_widget);
        ImageView iv = shadowOf(wm).getViewFor(w).findViewById(R.id.rdr_iv);
        assertEquals(R.drawable.app_ico, shadowOf(iv.getDrawable()).getCreatedFromResId());
        // Tapping the widget's image starts the settings screen.
        iv.performClick();
        assertEquals(AppConfigActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        click(a, R.id.runState_btn);
        assertEquals("0", cfg(R.string.appCfg_runState));
        w = shadowOf(wm).createWidget(MyAppWidgetProvider.class, R.layout.app_widget);
        iv = shadowOf(wm).getViewFor(w).findViewById(R.id.rdr_iv);
        assertEquals(R.drawable.app_ico2, shadowOf(iv.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void alertChoicesSavedOnOkNotOnBack() {
        Activity a = start();
        // Each row holds the view that opens a choice popup, the choice clicked in it, the view
        // whose text shows the choice, and the string resource that text must then equal.
        int[][] steps = {{R.id.actOnSelected_btn_ll, R.id.alert_sms, R.id.actOnSelected_btn, R.string.text_SMS},
                {R.id.actTypeSelected_btn_ll, R.id.alert_fl, R.id.actTypeSelected_btn, R.string.text_FlashOnly},
                {R.id.actOn_btn_ll, R.id.btn_no_alert, R.id.actOn_btn, R.string.text_No},
                {R.id.actType_btn_ll, R.id.alert_flau, R.id.actType_btn, R.string.text_FlashSound},
                {R.id.alertPeriod_btn, R.id.per_5000ms, R.id.alertPeriod_btn, R.string.text_5secs}};
        for (int[] s : steps) {
            click(a, s[0]);
            popupClick(s[1]);
            assertEquals(a.getString(s[3]), text(a, s[2]));
        }
        // Picking SMS for selected numbers also swaps that button's icon.
        assertEquals(R.drawable.ic_sms_cn, shadowOf(((ImageView) a.findViewById(R.id.actOnSelected_btn_ico)).getDrawable()).getCreatedFromResId());
        // Back finishes without saving: the stored value stays "3", while the same SMS choice
        // confirmed with OK below is stored as "2".
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        assertEquals("3", cfg(R.string.appCfg_alertOn4SelectedTns));

        a = start();
        for (int[] s : steps) { click(a, s[0]); popupClick(s[1]); }
        click(a, R.id.ok_btn);
        assertTrue(a.isFinishing());
        // Expected stored values in the order of keys; for example the per_5000ms choice is saved
        // as "5000".
        String[] want = {"2", "1", "0", "3", "5000"};
        int[] keys = {R.string.appCfg_alertOn4SelectedTns, R.string.appCfg_alertType4SelectedTns, R.string.appCfg_alertOn4OtherTns,
                R.string.appCfg_alertType4OtherTns, R.string.appCfg_alertPeriodMs};
        for (int i = 0; i < keys.length; i++) assertEquals(want[i], cfg(keys[i]));
    }

    @Test
    public void okWhileBatteryOptimisedAsksToLeaveIt() {
        // Reverses setUp so the app counts as battery-optimised.
        shadowOf((PowerManager) app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), false);
        Activity a = start();
        // OK on the main screen now shows a popup instead of finishing; its OK opens the system
        // request to stop optimising this package, and the screen stays open.
        click(a, R.id.ok_btn);
        popupClick(R.id.ok_btn);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, i.getAction());
        assertEquals("package:" + app.getPackageName(), i.getDataString());
        assertFalse(a.isFinishing());
    }

    @Test
    public void toneAndVolumePickedPreviewedAndSaved() {
        Activity a = start();
        click(a, R.id.rmdAlert_btn);
        // The tone button starts the system ringtone picker with request code 121.
        Intent pick = next(a, 121);
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.getAction());
        Uri tone = Uri.parse("file:///sdcard/Notifications/Bell.ogg");
        // Registers the URI with ShadowMediaPlayer, with a duration of 2000 ms and no preparation
        // delay, so a player the activity opens on it can prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Delivering the picked URI sets the button text to its title, here the file name
        // Bell.ogg.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        String title = text(a, R.id.rmdAlert_btn);
        assertEquals("Bell.ogg", title);

        AudioManager am = app.getSystemService(AudioManager.class);
        // The stream is set to 2 so the test can tell the preview volume apart from the volume
        // restored afterwards.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        click(a, R.id.rmdVol_btn);
        SeekBar sb = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.vol_sb);
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), sb.getMax());
        // The slider opens at 5, not at the stream's current 2, and its maximum is the stream
        // maximum.
        assertEquals(5, sb.getProgress());
        // Moving the slider applies the volume at once as a preview; OK puts the stream back to 2
        // and stores only the slider value.
        sb.setProgress(9);
        assertEquals(9, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        popupClick(R.id.ok_btn);
        assertEquals(2, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("9", cfg(R.string.appCfg_rmdVolume));
        // The label is the share of the maximum with integer division; a maximum of 15, for
        // example, gives 100 * 9 / 15 = 60, shown as "60 %".
        assertEquals(100 * 9 / sb.getMax() + " %", text(a, R.id.rmdVol_btn));

        // After the main OK the stored tone name is the button's title and the stored URI is the
        // picked URI's string form.
        click(a, R.id.ok_btn);
        assertEquals(title, cfg(R.string.appCfg_rmdToneName));
        assertEquals(tone.toString(), cfg(R.string.appCfg_rmdToneUriStr));
    }

    @Test
    public void passwordCutTo32AndKept() {
        Activity a = start();
        click(a, R.id.bcp_password_et);
        ((EditText) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.name_edit)).setText("0123456789012345678901234567890123456789");
        // Forty characters were typed; both the button text and the stored preference keep only
        // the first 32.
        popupClick(R.id.ok_btn);
        String p = "01234567890123456789012345678901";
        assertEquals(p, text(a, R.id.bcp_password_et));
        // The password is kept in the shared preferences named after the package, under its own
        // key, not in the config database.
        assertEquals(p, a.getSharedPreferences(a.getPackageName(), 0).getString(a.getString(R.string.appBackupPass_shPrefName), null));
    }

    @Test
    public void callBlockerListsAndLinks() {
        Activity a = start();
        // The blocker starts enabled, so the first click stores "0" and disables the black-list
        // icon; the second click reverses both.
        click(a, R.id.callBlocker_cb);
        assertEquals("0", cfg(R.string.appCfg_callSmsFilterEnabled));
        assertFalse(a.findViewById(R.id.set_black_list_iv).isEnabled());
        click(a, R.id.callBlocker_cb);
        assertEquals("1", cfg(R.string.appCfg_callSmsFilterEnabled));
        assertTrue(a.findViewById(R.id.set_black_list_iv).isEnabled());
        // The list screens open for a result with request codes 1131 and 1132; the schedule screen
        // is started without one.
        click(a, R.id.set_white_list_iv);
        assertEquals(WhiteListAct.class.getName(), next(a, 1131).getComponent().getClassName());
        click(a, R.id.set_black_list_iv);
        assertEquals(BlackListAct.class.getName(), next(a, 1132).getComponent().getClassName());
        click(a, R.id.set_schedule_iv);
        assertEquals(SetDailyPeriodsAct.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The view selector opens for a result with code 1130 and an "m" extra of 0.
        click(a, R.id.viewSel_btn_ll);
        assertEquals(0, next(a, 1130).getIntExtra("m", -1));
        click(a, R.id.pp_btn_iv);
        assertEquals(a.getString(R.string.pp_url_text), shadowOf(a).getNextStartedActivity().getDataString());
        click(a, R.id.appStore_btn);
        assertEquals(a.getString(R.string.text_appDownloadUrl), shadowOf(a).getNextStartedActivity().getDataString());
        assertEquals("1.0", text(a, R.id.appVersion_tv));
    }

    @Test
    public void adConsentBranches() {
        // Key under which the consent outcome is stored as a Boolean, or not stored at all.
        String key = app.getString(R.string.appShPref_admobcns_eu);
        ConsentInformation.setDebugState(ConsentStatus.UNKNOWN, true);
        start(); // no Play services: consent is not checked
        assertFalse(app.getSharedPreferences(app.getPackageName(), 0).contains(key));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Registering the Play services package is what makes the screen check consent in the
        // cases below.
        shadowOf(app.getPackageManager()).addPackage("com.google.android.gms");
        // Each case holds the two arguments for setDebugState and then the stored Boolean
        // expected, where null means no value is written.
        Object[][] cases = {{ConsentStatus.PERSONALIZED, true, true}, {ConsentStatus.NON_PERSONALIZED, true, false},
                {ConsentStatus.UNKNOWN, true, null}, {ConsentStatus.NON_PERSONALIZED, false, true}, {null, false, null}};
        for (Object[] c : cases) {
            // Preferences are cleared and the dialog shadow reset, so each case sees only its own
            // stored value and dialog.
            app.getSharedPreferences(app.getPackageName(), 0).edit().clear().commit();
            ConsentInformation.setDebugState((ConsentStatus) c[0], (Boolean) c[1]);
            ShadowAlertDialog.reset();
            Activity a = start();
            Object saved = app.getSharedPreferences(app.getPackageName(), 0).getAll().get(key);
            // PERSONALIZED stores true; NON_PERSONALIZED stores false with the flag set and true
            // without it; UNKNOWN stores nothing and leaves a dialog showing; a null status stores
            // nothing. The status text names a failing case.
            assertEquals(String.valueOf(c[0]), c[2], saved);
            assertEquals(c[0] == ConsentStatus.UNKNOWN, ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            // The ad view stays visible whatever the consent outcome.
            assertEquals(View.VISIBLE, a.findViewById(R.id.adView).getVisibility());
        }
        // With the "scsh" extra set to true the ad view is gone.
        Activity a = start(true, new Intent(app, AppConfigActivity.class).putExtra("scsh", true));
        assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());
    }
}
