/*
 * End-to-end tests of configuration backup and restore, using a document tree over a temporary
 * folder that an ExternalStorageProvider serves. The tests press the config screen's buttons and
 * answer the document pickers with URIs carrying grant flags. They then idle the main looper so
 * posted work finishes, while AsyncTask bodies run inline. Checks cover the file written into the
 * folder, the result popup, values restored from the archive, and restores from bad inputs. Those
 * inputs are a wrong password, a foreign zip, a non-zip, a missing document and null; each returns
 * false and leaves config unchanged.
 */
package app.backup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.TextView;

import com.android.externalstorage.ExternalStorageProvider;

import gmin.app.flashsms.free.AppConfigActivity;
import gmin.app.flashsms.free.R;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * Fresh root for each test; the provider serves it, so documents written through the tree are
     * real files under it.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private File folder;
    /**
     * Tree for document "primary:Backups"; with the provider rooted at the temp folder, this is
     * the Backups folder that setUp creates.
     */
    private final Uri tree = DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, "primary:Backups");

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Grants the permissions listed by PermissionHelper, so the screen's actions are not
        // stopped by permission checks.
        shadowOf(app).grantPermissions(PermissionHelper.allPermissions);
        ExternalStorageProvider.setRootDir(tmp.getRoot());
        folder = new File(tmp.getRoot(), "Backups");
        folder.mkdirs();
        Robolectric.setupContentProvider(ExternalStorageProvider.class, ExternalStorageProvider.AUTHORITY);
        // Runs each AsyncTask body synchronously on the caller, so a single looper idle completes
        // both the background work and the posted results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Simulated picker result: the chosen URI plus read and write grant flags.
     */
    private Intent picked(Uri uri) {
        return new Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    private void set(int key, String value) {
        new ConfigDatabase(app).updateConfigValue(app, app.getString(key), value);
    }

    private String get(int key) {
        return ConfigDatabase.getConfigValue(app, app.getString(key));
    }

    /**
     * For example, doc("a.zip") names document "primary:Backups/a.zip" inside the tree.
     */
    private Uri doc(String name) {
        return DocumentsContract.buildDocumentUriUsingTree(tree, "primary:Backups/" + name);
    }

    @Test
    public void backupAndRestoreFromScreen() {
        AppConfigActivity act = Robolectric.buildActivity(AppConfigActivity.class).setup().get();
        set(R.string.appCfg_rmdToneName, "Zvonček <1> ♪");
        act.findViewById(R.id.bcp_btn).performClick();   // no folder yet: the folder picker first
        ShadowActivity.IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, req.intent.getAction());
        // Returning the tree lets the screen store the folder and go on to write the backup; the
        // idle runs the posted work.
        shadowOf(act).receiveResult(req.intent, Activity.RESULT_OK, picked(tree));
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one entry in the folder shows that one backup file was written there.
        String[] names = folder.list();
        assertEquals(1, names.length);
        TextView text = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.alert_text1);
        // The popup shows the path from the storage root, "/Backups/" followed by the file name.
        assertEquals("/Backups/" + names[0], text.getText().toString());

        set(R.string.appCfg_rmdToneName, "other");
        set(R.string.appCfg_rmdVolume, "9");
        // Both values were changed after the backup, so the restore must bring back the saved tone
        // name and the volume's earlier default "5".
        act.findViewById(R.id.rst_btn).performClick();
        req = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, req.intent.getAction());
        // The restore picker opens at the folder stored by the backup step.
        assertEquals(tree, req.intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI));
        shadowOf(act).receiveResult(req.intent, Activity.RESULT_OK, picked(doc(names[0])));
        shadowOf(Looper.getMainLooper()).idle();

        // Non-ASCII and markup characters survive the round trip through the archive.
        assertEquals("Zvonček <1> ♪", get(R.string.appCfg_rmdToneName));
        assertEquals("5", get(R.string.appCfg_rmdVolume));
        assertTrue(act.isFinishing());
        // After a restore the screen finishes and starts a fresh AppConfigActivity.
        assertEquals(AppConfigActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restoreFromFileManagerPath() {
        AppConfigActivity act = Robolectric.buildActivity(AppConfigActivity.class).setup().get();
        DatabaseHelper db = new DatabaseHelper(app);
        // Writes a backup under tmp/local and returns its path without going through the screen.
        String path = BackupHelper.createBackup(new File(tmp.getRoot(), "local").getPath(), act, db, false);
        db.close();
        set(R.string.appCfg_alertPeriodMs, "3000");
        // Request code 83925 with the path in the extra named by appCfgParam_filesDir is the
        // file-manager result this screen restores from.
        shadowOf(act).callOnActivityResult(83925, Activity.RESULT_OK,
                new Intent().putExtra(app.getString(R.string.appCfgParam_filesDir), path));
        shadowOf(Looper.getMainLooper()).idle();
        // 30000 was the value when the backup was made, so it replaces the 3000 set afterwards.
        assertEquals("30000", get(R.string.appCfg_alertPeriodMs));
        assertTrue(act.isFinishing());
    }

    @Test
    public void folderButtonPicksTheBackupFolder() {
        AppConfigActivity act = Robolectric.buildActivity(AppConfigActivity.class).setup().get();
        act.findViewById(R.id.files_path).performClick();
        ShadowActivity.IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, req.intent.getAction());
        // Request code 17032 marks the folder pick started from the path button.
        assertEquals(17032, req.requestCode);
        shadowOf(act).receiveResult(req.intent, Activity.RESULT_OK, picked(tree));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new storage.BackupUploader().isReady(act));
        assertEquals(tree, new storage.BackupUploader().getBackupUri(act));
        // This button only records the folder; unlike the backup button it writes no file.
        assertEquals(0, folder.list().length);   // no backup is made
    }

    @Test
    public void backupIntoRemovedFolderShowsFailure() {
        AppConfigActivity act = Robolectric.buildActivity(AppConfigActivity.class).setup().get();
        // Stores the folder as if it had been picked, skipping the picker.
        new storage.BackupUploader().handleResult(act, picked(tree));
        // Deleting the folder makes the backup write fail.
        assertTrue(folder.delete());
        act.findViewById(R.id.bcp_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(app.getString(R.string.text_failed), ((TextView) popup.findViewById(R.id.alert_text1)).getText().toString());
        // A failed backup hides the share button.
        assertEquals(View.GONE, popup.findViewById(R.id.share_btn).getVisibility());
    }

    @Test
    public void passwordProtectedBackupAndFailures() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).create().get();
        new ConfigDatabase(app).initDatabase("US");
        DatabaseHelper db = new DatabaseHelper(app);
        new storage.BackupUploader().handleResult(act, picked(tree));
        String pref = app.getString(R.string.appBackupPass_shPrefName);
        // The backup password is read from this shared preference.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString(pref, "s3cret").commit();

        String path = BackupHelper.createBackup(new File(tmp.getRoot(), "local").getPath(), act, db, true);
        assertTrue(new ZipFile(path).isEncrypted());
        Uri backup = doc(new File(path).getName());
        assertTrue(new File(folder, new File(path).getName()).isFile());
        set(R.string.appCfg_alertPeriodMs, "3000");
        // Restoring through the tree URI with the same password brings back the backed-up 30000.
        assertTrue(BackupHelper.restoreBackup(BackupHelper.modeRestore, backup, act, db));
        assertEquals("30000", get(R.string.appCfg_alertPeriodMs));

        // a foreign zip, a file that is no zip at all
        try (ZipFile foreign = new ZipFile(new File(folder, "foreign.zip"))) {
            ZipParameters p = new ZipParameters();
            p.setFileNameInZip("notes.txt");
            // A zip that holds only an unrelated text entry.
            foreign.addStream(new ByteArrayInputStream("<0>YWJj</0>".getBytes()), p);
        }
        try (FileOutputStream out = new FileOutputStream(new File(folder, "text.zip"))) {
            // A plain text file with a .zip name, not a zip archive.
            out.write("<t>FLASHALERTS_CFG</t>".getBytes());
        }
        set(R.string.appCfg_alertPeriodMs, "3000");
        // With the wrong password, even the real encrypted backup cannot be read.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString(pref, "wrong").commit();
        // Covers the wrong password, the foreign zip, the non-zip, a missing document and a null
        // URI; each must return false, and the message names the URI.
        for (Uri uri : new Uri[] { backup, doc("foreign.zip"), doc("text.zip"), doc("missing.zip"), null })
            assertFalse(String.valueOf(uri), BackupHelper.restoreBackup(BackupHelper.modeRestore, uri, act, db));
        // No failed restore changed the value, so it is still 3000.
        assertEquals("3000", get(R.string.appCfg_alertPeriodMs));
        db.close();
    }
}
