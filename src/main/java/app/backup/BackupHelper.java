/*
 * Settings move between ConfigBackup and a single-entry zip. createBackup joins the exported lines
 * with newlines, writes them as one entry and can hand the file to BackupUploader. restoreBackup
 * reads the first entry back, checks the header and splits the text into records of field lines.
 * Both methods take the password from the same shared preference, so an encrypted backup reads
 * back only with the password that was stored when it was written.
 */
package app.backup;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import gmin.app.flashsms.free.R;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import storage.BackupUploader;

/**
 * Writes the settings (ConfigBackup records, one line each) into a zip file, AES-encrypted with the
 * backup password when one is set, and reads them back.
 */
public class BackupHelper {
    /**
     * Any other mode passed to restoreBackup only reads and checks the file; it imports nothing.
     */
    public static final int modeRestore = 1;

    /**
     * NO_WRAP keeps the result on one line, and UTF-8 on both sides makes
     * decodeBase64(encodeBase64(s)) return s.
     */
    public static String encodeBase64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decodeBase64(String base64) {
        return new String(Base64.decode(base64, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    private static char[] backupPassword(Context context) {
        String pass = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getString(context.getString(R.string.appBackupPass_shPrefName), "");
        // An empty stored password counts as none: null makes ZipFile write, and ZipInputStream
        // read, without a password.
        return pass.isEmpty() ? null : pass.toCharArray();
    }

    /** Returns the path of the new zip file in dir, or null when it could not be written (or stored in the folder). */
    public static String createBackup(String dir, Activity act, DatabaseHelper db, boolean toFolder) {
        ArrayList<String> lines = ConfigBackup.exportConfigLines(act, db);
        // A null dir or null lines returns before any folder is created.
        if (dir == null || lines == null)
            return null;
        File folder = new File(dir);
        folder.mkdirs();
        // Each run of other characters becomes one underscore, so a name "My App!" gives
        // "My_App_", and the timestamp to the second is appended to it.
        String name = act.getString(R.string.app_name).replaceAll("[^A-Za-z0-9]+", "_") + "_"
                + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date()) + ".zip";
        File zip = new File(folder, name);
        StringBuilder text = new StringBuilder();
        // Every line ends with '\n', which is what restoreBackup splits records on.
        for (String line : lines)
            text.append(line).append('\n');

        char[] pass = backupPassword(act);
        ZipParameters params = new ZipParameters();
        params.setFileNameInZip(act.getString(R.string.bcp_zipEntryName));
        if (pass != null) {
            params.setEncryptFiles(true);
            params.setEncryptionMethod(EncryptionMethod.AES);
            params.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
        }
        try (ZipFile zipFile = new ZipFile(zip, pass)) {
            zipFile.addStream(new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.UTF_8)), params);
        } catch (Exception ex) {
            // A failed write deletes the partial file, so no broken backup is left in dir.
            zip.delete();
            return null;
        }
        // A null result from storeInFolder counts as failure.
        if (toFolder && new BackupUploader().storeInFolder(act, zip) == null)
            return null;
        return zip.getAbsolutePath();
    }

    /**
     * Reads a backup zip from uri with the backup password. False (and nothing changed) when the file
     * can't be read or decrypted or doesn't start with this app's header; with modeRestore each record's
     * field lines ("<0>base64", "<1>base64", ...) then go to ConfigBackup.importConfigLines.
     */
    public static boolean restoreBackup(int mode, Uri uri, Activity act, DatabaseHelper db) {
        if (uri == null)
            return false;
        String text;
        try (InputStream in = act.getContentResolver().openInputStream(uri);
             ZipInputStream zin = new ZipInputStream(in, backupPassword(act))) {
            // Only the first entry is read.
            if (zin.getNextEntry() == null)
                return false;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the entry, which stops the loop.
            for (int n; (n = zin.read(buf)) > 0; )
                out.write(buf, 0, n);
            text = new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            return false;
        }

        String lt = act.getString(R.string.lt);
        String header = act.getString(R.string.ltt) + act.getString(R.string.a1f) + act.getString(R.string.nltt);
        if (!text.startsWith(header))
            return false;
        ArrayList<String[]> records = new ArrayList<String[]>();
        // Each newline-separated line after the header is one record.
        for (String record : text.substring(header.length()).split("\n")) {
            ArrayList<String> fields = new ArrayList<String>();
            // The marker is split on literally, through Pattern.quote, not as a regex. Empty
            // pieces are dropped, and each kept piece gets the marker back. A record marker+A
            // marker+B therefore splits into "", A and B and yields the two fields marker+A and
            // marker+B again.
            for (String part : record.split(Pattern.quote(lt)))
                if (!part.isEmpty())
                    fields.add(lt + part);
            // Blank lines, such as the one after the final '\n', give no record.
            if (!fields.isEmpty())
                records.add(fields.toArray(new String[0]));
        }
        if (mode == modeRestore)
            for (String[] fields : records)
                ConfigBackup.importConfigLines(act, db, fields);
        return true;
    }
}
