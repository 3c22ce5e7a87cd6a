/*
 * Runs the settings screen of the alert app. onCreate sets up remote config and, outside
 * screenshot mode, ad consent and a banner, then wires every control. Popups report a choice
 * through Handler.Callback fields that update this activity's alert fields and redraw the labels,
 * while pickers and other screens report back through onActivityResult. onStart stops any running
 * alarm services and calls loadSettings to copy the stored config into fields and views, unless a
 * permission dialog comes first; saveSettings writes the fields back and finishes. Backup and
 * restore run in BackupRestoreTask off the UI thread, so a backup ends in a share popup and a
 * successful restore relaunches the screen.
 */
package gmin.app.flashsms.free;

import app.backup.AdRequestFactory;
import app.backup.BackupHelper;
import app.backup.ConfigDatabase;
import app.backup.DatabaseHelper;
import app.backup.NameEditDialog;
import app.backup.PermissionHelper;
import app.backup.PopupActions;
import app.backup.ThemeUtil;
import app.backup.TimeFormat;
import common.VolumePreview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import androidx.documentfile.provider.DocumentFile;

import gmin.app.flashsms.free.rmd.AlarmAudioService;
import gmin.app.flashsms.free.rmd.AlarmFlashService;
import gmin.app.flashsms.free.rmd.ReminderService;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

import storage.BackupUploader;

import tools.BatteryOptimiser;
import c4.PopupDialog;
import tools.VersionLabel;

/**
 * Alert choices made in the popups stay only in this activity's fields until the OK button calls
 * saveSettings. The run-state toggle, call-blocker checkbox, backup password and reminder volume
 * are different: each is written to storage as soon as it changes. The back key finishes without
 * saving.
 */
