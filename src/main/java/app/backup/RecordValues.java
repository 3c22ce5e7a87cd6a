/*
 * Pairs a database row id with that row's column values; only the values can be read back.
 */
package app.backup;

import android.content.ContentValues;

public class RecordValues {
    private long rowId;
    private ContentValues values;

    public RecordValues(long id, ContentValues contentValues) {
        rowId = id;
        values =contentValues;
    }

    public ContentValues getValues() {
        return values;
    }
}
