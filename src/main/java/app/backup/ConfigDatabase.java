/*
 * Maintains the app's SQLite settings store: a name/value configuration table, plus tables for
 * selected phonebook entries, per-weekday time periods, and white and black number lists.
 * initDatabase must run first; it creates whichever tables are missing, seeds defaults and then
 * ensures the call/SMS filter flag exists. The static and instance accessors each open and close
 * their own DatabaseHelper and read or update a single row matched by parameter name.
 * relocateStorageDir moves the backup directory under the first external app-files directory and
 * records the new path in the configuration table.
 */
package app.backup;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import androidx.core.content.ContextCompat;

import gmin.app.flashsms.free.R;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class ConfigDatabase {
    /**
     * Read by initDatabase and passed on to enableCallSmsFilter; the other instance methods take
     * their own Context argument.
     */
    private Context context;

    public ConfigDatabase(Context context) {
        this.context = context;
    }

    /**
     * Returns null when no row matches, when the stored value is NULL, or when the query throws,
     * because the exception is swallowed. A fresh helper is opened and closed on every call.
     */
    public static String getConfigValue(Context context, String paramName) {
        Cursor c = null;
        String result = null;
        DatabaseHelper db = new DatabaseHelper(context);

        String[] columns = { 	context.getResources().getString(R.string.tc_cfg_param_name),
                                context.getResources().getString(R.string.tc_cfg_param_value) };
        String[] selArg = { paramName };
        String selection = "" + context.getString(R.string.tc_cfg_param_name) + " = ?" ;
        String table = context.getResources().getString(R.string.tbl_config);

        try {
            c = db.getWritableDatabase().query(table, columns, selection, selArg, null, null, null, null);
            if (c != null) {
                if(c.moveToFirst()) {
                    result = c.getString(c.getColumnIndex( context.getResources().getString(R.string.tc_cfg_param_value) ));
                }
            }
        } catch (Exception e) {
            //
        }

        if(c != null)
            c.close();
        db.close();

        return result;
    }

    public static void relocateStorageDir(final Context context) {
        // Without a primary external files directory there is no target path, so nothing is moved
        // or changed.
        if (ContextCompat.getExternalFilesDirs(context, null)[0] == null) {
            return;
        }

        DatabaseHelper db = new DatabaseHelper(context);
        ContentValues vals = new ContentValues();
        String where = "" + context.getString(R.string.tc_cfg_param_name) + " = ?";
        String[] whereArgs = { context.getString(R.string.appCfg_bcpPath) };
        String table = context.getResources().getString(R.string.tbl_config);

        // tableExists also reports false for an empty config table, so relocation is skipped in
        // that case too.
        if(!tableExists(context,db))
        {
            db.close();
            return;
        }

        String origStorag_dirPath_str = ConfigDatabase.getConfigValue(context, context.getString(R.string.appCfg_bcpPath));

        // The target is the first external files directory plus the configured sub-directory
        // prefix, the same path that initDatabase seeds.
        String intend_new_storag_dirPath_str = "" + ContextCompat.getExternalFilesDirs(context, null)[0] + File.separator + context.getString(R.string.appSafSubDirName_prefix);
        // When the stored path already equals the target, nothing is moved and the update below
        // rewrites the same value.
        if(!origStorag_dirPath_str.equals(intend_new_storag_dirPath_str)) {
            //move directory to the new default path
            try {
                File origStorag_dirPath_dir = new File(origStorag_dirPath_str);
                File intend_new_storag_dirPath_dir = new File(intend_new_storag_dirPath_str);

                // A partial move can leave some files at each location; the existence check in the
                // catch decides which path gets recorded.
                moveRecursively(origStorag_dirPath_dir, intend_new_storag_dirPath_dir);

            } catch (Exception e) {
                e.printStackTrace();
                // Backups left at the old path keep it as the configured one.
                if (new File(origStorag_dirPath_str).exists()) {
                    db.close();
                    return;
                }
            }
        }

        // Reached when the move succeeded, was not needed, or failed after the old directory was
        // already gone. The update only changes an existing backup-path row.
        vals.clear();
        vals.put(context.getString(R.string.tc_cfg_param_name), context.getString(R.string.appCfg_bcpPath ));
        vals.put(context.getString(R.string.tc_cfg_param_value), intend_new_storag_dirPath_str);
        try {
            db.getWritableDatabase().update(table, vals, where, whereArgs);
        }catch (Exception e) {
            //
        }

        db.close();
    }

    /**
     * Works depth-first: each child is moved before its own directory is deleted. Files are moved
     * with renameTo after their destination's parent directories are created. An empty source
     * directory is removed without any counterpart at dst, since only files trigger mkdirs. A
     * failed delete, mkdirs or rename throws RuntimeException and leaves the entries already moved
     * at dst.
     */
    private static void moveRecursively(final File srcFile, final File dstFile) {
        if (srcFile.isDirectory()) {
            for (final File childSrcFile : srcFile.listFiles()) {
                final File childDstFile = new File(dstFile, childSrcFile.getName());
                moveRecursively(childSrcFile, childDstFile);
            }
            // Deletion runs only after every child has been handled; a directory that is still
            // non-empty makes delete fail, which throws.
            if (!srcFile.delete()) {
                throw new RuntimeException();
            }
        } else if (!dstFile.getParentFile().exists() && !dstFile.getParentFile().mkdirs() ||
                !srcFile.renameTo(dstFile)
        ) {
            // && binds tighter than ||, so this throws when a missing parent cannot be created or
            // when the rename fails.
            throw new RuntimeException();
        }
    }

    /**
     * Always returns true. Failures while creating the other tables are caught and ignored, so the
     * caller cannot tell whether setup succeeded.
     */
    public boolean initDatabase(String this_appName_str) {
        DatabaseHelper db;
        Cursor c;
        Resources res = context.getApplicationContext().getResources();
        ContentValues values;
        String columns[] = { "_id" };
        String selection="";
        String selArgs[] = {};

        String table;
        boolean dbExists = false;

        db = new DatabaseHelper(context);
        c = null;


        //
        // Open or create Config table.....
        //
        table = context.getResources().getString(R.string.tbl_config);
        // Existence is probed by reading one row, so an existing but empty table counts as
        // missing. The CREATE then fails, ok stays false and no defaults are inserted.
        dbExists = tableExists(context, db);

        if (!dbExists) {
            boolean ok = false;
            try {
                //Create Config table...
                db.getWritableDatabase().execSQL("CREATE TABLE " + table +
                        "(" +
                        res.getString(R.string.tc_cfg_param_name) + " TEXT PRIMARY KEY," +
                        res.getString(R.string.tc_cfg_param_value) + " TEXT " +
                        ")");
                ok = true;
            } catch (Exception e) {
                //
            }

            if (ok) {
                // Version, locale and locking are set only when the config table has just been
                // created.
                db.getWritableDatabase().setVersion(1);
                db.getWritableDatabase().setLocale(Locale.getDefault());
                db.getWritableDatabase().setLockingEnabled(true);

                //Initialize new table and prepopulate some default values - pay attention to columns count !
                values = new ContentValues();

                // Eleven rows are seeded below. Names are the primary key, and these insertOrThrow
                // calls sit outside any try, so a failing insert propagates to the caller.
                String safSubDirName_str = ContextCompat.getExternalFilesDirs(context, null)[0] + File.separator +
                        context.getString(R.string.appSafSubDirName_prefix);

                values.clear();
                values.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_bcpPath));
                values.put(res.getString(R.string.tc_cfg_param_value), safSubDirName_str);

                db.getWritableDatabase().insertOrThrow(table, null, values);

                File bcpPath_dir = new File(safSubDirName_str);
                if(!bcpPath_dir.isDirectory()) {
                    // The result of mkdirs is ignored, so a directory that could not be created
                    // goes unnoticed here.
                    try {bcpPath_dir.mkdirs();/* ensure existence of backup directory first */
                    } catch (Exception e) {
                        //
                    }
                }

                values.clear();
                values.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_runState));
                values.put(res.getString(R.string.tc_cfg_param_value), "0");

                db.getWritableDatabase().insertOrThrow(table, null, values);

                values.clear();
                values.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_rmdToneName));
                values.put(res.getString(R.string.tc_cfg_param_value), "");

                db.getWritableDatabase().insertOrThrow(table, null, values);

                values.clear();
                values.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_rmdToneUriStr));
                values.put(res.getString(R.string.tc_cfg_param_value), "");

                db.getWritableDatabase().insertOrThrow(table, null, values);

                values.clear();
                values.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_rmdVolume));
                values.put(res.getString(R.string.tc_cfg_param_value), "5");

                db.getWritableDatabase().insertOrThrow(table, null, values);

                values.clear();
                values.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_alertPeriodMs));
                values.put(res.getString(R.string.tc_cfg_param_value), "30000");

                db.getWritableDatabase().insertOrThrow(table, null, values);

                values.clear();
                values.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_alertOn4SelectedTns));
                values.put(res.getString(R.string.tc_cfg_param_value), "3");

                db.getWritableDatabase().insertOrThrow(table, null, values);

                values.clear();
                values.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_alertType4SelectedTns));
                values.put(res.getString(R.string.tc_cfg_param_value), "3");

                db.getWritableDatabase().insertOrThrow(table, null, values);

                values.clear();
                values.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_alertOn4OtherTns));
                values.put(res.getString(R.string.tc_cfg_param_value), "1");

                db.getWritableDatabase().insertOrThrow(table, null, values);

                values.clear();
                values.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_alertType4OtherTns));
                values.put(res.getString(R.string.tc_cfg_param_value), "2");

                db.getWritableDatabase().insertOrThrow(table, null, values);

                values.clear();
                values.put(res.getString(R.string.tc_cfg_param_name), res.getString(R.string.appCfg_callSmsFilterEnabled));
                values.put(res.getString(R.string.tc_cfg_param_value), "1");

                db.getWritableDatabase().insertOrThrow(table, null, values);
            }
        }

        //
        // Open or create table_selected_tn.....
        //
        table = res.getString(R.string.tbl_selected_tn);
        boolean op_ok = false;

        try {
            // This limit-one probe treats a thrown exception as a missing table. An existing table
            // is left untouched, even when it is empty.
            c = db.getWritableDatabase().query(table, columns, selection, selArgs, "", "", "", "1");
            op_ok = true;
        } catch (Exception e) {
            //
        }

        if (!op_ok)
        {
            try {
                //Create selected numbers table..
                db.getWritableDatabase().execSQL("CREATE TABLE " + table +
                        "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        res.getString(R.string.tc_phonebookID)+" INTEGER DEFAULT -1 )"
                );
            } catch (Exception e) {
                //
            }
        }

        //
        // Open or create day-periods table.....
        //
        table = res.getString(R.string.tbl_cb_day_periods);
        op_ok = false;

        try {
            // The previous probe's cursor is closed before c is reassigned.
            if(c != null)
                c.close();
            c = db.getWritableDatabase().query(table, columns, selection, selArgs, "", "", "", "1");
            op_ok = true;
        } catch (Exception e) {
            //
        }

        if (!op_ok)
        {
            //Create day periods table..
            try {

                db.getWritableDatabase().execSQL("CREATE TABLE " + table +
                        "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        res.getString(R.string.tc_dp_calendar_day) + " INTEGER DEFAULT  0," +
                        res.getString(R.string.tc_dp_day_enabled) + " INTEGER DEFAULT  1," +
                        res.getString(R.string.tc_dp_from_hour24) + " INTEGER DEFAULT  0," +
                        res.getString(R.string.tc_dp_from_mins)  + " INTEGER DEFAULT  0," +
                        res.getString(R.string.tc_dp_to_hour24)  + " INTEGER DEFAULT  0," +
                        res.getString(R.string.tc_dp_to_mins)    + " INTEGER DEFAULT  0 )"
                );

                db.getWritableDatabase().setVersion(1);
                db.getWritableDatabase().setLocale(Locale.getDefault());

                //..and pre-populate with default values for each day of the week
                values = new ContentValues();

                // One row per weekday, keyed by the Calendar day constants (SUNDAY is 1 through
                // SATURDAY 7).
                int[] calendar_days_arr = new int[] {
                        Calendar.SUNDAY,  Calendar.MONDAY,  Calendar.TUESDAY,  Calendar.WEDNESDAY,
                        Calendar.THURSDAY,  Calendar.FRIDAY,  Calendar.SATURDAY
                };

                for(int day_num : calendar_days_arr)
                {
                    values.clear();
                    values.put(res.getString(R.string.tc_dp_calendar_day), day_num);

                    // Weekend rows get 9:00 to 20:00, with Sunday enabled and Saturday disabled.
                    // Weekday rows get 7:30 to 22:15, enabled.
                    if (day_num == Calendar.SATURDAY || day_num == Calendar.SUNDAY)
                    {
                        values.put(res.getString(R.string.tc_dp_from_hour24), 9);
                        values.put(res.getString(R.string.tc_dp_from_mins), 0);
                        values.put(res.getString(R.string.tc_dp_to_hour24), 20);
                        values.put(res.getString(R.string.tc_dp_to_mins), 0);
                        if (day_num == Calendar.SATURDAY)
                            values.put(res.getString(R.string.tc_dp_day_enabled), 0);
                        else
                            values.put(res.getString(R.string.tc_dp_day_enabled), 1);
                    }
                    else
                    {
                        values.put(res.getString(R.string.tc_dp_from_hour24), 7);
                        values.put(res.getString(R.string.tc_dp_from_mins), 30);
                        values.put(res.getString(R.string.tc_dp_to_hour24), 22);
                        values.put(res.getString(R.string.tc_dp_to_mins), 15);
                        values.put(res.getString(R.string.tc_dp_day_enabled), 1);
                    }

                    // A failed insert leaves the loop and skips the remaining days, because the
                    // catch surrounds both the CREATE and all the inserts.
                    db.getWritableDatabase().insertOrThrow(table, null, values);
                }


            } catch (Exception e) {
                //
            }
        }

        //
        // Open or create WhiteList table.....
        //
        table = res.getString(R.string.tbl_whiteList);
        op_ok = false;

        try {
            if(c != null)
                c.close();
            c = db.getWritableDatabase().query(table, columns, selection, selArgs, "", "", "", "1");
            op_ok = true;
        } catch (Exception e) {
            //
        }

        if (!op_ok)
        {
            //Create white list table..
            try {

                // The white and black lists share the same three-column layout.
                db.getWritableDatabase().execSQL("CREATE TABLE " + table +
                        "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        res.getString(R.string.tc_cn_number) + " TEXT DEFAULT  ''," +
                        res.getString(R.string.tc_cn_name) + " TEXT DEFAULT  ''," +
                        res.getString(R.string.tc_phonebookID) + " INTEGER DEFAULT  0 )"
                );
            } catch (Exception e) {
                //
            }
        }

        //
        // Open or create BlackList table.....
        //
        table = res.getString(R.string.tbl_blackList);
        op_ok = false;

        try {
            if(c != null)
                c.close();
            c = db.getWritableDatabase().query(table, columns, selection, selArgs, "", "", "", "1");
            op_ok = true;
        } catch (Exception e) {
            //
        }

        if (!op_ok)
        {
            //Create black list table..
            try {

                db.getWritableDatabase().execSQL("CREATE TABLE " + table +
                        "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        res.getString(R.string.tc_cn_number) + " TEXT DEFAULT  ''," +
                        res.getString(R.string.tc_cn_name) + " TEXT DEFAULT  ''," +
                        res.getString(R.string.tc_phonebookID) + " INTEGER DEFAULT  0 )"
                );
            } catch (Exception e) {
                //
            }
        }

        if(c != null)
            c.close();
        db.close();


        // Runs after this helper is closed, since insertConfigIfMissing opens its own. It adds the
        // filter flag to a config table that existed without that row.
        enableCallSmsFilter(context);

        return true;
    }

    public void enableCallSmsFilter (final Context context) {
        insertConfigIfMissing(context, context.getString(R.string.appCfg_callSmsFilterEnabled), "1");
    }

    /**
     * Treats a null from getConfigValue as absent, which also covers a failed query. Always
     * returns true.
     */
    private boolean insertConfigIfMissing(Context context, String cfg_name, String cfg_value) {
        if (getConfigValue(context, cfg_name) == null) {
            String table = context.getResources().getString(R.string.tbl_config);
            android.content.ContentValues vals = new ContentValues();
            vals.clear();
            vals.put(context.getString(R.string.tc_cfg_param_name), cfg_name);
            vals.put(context.getString(R.string.tc_cfg_param_value), cfg_value);
            DatabaseHelper db = new DatabaseHelper(context);
            db.getWritableDatabase().insertOrThrow(table, null, vals);
            db.close();
        }

        return true;
    }

    /**
     * Only updates, so a name with no row is not inserted. The "" + prefix stores the text "null"
     * for a null argument.
     */
    public void setConfigValue(Context context, String strParamName, String strValue) {
        DatabaseHelper db = new DatabaseHelper(context);
        ContentValues vals = new ContentValues();
        String[] selArg = { strParamName };
        String selection = "" + context.getString(R.string.tc_cfg_param_name) + " = ?" ;
        String table = context.getResources().getString(R.string.tbl_config);

        vals.clear();
        vals.put(context.getString(R.string.tc_cfg_param_value), ""+strValue);

        db.getWritableDatabase().update(table, vals, selection, selArg);
        db.close();
    }

    /**
     * Performs the same update as setConfigValue, except that a null new_value_str is stored as
     * SQL NULL rather than as text.
     */
    public void updateConfigValue(Context context, String param_name, String new_value_str) {
        String table = context.getResources().getString(R.string.tbl_config);
        final ContentValues values = new ContentValues();
        String config_id = param_name;
        DatabaseHelper db = new DatabaseHelper(context);

        values.clear();
        values.put(context.getResources().getString(R.string.tc_cfg_param_value), new_value_str);

        String where_str = context.getResources().getString(R.string.tc_cfg_param_name) + " = ?";
        String where_args[] = { "" + config_id };

        db.getWritableDatabase().update(table, values, where_str, where_args);
        db.close();
        return;
    }

    /**
     * Reads at most one row of the config table, so the result is true only when the table exists
     * and holds at least one row; any exception yields false.
     */
    private static boolean tableExists(Context context, DatabaseHelper db ) {
        String table = context.getResources().getString(R.string.tbl_config);
        boolean result = true;

        try {
            Cursor c = db.getWritableDatabase().query(table, new String[]{context.getString(R.string.tc_cfg_param_name)}, "", new String[]{}, "", "", "", "1");
            if (c.getCount() == 1) {

            } else {
                result = false;
            }
            c.close();
        } catch (Exception ex) {
            result = false;
        }

        return result;
    }

    /**
     * Never returns null. The map is empty when the query fails or the table has no rows, and a
     * value is null wherever the stored value is NULL.
     */
    public static ContentValues readAllConfig(Context context) {
        Cursor c = null;
        ContentValues result = new ContentValues();
        DatabaseHelper db = new DatabaseHelper(context);
        String table = context.getResources().getString(R.string.tbl_config);
        boolean query_success = true;
        String[] columns = {context.getResources().getString(R.string.tc_cfg_param_name),
                            context.getResources().getString(R.string.tc_cfg_param_value) };

        try {
            c = db.getWritableDatabase().query(table, columns, null, null, null, null, null, null);
        } catch (Exception e) {
            query_success = false;
        }

        if (query_success && c != null) {
            if (c.moveToFirst()) {
                do {
                    result.put(
                            c.getString(c.getColumnIndex(context.getResources().getString(R.string.tc_cfg_param_name))),
                            c.getString(c.getColumnIndex(context.getResources().getString(R.string.tc_cfg_param_value)))
                    );
                } while (c.moveToNext());
            }
        }

        if(c != null)
            c.close();
        db.close();
        return result;
    }
}