public class AppConfigActivity extends Activity {
//---------------------------------------------------------------------------------------------------------------------------------
    private static int MODE_BACKUP = 1;
    /**
     * Together with MODE_BACKUP, selects which branch BackupRestoreTask runs in doInBackground and
     * onPostExecute; the two values only need to differ.
     */
    private static int MODE_RESTORE = 2;
    /**
     * Set from the "scsh" intent extra in onCreate; when true, the consent check, ads
     * initialisation and banner load are all skipped and the banner is hidden.
     */
    private boolean screenshotMode = false;
    /**
     * Used for single-key reads and writes of the config table; loadSettings and the volume button
     * re-create it if it is null.
     */
    private ConfigDatabase configStore = null;
    /**
     * Used for direct row updates (tone name, tone URI, volume) and handed to the backup and
     * restore helpers; saveSettings and onDestroy both close it.
     */
    private DatabaseHelper dbHelper = null;
    /**
     * Lets the anonymous listeners below pass this Activity without writing
     * AppConfigActivity.this.
     */
    private final Activity activity = this;
    ProgressDialog progressDialog = null;
    Handler handler = null;
    /**
     * The backup task sets this to the path returned by createBackup, and the 83925 result sets it
     * from a chosen file; showFileBackupResultDlg treats null or empty as a failed backup.
     */
    String backupFilePath = null;
    /**
     * The source the restore task reads from, set either from the picked document (request 17034)
     * or from a file path (request 83925) just before the task starts.
     */
    Uri restoreUri = null;
    /**
     * Takes the first non-null bcpPath that loadSettings sees and is never replaced afterwards;
     * the backup task writes into this directory.
     */
    String defaultBcpPath =  null;
    /**
     * The backup directory, read from config by loadSettings or set from the file-manager result;
     * saveSettings writes it back only when it is non-empty.
     */
    private String bcpPath = null;
    /**
     * Filled from the ringtone picker in onActivityResult. loadSettings reads the stored name only
     * while this is null, so a tone picked earlier is not replaced when onStart reloads the
     * settings.
     */
    String rmdToneName = null;
    String rmdToneUri = null;
    private AdView adView;
    /**
     * Alert trigger code for the selected group: 0 none, 1 call, 2 SMS, 3 call and SMS, as mapped
     * by alertOnTextRes; -1 means not loaded yet.
     */
    int selectedAlertOn = -1;
    /**
     * Alert kind for the selected group: 1 flash, 2 sound, 3 both, as mapped by alertTypeTextRes;
     * -1 means not loaded yet.
     */
    int selectedAlertType = -1;
    /**
     * Uses the same codes as selectedAlertOn, but for the other group, which is edited through the
     * actOn and actType buttons.
     */
    int otherAlertOn = -1;
    int otherAlertType = -1;
    /**
     * One of 3000, 5000, 10000, 15000 or 30000 ms from the period popup; loadSettings replaces a
     * stored -1 with 30000.
     */
    int alertPeriodMs = -1;
    /**
     * The same instance goes to PermissionHelper.checkPermissions in onStart and to
     * onPermissionResult, so both sides of the permission request share one handler.
     */
    Handler permissionHandler = new Handler();
    /**
     * Kept as a field because the form's own listener must call show() on it once loading
     * finishes.
     */
    ConsentForm consentForm;
    FirebaseRemoteConfig remoteConfig;
//---------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //------------
    ThemeUtil.applyTheme( activity );
    // Window features must be requested before setContentView adds content, otherwise Android
    // throws, so this order is required.
    requestWindowFeature( Window.FEATURE_NO_TITLE );
    setContentView(R.layout.app_config);
    remoteConfig = FirebaseRemoteConfig.getInstance();
    {
        // Limits real fetches to one per 3600 s (one hour); until a fetch is activated, the values
        // come from the XML defaults set below.
        final FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .build();

        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // The listener is registered with this activity, so the Tasks API drops it when the
        // activity stops.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener( this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        task.isSuccessful();
                    }
                });
    }
    //------
    if (getIntent() != null) {
        // A missing extra reads as false, so only a launch that sets "scsh" to true turns on
        // screenshot mode.
        if (true == getIntent().getBooleanExtra("scsh", false))
            screenshotMode = true;
    }
    //------
    if( !screenshotMode )
    {
        // Runs before the ads are initialised; it returns at once when Google Play Services is not
        // available.
        checkConsentStatus( activity );               //  Ads
        //-----
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdRequestFactory adRequestFactory = new AdRequestFactory();
        //  Banner Ads
        adView = findViewById(R.id.adView);
        // The ad request comes from AdRequestFactory; adView stays null in screenshot mode, which
        // is why onPause, onResume and onDestroy check it for null.
        adView.loadAd(adRequestFactory.create( activity ));
        findViewById(R.id.adView).setVisibility(View.VISIBLE);
    }
    else
    {
        findViewById(R.id.adView).setVisibility(View.GONE);
    }
    //------
    rmdToneName = null;
    rmdToneUri = null;
    selectedAlertOn = -1;
    selectedAlertType = -1;
    otherAlertOn = -1;
    otherAlertType = -1;
    alertPeriodMs = -1;
    //---------
    ReminderService.resetState();
    // Both stores use the application context, so they do not keep a reference to this activity.
    configStore = new ConfigDatabase(getApplicationContext());
    dbHelper = new DatabaseHelper(getApplicationContext());
    handler = new Handler();
    ThemeUtil.styleButton(activity, (Button) findViewById(R.id.uiThemeSel_btn) );
    findViewById(R.id.uiThemeSel_btn).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ThemeUtil.showThemeChooser(activity);
        }
    });
    //------
    findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // saveSettings can stop at the battery-optimisation dialog without saving anything;
            // the user then has to press OK again.
            saveSettings();
        }
    });
    //-------------
    findViewById(R.id.rmdAlert_btn).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        //  Run Ringtone Picker  ----------------------
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        // TYPE_NOTIFICATION limits the picker to notification sounds, and a null existing URI
        // means no current tone is highlighted; the choice comes back under request code 121.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, activity.getString(R.string.text_rmdAudioName));
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
        startActivityForResult(intent, 121); // get result into onActivityResult()
        }
    });

    //--------------
    findViewById(R.id.rmdVol_btn).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        // The whole config is read again on each click, so the preview starts from the stored
        // volume. An empty or null table does nothing, and a stored volume that is not numeric
        // makes parseInt throw. The chosen level comes back through volumeCallback.
        if (configStore == null)
            configStore = new ConfigDatabase(getApplicationContext());
        ContentValues configData_tmp = ConfigDatabase.readAllConfig(getApplicationContext() );
        //-------
        if (configData_tmp != null)
            if (configData_tmp.size() != 0)
                VolumePreview.preview(activity,
                        dbHelper,
                        Integer.parseInt(configData_tmp.getAsString(activity.getString(R.string.appCfg_rmdVolume))),
                        rmdToneUri,
                        volumeCallback);
        }
        });

    //--------------
    {
        ((ToggleButton) findViewById(R.id.runState_btn)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Writes runState as "1" or "0" at once, without waiting for OK, and swaps the
                // widget icon. The ComponentName targets every widget of MyAppWidgetProvider. When
                // loadSettings changes the toggle state, this listener also runs and writes back
                // the same value.
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
                RemoteViews remoteViews = new RemoteViews(activity.getPackageName(), R.layout.app_widget);
                if ( true == isChecked) {
                    configStore.updateConfigValue(activity, activity.getString(R.string.appCfg_runState), "1");
                    remoteViews.setImageViewResource(R.id.rdr_iv, R.drawable.app_ico);
                }
                else {
                    configStore.updateConfigValue(activity, activity.getString(R.string.appCfg_runState), "0");
                    remoteViews.setImageViewResource(R.id.rdr_iv, R.drawable.app_ico2);
                }
                //  Update UI
                appWidgetManager.updateAppWidget(new ComponentName(activity, MyAppWidgetProvider.class), remoteViews);
            }
        });
    }
    //-------------
    findViewById(R.id.alertPeriod_btn).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The ids listed here are the ones alertPeriodCallback matches on msg.arg1; an id
            // missing from either place would leave the period unchanged.
            PopupActions.showPopup(activity,
                    alertPeriodCallback,
                    R.layout.sel_alert_period_dlg,
                    new int[]{R.id.per_3000ms, R.id.per_5000ms, R.id.per_10000ms, R.id.per_15000ms, R.id.per_30000ms },
                    activity.getString(R.string.text_AlertPeriodC),
                    v);
        }
    });
    //-------------
    findViewById(R.id.actOnSelected_btn_ll).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The trigger popup and the kind popup both report to selectedAlertCallback. Its
            // switch can tell them apart because case labels must be distinct constants, so the
            // two id sets cannot overlap.
            PopupActions.showPopup(activity,
                    selectedAlertCallback,
                    R.layout.sel_alert_on_dlg,
                    new int[]{
                            R.id.btn_no_alert,
                            R.id.alert_callsms,
                            R.id.alert_call,
                            R.id.alert_sms },
                    activity.getString(R.string.text_AlertOnC),
                    v);
        }
    });
    //-------------
    findViewById(R.id.actTypeSelected_btn_ll).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PopupActions.showPopup(activity,
                    selectedAlertCallback,
                    R.layout.sel_alert_type_dlg,
                    new int[]{
                            R.id.alert_flau,
                            R.id.alert_fl,
                            R.id.alert_au },
                    activity.getString(R.string.text_AlertC),
                    v);
        }
    });
    //-------------
    findViewById(R.id.actOn_btn_ll).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same trigger popup as above, but routed to otherAlertCallback, so the choice changes
            // only the other group's fields.
            PopupActions.showPopup(activity,
                    otherAlertCallback,
                    R.layout.sel_alert_on_dlg,
                    new int[]{
                            R.id.btn_no_alert,
                            R.id.alert_callsms,
                            R.id.alert_call,
                            R.id.alert_sms },
                    activity.getString(R.string.text_AlertOnC),
                    v);
        }
    });
    //-------------
    findViewById(R.id.actType_btn_ll).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PopupActions.showPopup(activity,
                    otherAlertCallback,
                    R.layout.sel_alert_type_dlg,
                    new int[]{
                            R.id.alert_flau,
                            R.id.alert_fl,
                            R.id.alert_au },
                    activity.getString(R.string.text_AlertC),
                    v);
        }
    });
    //----------
    findViewById(R.id.viewSel_btn_ll).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent confDlgActIntent = new Intent(getApplicationContext(), PhoneContactsListAct.class);
            confDlgActIntent.putExtra("m", 0);
            startActivityForResult(confDlgActIntent, 1130);
        }
    });
    ((CheckBox) findViewById(R.id.callBlocker_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The flag is stored as "0" or "1" at once through setConfigValue;
            // updateCallBlockerViews then re-reads it to grey out or enable the white-list,
            // black-list and schedule buttons.
            if( !isChecked)
                configStore.setConfigValue(activity, activity.getString(R.string.appCfg_callSmsFilterEnabled), "0");
            else
                configStore.setConfigValue(activity, activity.getString(R.string.appCfg_callSmsFilterEnabled), "1");

            updateCallBlockerViews();
        }
    });
    findViewById(R.id.set_white_list_iv).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), WhiteListAct.class);
            startActivityForResult(intent, 1131);
        }
    });
    findViewById(R.id.set_black_list_iv).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), BlackListAct.class);
            startActivityForResult(intent, 1132);
        }
    });
    findViewById(R.id.set_schedule_iv).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), SetDailyPeriodsAct.class);
            startActivity(intent);
        }
    });
    //------------
    findViewById(R.id.files_path).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BackupUploader backupUploader = new BackupUploader();
            backupUploader.chooseFolder( activity );
        }
    });
    //-----------
    findViewById(R.id.bcp_password_et).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                // The password field works as a button: its current text seeds the edit dialog,
                // and passwordCallback stores the result and rewrites the field.
                String initText = ((TextView) findViewById( R.id.bcp_password_et)).getText().toString();
                if( null == initText)
                    initText = "";
                NameEditDialog.showNameDialog( activity,
                        v,
                        getString(R.string.text_PasswordC),
                        initText,
                        passwordCallback);
        }
    });
    //-------------
    findViewById(R.id.bcp_btn).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The backup and restore buttons share one handler, and onBackupRestoreClick tells
            // them apart by view id.
            onBackupRestoreClick( v);
        }
    });
    //-------------
    findViewById(R.id.rst_btn).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackupRestoreClick( v);
        }
    });
    //---------
    findViewById(R.id.pp_btn_iv).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.pp_url_text)));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    });

    //---
    progressDialog = new ProgressDialog(activity);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progressDialog.setCancelable(false);
    progressDialog.setIndeterminate(false);
    //----------
    {
        // Reads the same package-named preferences file and key that passwordCallback writes, so
        // the saved password reappears on the next launch.
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        ((TextView) findViewById(R.id.bcp_password_et)).setText(prefs.getString(getString(R.string.appBackupPass_shPrefName), ""));
    }
    //---------
    configStore.initDatabase( "" + Locale.getDefault());
    //-----
    try
    {
        //  App. Version Label
        VersionLabel versionLabel = new VersionLabel();
        // Both steps share this try block, so an exception from showVersion also leaves
        // appStore_btn without a click listener.
        versionLabel.showVersion(getApplicationContext(), (TextView) findViewById(R.id.appVersion_tv));

        //----
        findViewById(R.id.appStore_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.text_appDownloadUrl)));
            startActivity(intent);
            }
        });
    }
    catch (Exception ex) {

    }

    //------------
    }   //  of    void onCreate( Bundle savedInstanceState)
