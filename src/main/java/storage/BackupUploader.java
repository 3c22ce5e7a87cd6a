package storage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import gmin.app.flashsms.free.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps the backup folder the user picks through the system's folder picker (a document tree with a
 * persistable permission) and copies backup files into it.
 */
public class BackupUploader {
    /**
     * Both read and write. isReady requires both to be held.
     */
    private static final int RW_FLAGS = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

    public void chooseFolder(Activity activity) {
        // The request codes let the caller's onActivityResult tell the three pickers apart.
        openTree(activity, 17032);
    }

    public void requestAccess(Activity activity) {
        openTree(activity, 17033);
    }

    private void openTree(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The persistable flag is needed for takePersistableUriPermission in handleResult to
        // succeed.
        intent.addFlags(RW_FLAGS | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        Uri current = getStoredUri(activity, R.string.bcpTreeUri_shPrefName);
        if (current != null)
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, current);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Takes the persistable permission on the picked tree and stores its URI. */
    public void handleResult(Activity activity, Intent data) {
        if (data == null || data.getData() == null)
            return;
        Uri tree = data.getData();
        try {
            // Only the read and write bits the picker actually granted are taken. A
            // SecurityException leaves the stored folder as it was.
            activity.getContentResolver().takePersistableUriPermission(tree, data.getFlags() & RW_FLAGS);
        } catch (SecurityException ex) {
            return;
        }
        // Stored only once the permission is held.
        prefs(activity).edit().putString(activity.getString(R.string.bcpTreeUri_shPrefName), tree.toString()).apply();
    }

    /** True when a folder is stored and this app still holds read and write permission on it. */
    public boolean isReady(Activity activity) {
        Uri tree = getStoredUri(activity, R.string.bcpTreeUri_shPrefName);
        if (tree == null)
            return false;
        for (UriPermission p : activity.getContentResolver().getPersistedUriPermissions()) {
            // The URI must match exactly. A permission on another tree, even a parent or child,
            // does not count.
            if (p.getUri().equals(tree) && p.isReadPermission() && p.isWritePermission())
                return true;
        }
        return false;
    }

    public Uri getBackupUri(Activity activity) {
        return getStoredUri(activity, R.string.bcpTreeUri_shPrefName);
    }

    /** Opens the document picker for a backup file, at dir or else at the last restored file. */
    public void launchRestore(Activity activity, Uri dir) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/zip");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        // dir takes precedence. Without it the picker starts at the last restored file, if there
        // is one.
        Uri initial = dir != null ? dir : getStoredUri(activity, R.string.bcpRestoreUri_shPrefName);
        if (initial != null)
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initial);
        activity.startActivityForResult(intent, 17034);
    }

    public Uri getPickedUri(Activity activity, Intent data) {
        return data == null ? null : data.getData();
    }

    /** Keeps read access to a picked backup file and remembers it for the next restore. */
    public void persistUri(Context context, Uri uri) {
        if (uri == null)
            return;
        try {
            // Read only, since restoring never writes to the file.
            context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (SecurityException ex) {
            // not granted as persistable: the uri is still remembered as a starting point
        }
        prefs(context).edit().putString(context.getString(R.string.bcpRestoreUri_shPrefName), uri.toString()).apply();
    }

    /** Copies file into the chosen folder under its own name; returns the new document's URI or null. */
    public Uri storeInFolder(Activity activity, File file) {
        // Without a stored folder that still has read and write permission, nothing is created.
        if (!isReady(activity))
            return null;
        try {
            DocumentFile dir = DocumentFile.fromTreeUri(activity, getBackupUri(activity));
            // doc is null when the tree cannot be opened or the file cannot be created there.
            DocumentFile doc = dir == null ? null : dir.createFile("application/zip", file.getName());
            if (doc == null)
                return null;
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = activity.getContentResolver().openOutputStream(doc.getUri())) {
                byte[] buf = new byte[8192];
                // Copies 8 KB at a time until read returns -1 at end of file.
                for (int n; (n = in.read(buf)) > 0; )
                    out.write(buf, 0, n);
            }
            return doc.getUri();
        } catch (Exception ex) {
            return null;
        }
    }

    private static SharedPreferences prefs(Context context) {
        // The preferences file is named after the package and is private to the app.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    private static Uri getStoredUri(Context context, int keyRes) {
        String s = prefs(context).getString(context.getString(keyRes), null);
        // null when the key was never stored.
        return s == null ? null : Uri.parse(s);
    }
}
