/*
 * Maps document ids onto files under rootDir for DocumentFile-based code in tests. It handles less
 * than the device provider, whose other calls these tests do not use.
 */
package com.android.externalstorage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the system's storage documents provider (com.android.externalstorage.ExternalStorageProvider,
 * authority com.android.externalstorage.documents), which exists only on a device. It serves tree and document
 * URIs with ids like "primary:Backups/name.zip" from a folder on disk set by {@link #setRootDir(File)}
 * ("primary:" is that folder), answering the child/document queries, the createDocument call and the file
 * opening that DocumentFile and ContentResolver make. Register it with Robolectric.setupContentProvider.
 */
public class ExternalStorageProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String ROOT_ID = "primary:";
    private static final String[] ALL_COLUMNS = { Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE };
    private static File rootDir;

    public static void setRootDir(File dir) {
        rootDir = dir;
        dir.mkdirs();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private static File fileFor(String docId) throws FileNotFoundException {
        String path = docId == null || !docId.startsWith(ROOT_ID) ? null : docId.substring(ROOT_ID.length());
        if (rootDir == null || path == null || Arrays.asList(path.split("/")).contains(".."))
            throw new FileNotFoundException("No document " + docId);
        return path.isEmpty() ? rootDir : new File(rootDir, path);
    }

    private static String idFor(File file) {
        String path = file.getAbsolutePath().substring(rootDir.getAbsolutePath().length());
        return ROOT_ID + (path.startsWith(File.separator) ? path.substring(1) : path);
    }

    // document/{id}, tree/{id}, tree/{id}/document/{id} and .../children
    private static String docIdOf(Uri uri) {
        List<String> seg = uri.getPathSegments();
        if (seg.size() >= 4 && DocumentsContract.isTreeUri(uri)) return seg.get(3);
        return seg.size() >= 2 ? seg.get(1) : null;
    }

    private static String mimeOf(File file) {
        if (file.isDirectory()) return Document.MIME_TYPE_DIR;
        // The MIME type comes only from a .zip ending, and every other file is
        // application/octet-stream. The device provider derives the type from any known extension.
        return file.getName().toLowerCase().endsWith(".zip") ? "application/zip" : "application/octet-stream";
    }

    private static void addRow(MatrixCursor c, String[] columns, File file) {
        MatrixCursor.RowBuilder row = c.newRow();
        for (String col : columns) {
            if (Document.COLUMN_DOCUMENT_ID.equals(col)) row.add(idFor(file));
            else if (Document.COLUMN_DISPLAY_NAME.equals(col)) row.add(file.getName());
            else if (Document.COLUMN_MIME_TYPE.equals(col)) row.add(mimeOf(file));
            else if (Document.COLUMN_LAST_MODIFIED.equals(col)) row.add(file.lastModified());
            else if (Document.COLUMN_SIZE.equals(col)) row.add(file.length());
            else if (Document.COLUMN_FLAGS.equals(col)) row.add(Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE
                    | (file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : 0));
            else row.add(null);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : ALL_COLUMNS;
        MatrixCursor c = new MatrixCursor(columns);
        File file;
        try {
            file = fileFor(docIdOf(uri));
        } catch (FileNotFoundException e) {
            return c;
        }
        if ("children".equals(uri.getLastPathSegment())) {
            File[] children = file.listFiles();
            if (children != null)
                for (File child : children) addRow(c, columns, child);
        } else if (file.exists()) {
            addRow(c, columns, file);
        }
        return c;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Only createDocument is handled. Other DocumentsContract calls, such as deleteDocument or
        // renameDocument, fall through to ContentProvider.call, which returns null, whereas the
        // device provider carries them out.
        if (!DocumentsContract.METHOD_CREATE_DOCUMENT.equals(method))
            return super.call(method, arg, extras);
        Uri parentUri = extras.getParcelable(DocumentsContract.EXTRA_URI);
        String mime = extras.getString(Document.COLUMN_MIME_TYPE);
        String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
        try {
            File parent = fileFor(docIdOf(parentUri));
            File file = new File(parent, name);
            int dot = name.lastIndexOf('.');
            // like the real provider: an existing name gets " (n)" before its extension
            for (int n = 1; file.exists(); n++)
                file = new File(parent, dot > 0 ? name.substring(0, dot) + " (" + n + ")" + name.substring(dot) : name + " (" + n + ")");
            boolean made = Document.MIME_TYPE_DIR.equals(mime) ? file.mkdirs() : file.createNewFile();
            if (!made) throw new IOException("Cannot create " + file);
            String id = idFor(file);
            Bundle out = new Bundle();
            out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.isTreeUri(parentUri)
                    ? DocumentsContract.buildDocumentUriUsingTree(parentUri, id) : DocumentsContract.buildDocumentUri(AUTHORITY, id));
            return out;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = fileFor(docIdOf(uri));
        if (!mode.contains("w") && !file.isFile()) throw new FileNotFoundException("Missing file " + file);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        try {
            return mimeOf(fileFor(docIdOf(uri)));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Documents are created with createDocument");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Documents are deleted with deleteDocument");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Documents are not updated through update");
    }
}