//---------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or screen returns a result other than RESULT_OK, so nothing below
        // runs for it.
        if (resultCode != RESULT_OK)
            return;

        // Hands the picked folder to BackupUploader, then moves the storage directory only when
        // the uploader reports it is ready.
        if( requestCode == 17032)
        {
            BackupUploader backupUploader = new BackupUploader();
            backupUploader.handleResult(activity, data);
            //-----
            if( false == backupUploader.isReady(activity) )
                return;
            //-----
            ConfigDatabase.relocateStorageDir( activity);
            return;
        }
        else
        if( requestCode == 17033)
        {
            // Runs the same folder handling as 17032 and then starts a backup straight away, so
            // one folder grant both sets up storage and produces a backup.
            BackupUploader backupUploader = new BackupUploader();
            backupUploader.handleResult(activity, data);
            //-----
            if( false == backupUploader.isReady(activity) )
                return;
            //-----
                ConfigDatabase.relocateStorageDir( activity);
            //-----
            new BackupRestoreTask(MODE_BACKUP, getResources().getString(R.string.text_backup_waitMsg)).execute();
        }
        else
        if( requestCode == 17034)
        {
            BackupUploader backupUploader = new BackupUploader();
            // The picked URI is saved through persistUri before the restore task starts, so the
            // same source can be offered again later.
            restoreUri = backupUploader.getPickedUri(activity, data);
            backupUploader.persistUri( getApplicationContext(), restoreUri);    //  store this uri for next time
            //---
            try {
                new BackupRestoreTask(MODE_RESTORE, getResources().getString(R.string.text_restore_waitMsg)).execute();
            } catch (Exception ex) {
            }
            return;
        }

        // The file manager returns a directory path under appCfgParam_filesDir; it is stored in
        // config at once and also kept in bcpPath for saveSettings.
        if (requestCode == getResources().getInteger(R.integer.MY_FILE_MANAGER_ACTIVITY_ID)) {
            //-----------------
            bcpPath = data.getStringExtra(getResources().getString(R.string.appCfgParam_filesDir));
            configStore.updateConfigValue(activity, activity.getString(R.string.appCfg_bcpPath), bcpPath);
        }
        // The path comes back under the same extra key as the directory above; without that extra
        // nothing happens. The path is turned into a file URI so the restore task reads it like a
        // picked document.
        if( requestCode == 83925)
        {
            //--------
            if( ! data.hasExtra( getResources().getString(R.string.appCfgParam_filesDir) ) )
                return;
            backupFilePath = data.getStringExtra(getResources().getString(R.string.appCfgParam_filesDir));
            restoreUri = Uri.fromFile(new File(backupFilePath));
            new BackupRestoreTask(MODE_RESTORE, getResources().getString(R.string.text_wait)).execute();
        }
        if( requestCode == 121)
        {
            // The tone title fills the button, with "-" when it is null; the URI is kept as a
            // string, or null when none was picked.
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            rmdToneName = RingtoneManager.getRingtone(getApplicationContext(), uri).getTitle(getApplicationContext());
            rmdToneUri = uri != null ? uri.toString() : null;
            ((Button) findViewById(R.id.rmdAlert_btn)).setText(rmdToneName != null ? rmdToneName : "-");
        }

    }   //  of   protected void onActivityResult( int requestCode, int resultCode, Intent data)
//-----------------------------------------------------------------------------------------------
    Handler.Callback alertPeriodCallback = new Handler.Callback() {
        // Turns the clicked popup id into milliseconds, for example per_10000ms gives 10000. An
        // unmatched id leaves alertPeriodMs as it was, and returning true marks the message as
        // handled.
        @Override
        public boolean handleMessage(Message msg) {
        //---------------------------------------
        switch (msg.arg1)
        {
            case R.id.per_3000ms: alertPeriodMs = 3000;
                break;
            case R.id.per_5000ms: alertPeriodMs = 5000;
                break;
            case R.id.per_10000ms: alertPeriodMs = 10000;
                break;
            case R.id.per_15000ms: alertPeriodMs = 15000;
                break;
            case R.id.per_30000ms: alertPeriodMs = 30000;
                break;
        }
        //----------------------------
        refreshAlertButtons();
        return true;
        }
    };
//-----------------------------------------------------------------------------------------------
    Handler.Callback selectedAlertCallback = new Handler.Callback() {
        // Maps each id to a code, for example alert_callsms sets selectedAlertOn to 3, which
        // alertOnTextRes shows as text_CallSms. Trigger ids change only the trigger code and kind
        // ids only the kind code.
        @Override
        public boolean handleMessage(Message msg) {
            //---------------------------------------
            switch (msg.arg1)
            {
                case R.id.btn_no_alert: selectedAlertOn = 0;
                    break;
                case R.id.alert_callsms: selectedAlertOn = 3;
                    break;
                case R.id.alert_call: selectedAlertOn = 1;
                    break;
                case R.id.alert_sms: selectedAlertOn = 2;
                    break;
                case R.id.alert_flau: selectedAlertType = 3;
                    break;
                case R.id.alert_fl: selectedAlertType = 1;
                    break;
                case R.id.alert_au: selectedAlertType = 2;
                    break;
            }
            //----------------------------
            refreshAlertButtons();
            return true;
        }   //  of   public void handleMessage(Message msg)
    };
//-----------------------------------------------------------------------------------------------
    Handler.Callback otherAlertCallback = new Handler.Callback() {
        // Same mapping as selectedAlertCallback, but it writes only the other group's fields.
        @Override
        public boolean handleMessage(Message msg) {
            //---------------------------------------
            switch (msg.arg1)
            {
                case R.id.btn_no_alert: otherAlertOn = 0;
                    break;
                case R.id.alert_callsms: otherAlertOn = 3;
                    break;
                case R.id.alert_call: otherAlertOn = 1;
                    break;
                case R.id.alert_sms: otherAlertOn = 2;
                    break;
                case R.id.alert_flau: otherAlertType = 3;
                    break;
                case R.id.alert_fl: otherAlertType = 1;
                    break;
                case R.id.alert_au: otherAlertType = 2;
                    break;
            }
            //----------------------------
            refreshAlertButtons();
            return true;
        }
    };
//-----------------------------------------------------------------------------------------------
    Handler.Callback passwordCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Anything other than a String leaves the stored password untouched and returns false.
            if( !(msg.obj instanceof  String) )
                return false;
            //-----
            String newPass = (String) msg.obj;
            if(null == newPass)
                newPass = "";

            // Input longer than 32 characters is cut to its first 32; for example, 40 typed
            // characters store only the first 32.
            if( !newPass.isEmpty())
                if( newPass.length() > 32)
                    newPass = newPass.substring(0, 32);

            //------
            SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(getString(R.string.appBackupPass_shPrefName), newPass);
            // commit writes synchronously, so the preference is on disk before the field shows the
            // new text.
            editor.commit();
            ((TextView) findViewById(R.id.bcp_password_et)).setText( newPass);
            return true;
        }   //  of handleMessage(Message msg)
    };
//-----------------------------------------------------------------------------------------------
//-----------------------------------------------------------------------------------------------
    Handler.Callback volumeCallback = new Handler.Callback() {
        // msg.arg1 carries the chosen level in stream units; saveVolume stores it and redraws the
        // percentage label.
        @Override
        public boolean handleMessage(Message msg) {
            //---------------------------------------
            int vol = msg.arg1;
            saveVolume(vol);
            return true;
        }   //  of handleMessage(Message msg)
    };
//-----------------------------------------------------------------------------------------------
    private int alertOnTextRes(int selectedOn)
    {
        // Turns a trigger code into its label resource; any other value, including the -1 marker
        // for "not loaded", returns -1.
        switch( selectedOn)
        {
            case 0: return R.string.text_No;
            case 1: return R.string.text_Call;
            case 2: return R.string.text_SMS;
            case 3: return R.string.text_CallSms;
        }

        return -1;
    }
//-----------------------------------------------------------------------------------------------
    private int alertTypeTextRes( int selectedType) {
        // Turns a kind code (1 flash, 2 sound, 3 both) into its label resource, or -1 for any
        // other value.
        switch (selectedType) {
            case 1:
                return R.string.text_FlashOnly;
            case 2:
                return R.string.text_SoundOnly;
            case 3:
                return R.string.text_FlashSound;
        }
        return -1;
    }
//---------------------------------------------------------------------------------------------------------------------------------
    private int alertPeriodTextRes( int alertPeriod_ms) {
        // Only the five periods the popup offers have a label; any other millisecond value returns
        // -1.
        switch (alertPeriod_ms) {
            case 3000:
                return R.string.text_3secs;
            case 5000:
                return R.string.text_5secs;
            case 10000:
                return R.string.text_10secs;
            case 15000:
                return R.string.text_15secs;
            case 30000:
                return R.string.text_30secs;
        }
        return -1;
    }
//-----------------------------------------------------------------------------------------------
    private void refreshAlertButtons()
    {
    ((TextView) findViewById(R.id.actOnSelected_btn)).setText( activity.getString( alertOnTextRes( selectedAlertOn) ) );
    ((TextView) findViewById(R.id.actTypeSelected_btn)).setText( activity.getString( alertTypeTextRes( selectedAlertType) ) );
    ((TextView) findViewById(R.id.actOn_btn)).setText( activity.getString( alertOnTextRes( otherAlertOn) ) );
    ((TextView) findViewById(R.id.actType_btn)).setText( activity.getString( alertTypeTextRes( otherAlertType) ) );
    //--------
    //  an unmatched value below keeps the icon chosen for the previous button
    int ico = -1;

    // The "all" and kind icons are resolved from theme attributes so they follow the current
    // theme, while the none, call and SMS icons are fixed drawables. For example, selectedAlertOn
    // 3 shows ic_listlen_all_drawable.
    if( selectedAlertOn == 0)
        ico = R.drawable.ic_unavailable;
    else
    if( selectedAlertOn == 3)
        ico = ThemeUtil.resolveDrawable( activity, R.attr.ic_listlen_all_drawable );
    else
    if( selectedAlertOn == 1)
        ico = R.drawable.ic_call_cn;
    else
    if( selectedAlertOn == 2)
        ico = R.drawable.ic_sms_cn;
    ((ImageView) findViewById(R.id.actOnSelected_btn_ico)).setImageResource( ico);
    //------
    if( selectedAlertType == 2)
        ico = ThemeUtil.resolveDrawable( activity, R.attr.ic_bell_green_light_drawable );
    else
    if( selectedAlertType == 1)
        ico = ThemeUtil.resolveDrawable( activity, R.attr.ic_bulb_on_drawable );
    else
    if( selectedAlertType == 3)
        ico = ThemeUtil.resolveDrawable( activity, R.attr.ic_listlen_all_drawable );
    ((ImageView) findViewById(R.id.actTypeSelected_btn_ico)).setImageResource( ico);
    //------
    if( otherAlertOn == 0)
        ico = R.drawable.ic_unavailable;
    else
    if( otherAlertOn == 3)
        ico = ThemeUtil.resolveDrawable( activity, R.attr.ic_listlen_all_drawable );
    else
    if( otherAlertOn == 1)
        ico = R.drawable.ic_call_cn;
    else
    if( otherAlertOn == 2)
        ico = R.drawable.ic_sms_cn;
    ((ImageView) findViewById(R.id.actOn_btn_ico)).setImageResource( ico);
    //------
    if( otherAlertType == 2)
        ico = ThemeUtil.resolveDrawable( activity, R.attr.ic_bell_green_light_drawable );
    else
    if( otherAlertType == 1)
        ico = ThemeUtil.resolveDrawable( activity, R.attr.ic_bulb_on_drawable );
    else
    if( otherAlertType == 3)
        ico = ThemeUtil.resolveDrawable( activity, R.attr.ic_listlen_all_drawable );
    ((ImageView) findViewById(R.id.actType_btn_ico)).setImageResource( ico);
    //------
    ((Button) findViewById(R.id.alertPeriod_btn)).setText( activity.getString( alertPeriodTextRes( alertPeriodMs) ) );
    }
//-----------------------------------------------------------------------------------------------
    private void updateCallBlockerViews() {
        //---------------------
        int callSmsFilterEnabled = 0;
        // A missing or non-numeric value makes parseInt throw; it is then marked -1 and treated as
        // 0, that is disabled. Any other non-zero value enables the three buttons, so stored "2"
        // behaves like "1".
        try {
            callSmsFilterEnabled = Integer.parseInt(configStore.getConfigValue(getApplicationContext(), getString(R.string.appCfg_callSmsFilterEnabled)));
        } catch (Exception ex) {
            callSmsFilterEnabled = -1;
        }
        //-----
        if (callSmsFilterEnabled == -1)
            callSmsFilterEnabled = 0;
        //-----
        if (callSmsFilterEnabled == 0) {
            ((TextView) findViewById(R.id.white_list_lbl_tv)).setTextColor( ThemeUtil.resolveColor( activity, R.attr.textGrayColor) );
            ((TextView) findViewById(R.id.black_list_lbl_tv)).setTextColor( ThemeUtil.resolveColor( activity, R.attr.textGrayColor) );
            ((TextView) findViewById(R.id.schedule_lbl_tv)).setTextColor( ThemeUtil.resolveColor( activity, R.attr.textGrayColor) );

            ((ImageView) findViewById(R.id.set_white_list_iv)).setImageResource( ThemeUtil.resolveDrawable( activity, R.attr.ic_white_list_off));
            ((ImageView) findViewById(R.id.set_black_list_iv)).setImageResource( ThemeUtil.resolveDrawable( activity, R.attr.ic_black_list_off));
            ((ImageView) findViewById(R.id.set_schedule_iv)).setImageResource( R.drawable.clock_ico_off);

            // Disabling the icons stops their click listeners from opening the list and schedule
            // screens while filtering is off.
            findViewById(R.id.set_white_list_iv).setEnabled( false);
            findViewById(R.id.set_black_list_iv).setEnabled( false);
            findViewById(R.id.set_schedule_iv).setEnabled( false);
        } else {
            ((TextView) findViewById(R.id.white_list_lbl_tv)).setTextColor( ThemeUtil.resolveColor( activity, R.attr.textYellowColor) );
            ((TextView) findViewById(R.id.black_list_lbl_tv)).setTextColor( ThemeUtil.resolveColor( activity, R.attr.textYellowColor) );
            ((TextView) findViewById(R.id.schedule_lbl_tv)).setTextColor( ThemeUtil.resolveColor( activity, R.attr.textYellowColor) );

            ((ImageView) findViewById(R.id.set_white_list_iv)).setImageResource( ThemeUtil.resolveDrawable( activity, R.attr.ic_white_list) );
            ((ImageView) findViewById(R.id.set_black_list_iv)).setImageResource( ThemeUtil.resolveDrawable( activity , R.attr.ic_black_list) );
            ((ImageView) findViewById(R.id.set_schedule_iv)).setImageResource( ThemeUtil.resolveDrawable( activity, R.attr.ic_clock_white_drawable) );

            findViewById(R.id.set_white_list_iv).setEnabled( true);
            findViewById(R.id.set_black_list_iv).setEnabled( true);
            findViewById(R.id.set_schedule_iv).setEnabled( true);
            //----------------------------------------------------

        }

    }   //  private void updateCallBlockerViews()
//-----------------------------------------------------------------------------------------------
    @Override
    protected void onPause() {
        // Pauses the banner along with the activity; adView is null in screenshot mode.
        super.onPause();
        if( adView != null)
            adView.pause();
    }
//-----------------------------------------------------------------------------------------------
    @Override
    protected void onResume() {
        super.onResume();
        if( adView != null)
            adView.resume();
    }
//-----------------------------------------------------------------------------------------------
    @Override
    protected void onDestroy() {
        // The banner and database helper are released before super.onDestroy; the helper may
        // already have been closed by saveSettings.
        if( adView != null)
            adView.destroy();
        if( dbHelper != null )
            dbHelper.close();
        super.onDestroy();
    }
//-----------------------------------------------------------------------------------------------
    @Override
    protected void onStart() {
        // When checkPermissions returns true, a dialog is shown and the method returns early,
        // skipping the alarm stop and the settings load. If the user confirms (arg1 1),
        // permissions are requested again, and onRequestPermissionsResult later loads the
        // settings.
        super.onStart();
        //-------
        if ( true == PermissionHelper.checkPermissions( activity, permissionHandler, true ) ) {
            ThemeUtil.showPermissionDialog( activity, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if( 1 == msg.arg1)
                        PermissionHelper.checkPermissions( activity, permissionHandler, false);
                    return false;
                }
            } );
            //-----------
            return;
        }
        //----------------
        SharedPreferences.Editor editor = getSharedPreferences( getApplicationContext().getPackageName(), Context.MODE_PRIVATE).edit();
        // Clears the "alen" flag and stops both alarm services, so opening this screen with
        // permissions in place silences any alarm that is running.
        editor.putBoolean( "alen", false);
        editor.commit();
        //-----
        AlarmAudioService.releaseWakeLock( activity);
        AlarmFlashService.releaseWakeLock( activity);

        //---- stop the audio alarm -----
        Intent audioAlertService_Intent = new Intent( activity , AlarmAudioService.class);
        activity.stopService(audioAlertService_Intent);

        //---- stop the visual (flashlight) alarm  ----  -
        Intent visualAlertService_Intent = new Intent( activity , AlarmFlashService.class);
        activity.stopService( visualAlertService_Intent);

        //--------
        loadSettings();
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    private void saveSettings() {
        //-------
        BatteryOptimiser batteryOptimiser = new BatteryOptimiser();
        // Without the battery-optimisation exemption nothing is saved. The dialog's callback asks
        // for the exemption, and the user must press OK again afterwards.
        if( false == batteryOptimiser.isIgnoringOptimisation( activity))
        {
            ThemeUtil.showDialog(activity, activity.getString(R.string.text_batteryOptimiserOFFrequired) , null, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    batteryOptimiser.requestIgnore( activity);
                    return false;
                }
            });
            //--------------
            return;
        }
        //------
        String table_config = getApplicationContext().getResources().getString( R.string.tbl_config );
        //----
        String bcpPathUpdate = this.bcpPath;
        // The backup path is written only when it is non-null and non-empty, so an unset path
        // never overwrites the stored one.
        if( bcpPathUpdate != null )
            if( bcpPathUpdate.length() > 0 )
                configStore.updateConfigValue( activity, activity.getString( R.string.appCfg_bcpPath), this.bcpPath  );
        //----
        ContentValues configUpdate = new ContentValues();
        //----
        configUpdate.clear();
        // The tone name and URI are updated directly as WHERE param_name = key. A null field
        // stores SQL NULL, and if the key row is missing nothing is inserted.
        configUpdate.put(getResources().getString(R.string.tc_cfg_param_value), rmdToneName );
        String where = getApplicationContext().getResources().getString(R.string.tc_cfg_param_name) + " = ?";
        dbHelper.getWritableDatabase().update(table_config, configUpdate, where, new String[]{getResources().getString( R.string.appCfg_rmdToneName)});
        //----
        configUpdate.clear();
        configUpdate.put(getResources().getString(R.string.tc_cfg_param_value), rmdToneUri );
        where = getApplicationContext().getResources().getString(R.string.tc_cfg_param_name) + " = ?";
        dbHelper.getWritableDatabase().update(table_config, configUpdate, where, new String[]{getResources().getString( R.string.appCfg_rmdToneUriStr)});
        //---
        configStore.updateConfigValue( activity, activity.getString( R.string.appCfg_alertPeriodMs), "" + alertPeriodMs  );
        // Codes are stored as decimal strings, for example selectedAlertOn 3 becomes "3", which
        // loadSettings reads back with getAsInteger.
        configStore.updateConfigValue( activity, activity.getString( R.string.appCfg_alertOn4SelectedTns), "" + selectedAlertOn  );
        configStore.updateConfigValue( activity, activity.getString( R.string.appCfg_alertType4SelectedTns), "" + selectedAlertType  );
        configStore.updateConfigValue( activity, activity.getString( R.string.appCfg_alertOn4OtherTns), "" + otherAlertOn  );
        configStore.updateConfigValue( activity, activity.getString( R.string.appCfg_alertType4OtherTns), "" + otherAlertType  );
        //----
        dbHelper.close();
        //----
        finish();
        //----
    }   //  of   private void saveSettings()
    //---------------------------------------------------------------------------------------------------------------------------------
    private void loadSettings()
    {
        // A null or empty config returns early, leaving the views as inflated and the alert fields
        // at -1.
        if( configStore == null)
            configStore = new ConfigDatabase( getApplicationContext() );
        //----------
        ContentValues configData_tmp = ConfigDatabase.readAllConfig( getApplicationContext() );
        if( configData_tmp == null || configData_tmp.size() == 0)
            return;
         //---------
        if( this.bcpPath == null)
            this.bcpPath  = configData_tmp.getAsString( getResources().getString( R.string.appCfg_bcpPath) );
        // The first backup path seen becomes the default used as the backup target by
        // BackupRestoreTask.
        if( this.defaultBcpPath == null)
            this.defaultBcpPath = this.bcpPath;

        boolean bcpPathExternal = false;
        {
           // A path counts as external when removing "/mnt" shortens it, that is when it contains
           // "/mnt"; for example "/mnt/sdcard/x" is external.
           String bcpPathTmp = this.bcpPath;
            //---
            if( bcpPathTmp != null )
                bcpPathTmp = bcpPathTmp.trim();
            //---
            if( bcpPathTmp != null )
                if( bcpPathTmp.replace("/mnt", "").length() < bcpPathTmp.length() )
                    bcpPathExternal = true;
        }
        //---------------
        if( this.bcpPath !=  null)
        {
            File file = new File( this.bcpPath);
            // Missing backup directories are created; any exception from mkdirs is ignored and
            // loading continues.
            if( file.isDirectory() == false)
            try {
                file.mkdirs();
            } catch (Exception ex) {
            }
        }
        //-----

        if( configData_tmp.getAsInteger( getApplicationContext().getResources().getString(R.string.appCfg_runState) ) == 0  )
        {
            ((ToggleButton) findViewById(R.id.runState_btn)).setChecked( false);
        }
        else
            ((ToggleButton) findViewById(R.id.runState_btn)).setChecked( true);
        //---- remindered audio alert --------
        if( rmdToneName == null )
            rmdToneName = configData_tmp.getAsString( getApplicationContext().getResources().getString( R.string.appCfg_rmdToneName) );
        if( rmdToneUri == null )
            rmdToneUri =  configData_tmp.getAsString( getApplicationContext().getResources().getString( R.string.appCfg_rmdToneUriStr) );
        // A missing or empty tone name shows as "?" on the button.
        if( null == rmdToneName)
            rmdToneName = "?";
        if( rmdToneName.isEmpty() )
            rmdToneName = "?";
        //-----
        ((Button) findViewById(R.id.rmdAlert_btn)).setText( rmdToneName  );
        //-----
        int rmdVolume = Integer.parseInt( configData_tmp.getAsString( getApplicationContext().getResources().getString( R.string.appCfg_rmdVolume) ) );
        // The percentage is 100 * volume / max for the music stream, using integer division; for
        // example 7 of 15 gives 700 / 15 = 46, shown as "46 %". Multiplying first keeps 46 rather
        // than 0.
        AudioManager audioManager = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        ((Button) findViewById(R.id.rmdVol_btn)).setText( ( 100*rmdVolume / ( audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC) ) ) + " %"  );
        //-----
        alertPeriodMs = configData_tmp.getAsInteger( activity.getString( R.string.appCfg_alertPeriodMs ) );
        // A stored -1 means unset: the default is written, the table is read again and the value
        // is taken from the fresh read. The defaults are period 30000, selected trigger 0,
        // selected kind 3, other trigger 0 and other kind 1.
        if( alertPeriodMs == -1)
        {
            configStore.setConfigValue( activity, getString( R.string.appCfg_alertPeriodMs), "30000");
            configData_tmp = ConfigDatabase.readAllConfig( getApplicationContext() );
            alertPeriodMs = configData_tmp.getAsInteger( activity.getString( R.string.appCfg_alertPeriodMs ) );
        }
        selectedAlertOn = configData_tmp.getAsInteger( activity.getString( R.string.appCfg_alertOn4SelectedTns ) );
         if( selectedAlertOn == -1)
        {
            configStore.setConfigValue( activity, getString( R.string.appCfg_alertOn4SelectedTns), "0");
            configData_tmp = ConfigDatabase.readAllConfig( getApplicationContext() );
            selectedAlertOn = configData_tmp.getAsInteger( activity.getString( R.string.appCfg_alertOn4SelectedTns ) );
        }
        selectedAlertType = configData_tmp.getAsInteger( activity.getString( R.string.appCfg_alertType4SelectedTns ) );
        if( selectedAlertType == -1)
        {
            configStore.setConfigValue( activity, getString( R.string.appCfg_alertType4SelectedTns), "3");
            configData_tmp = ConfigDatabase.readAllConfig( getApplicationContext() );
            selectedAlertType = configData_tmp.getAsInteger( activity.getString( R.string.appCfg_alertType4SelectedTns ) );
        }
        otherAlertOn = configData_tmp.getAsInteger( activity.getString( R.string.appCfg_alertOn4OtherTns) );
        if( otherAlertOn == -1)
        {
            configStore.setConfigValue( activity, getString( R.string.appCfg_alertOn4OtherTns), "0");
            configData_tmp = ConfigDatabase.readAllConfig( getApplicationContext() );
            otherAlertOn = configData_tmp.getAsInteger( activity.getString( R.string.appCfg_alertOn4OtherTns ) );
        }
        otherAlertType = configData_tmp.getAsInteger( activity.getString( R.string.appCfg_alertType4OtherTns ) );
        if( otherAlertType == -1)
        {
            configStore.setConfigValue( activity, getString( R.string.appCfg_alertType4OtherTns), "1");
            configData_tmp = ConfigDatabase.readAllConfig( getApplicationContext() );
            otherAlertType = configData_tmp.getAsInteger( activity.getString( R.string.appCfg_alertType4OtherTns ) );
        }
        //----------------------
        int callSmsFilterEnabled = 0;
        // A parse failure counts as 0, and only exactly 1 ticks the checkbox.
        try {
            callSmsFilterEnabled = Integer.parseInt(configStore.getConfigValue(getApplicationContext(), getString(R.string.appCfg_callSmsFilterEnabled)));
        } catch (Exception ex) {
            callSmsFilterEnabled = 0;
        }
        //-----
        if( callSmsFilterEnabled == 1)
            ((CheckBox) findViewById(R.id.callBlocker_cb)).setChecked( true );
        else
            ((CheckBox) findViewById(R.id.callBlocker_cb)).setChecked( false );
        // Changing the checkbox above already ran updateCallBlockerViews through its listener;
        // this call covers the case where the state did not change.
        updateCallBlockerViews();
        //----------------------
        refreshAlertButtons();
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without calling saveSettings, so popup choices that were not saved are
        // lost.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }   //  of     public boolean onKeyDown(int keyCode, KeyEvent event)
//-----------------------------------------------------------------------------------------------
    class BackupRestoreTask extends AsyncTask<Void, Void, Integer> {
        //--------------------
        String message = null;
        /**
         * Chooses the backup or restore branch; succeeded is written in doInBackground and read in
         * onPostExecute, and AsyncTask makes that write visible on the UI thread.
         */
        int mode = 0;
        boolean succeeded = false;

        public BackupRestoreTask(int mode, String message) {
            this.message = message;
            this.mode = mode;
        }

        /**
         * Runs on the UI thread before the work starts: it puts the wait message on the overlay
         * and shows the overlay.
         */
        @Override
        protected void onPreExecute() {
            ((TextView) findViewById(R.id.progress_spinner_tv)).setText( message);
            findViewById(R.id.running_circle_progress_rl).setVisibility( View.VISIBLE );
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Runs off the UI thread. A backup stores the returned path in backupFilePath for the
            // result popup; a restore sets succeeded only when restoreBackup returns true. A mode
            // that is neither does nothing.
            if( mode == MODE_BACKUP)
                backupFilePath = BackupHelper.createBackup( defaultBcpPath , activity, dbHelper, true);
            else
            if( mode == MODE_RESTORE )
                if (BackupHelper.restoreBackup( BackupHelper.modeRestore, restoreUri, activity, dbHelper))
                    succeeded = true;
            //--------
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if( null == activity )
                return;
            //----------
             findViewById(R.id.running_circle_progress_rl).setVisibility( View.GONE );
            //-------
            if( mode == MODE_RESTORE) {
                // On a failed restore the overlay is already hidden; a toast is shown and the
                // screen stays open.
                if( !succeeded) {
                    ThemeUtil.showToast( activity, activity.getString( R.string.text_failed) );
                    return;
                }
                //----
                ((TextView) findViewById(R.id.progress_spinner_tv)).setText(getResources().getString(R.string.text_ok));
                //--------------------------
                finish();   // exit and let the restored configuration be reloaded
                // Starts a fresh instance of this class, so onCreate and loadSettings read the
                // restored config; the fade replaces the default transition.
                activity.startActivity( (new Intent( activity, activity.getClass() )).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)  );
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            else
                if( mode == MODE_BACKUP)
                {
                    // The backup result popup is anchored to the backup button whether the backup
                    // succeeded or failed.
                    findViewById(R.id.running_circle_progress_rl).setVisibility( View.GONE );
                    //------------------
                    showFileBackupResultDlg( findViewById(R.id.bcp_btn) );
                }
        }   //  of   protected void onPostExecute( Integer result)
    }
//---------------------------------------------------------------------------------------------------------------------------------
//  Show a popup dialog to Share the backup file -----------------------------------------------------------------------------
public void showFileBackupResultDlg( View anchor )
{
    //---
    String fileName = "";
    // Takes the part after the last separator, for example "/a/b/x.bak" gives "x.bak"; a path with
    // no separator leaves the name empty.
    if( backupFilePath != null )
        if( backupFilePath.contains( File.separator ) )
            fileName = backupFilePath.substring( backupFilePath.lastIndexOf( File.separator ) + 1 );
    //-----
    String storageType;
    //---
    BackupUploader backupUploader = new BackupUploader();
    // Looks up the backup folder URI; the file is then found by name inside that folder tree.
    Uri dirUri = backupUploader.getBackupUri(activity);
    // A failed backup (backupFilePath null or empty) skips the folder lookup and shows the failure
    // popup. Otherwise the dialog is skipped silently when there is no backup folder URI or when
    // the file is not found in that folder.
    boolean failed = null == backupFilePath || backupFilePath.isEmpty();
    if (dirUri == null && !failed)
        return;
    //---
    DocumentFile documentFile = failed ? null : DocumentFile.fromTreeUri(activity, dirUri).findFile(fileName);
    if (documentFile == null && !failed)
        return;
    //----------
    final Uri fileUri = failed ? null : documentFile.getUri();
    //--
    if (failed || !fileUri.getPath().contains(":")) {
        // A failed backup, or a document path without ':', is labelled as device storage.
        storageType = getString(R.string.text_DeviceStorageC);
    } else {
        // The name is taken after the last ':' and the volume before the first one, so
        // "/document/VOL:dir/f" gives name "/dir/f" and volume "/document/VOL". A volume without
        // the primary pattern is labelled SD card.
        fileName = File.separator + fileUri.getPath().substring(fileUri.getPath().lastIndexOf(":") + 1);
        String volumeName = fileUri.getPath().substring(0, fileUri.getPath().indexOf(":"));
        if (!volumeName.contains(getString(R.string.dirUriStrPattern_primary)))
            storageType = getString(R.string.text_SDcardStorageC);
        else
            storageType = getString(R.string.text_DeviceStorageC);
    }
    //----------------
    PopupDialog dialog = new PopupDialog();
    dialog.inflate( activity, R.layout.bcp_result_dlg );
    View dialogV = dialog.getContentView();
    final PopupWindow window = dialog.getPopupWindow();
    //----
    if( null == backupFilePath || backupFilePath.isEmpty() )
    {
        // Failure layout: red "failed" text, a cancel icon on the OK button and no share button,
        // so the share listener cannot run with a null URI.
        dialog.setTitle(" !");
        ((TextView)dialogV.findViewById(R.id.alert_text1)).setTextColor( ThemeUtil.resolveColor( activity, R.attr.textRedColor) );
        ((TextView)dialogV.findViewById(R.id.alert_text1)).setText( getString( R.string.text_failed) );
        //----
        ((ImageButton)dialogV.findViewById(R.id.ok_btn)).setImageResource( R.drawable.ic_cancel);
        dialogV.findViewById(R.id.share_btn).setVisibility( View.GONE  );
    }
    else {
        // Success layout: the storage type is the title and the file name can wrap over up to six
        // lines.
        dialog.setTitle(storageType);
        ((TextView) dialogV.findViewById(R.id.alert_text1)).setMaxLines( 6 );
        ((TextView) dialogV.findViewById(R.id.alert_text1)).setText( fileName);
    }
    dialogV.findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            // Sends the document URI with a temporary read grant. The subject joins the app name,
            // the backup label and today's date as formatted by TimeFormat.
            share.setDataAndType(fileUri   , "application/x-binary");
            //---

            share.putExtra(Intent.EXTRA_STREAM, fileUri  );
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - " + activity.getString( R.string.text_BackupC) + "  " +
                    TimeFormat.formatDate(getApplicationContext(), Calendar.getInstance()));
            startActivity(Intent.createChooser(share, getResources().getText(R.string.text_Send)));
        }
    });
    dialogV.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses the popup window that was taken from the dialog before it was shown.
            window.dismiss();
        }
    });
    //---
    dialog.show( activity, anchor, ThemeUtil.getPopupStyle(activity) );
}
//-----------------------------------------------------------------------------------------------
    public void saveVolume( int volume)
    {
        // Updates only the volume row of the config table, matched by its parameter name, and then
        // redraws the label with the same percentage formula as loadSettings.
        String table_config = activity.getString( R.string.tbl_config );
        //----
        ContentValues configUpdate = new ContentValues();
        //----
        configUpdate.clear();
        configUpdate.put(activity.getString( R.string.tc_cfg_param_value), "" + volume );
        String where = activity.getString( R.string.tc_cfg_param_name) + " = ?";
        dbHelper.getWritableDatabase().update(table_config, configUpdate, where, new String[]{activity.getString( R.string.appCfg_rmdVolume)});
        //--------
        AudioManager audioManager = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        ((Button) findViewById(R.id.rmdVol_btn)).setText( ( 100*volume / ( audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC) ) ) + " %"  );
    }   //  of public void saveVolume( int volume)
//-----------------------------------------------------------------------------------------------
    private boolean onBackupRestoreClick( View v)
    {
        //---
        if( v.getId() == findViewById( R.id.bcp_btn).getId()  )
        {
            BackupUploader backupUploader = new BackupUploader();
            // When folder access is ready the backup starts at once; otherwise only access is
            // requested, and the grant returns through onActivityResult.
            if( true == backupUploader.isReady( activity ) ) {

                new BackupRestoreTask(MODE_BACKUP, getResources().getString(R.string.text_backup_waitMsg)).execute();
            }
            else
                backupUploader.requestAccess( activity );
        }   //  of if( v.getId() == findViewById( R.id.bcp_btn).getId()  )
        else
        if( v.getId() == findViewById( R.id.rst_btn).getId()  )
        {
            BackupUploader backupUploader = new BackupUploader();
            Uri dirUri = null;
            // Restore passes the backup folder URI only when access is ready, otherwise null;
            // launchRestore receives it either way. The method always returns true.
            if( false == backupUploader.isReady( activity) )
                dirUri = null;
            else
                dirUri = backupUploader.getBackupUri(activity);
            //---
            backupUploader.launchRestore( activity, dirUri );
        }
        //----------------
        return true;
    }
//-----------------------------------------------------------------------------------------------
    private void showPrivacyConsentForm() {
        URL privacyUrl = null;
        try {
            // A malformed URL leaves privacyUrl null, and that null is passed to the form builder.
            privacyUrl = new URL(activity.getString(R.string.appShPref_prvplcy_url));
        } catch (MalformedURLException e) {
        }
        consentForm = new ConsentForm.Builder(activity, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormClosed( ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }

                    @Override
                    public void onConsentFormLoaded() {
                        // load() is asynchronous, so the form is shown here once loading completes
                        // rather than right after load().
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        consentForm.load();
    }
//-----------------------------------------------------------------------------------------------
    private void checkConsentStatus( Activity activity) {
        // Consent is only checked when Play Services are available (availability 0).
        if ( GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != 0 )
            return;
        //------
        ConsentInformation consentInformation = ConsentInformation.getInstance( activity);
        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                boolean lInEEA = ConsentInformation.getInstance( activity).isRequestLocationInEeaOrUnknown();
                // In the EEA or an unknown region, a personalised answer saves true, a
                // non-personalised answer saves false, and an unknown status opens the consent
                // form. Outside the EEA, true is saved without asking.
                if( true == lInEEA) {
                    switch (consentStatus) {
                        case PERSONALIZED:
                            saveAdConsent(activity, true);
                            break;
                        case NON_PERSONALIZED:
                            saveAdConsent(activity, false);
                            break;
                        case UNKNOWN:
                            showPrivacyConsentForm();
                            break;
                    }
                }
                else
                    saveAdConsent(activity, true);
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });
    }
//-----------------------------------------------------------------------------------------------
    private void saveAdConsent( Context context, boolean value) {
        // Stores the answer under appShPref_admobcns_eu in the package-named preferences; commit
        // writes it synchronously.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean( context.getString( R.string.appShPref_admobcns_eu), value);
        editor.commit();
    }
//---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Permission results are forwarded with the same handler that onStart passed to
        // checkPermissions.
        // All granted: the settings are shown now, as onStart skipped them (the request does not stop this screen).
        if( 0 == PermissionHelper.onPermissionResult( activity, permissionHandler, requestCode, permissions, grantResults) )
            loadSettings();
    }
//---------------------------------------------------------------------------------------------------------------------------------
}
