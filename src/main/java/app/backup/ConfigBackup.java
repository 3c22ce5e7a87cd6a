/*
 * Converts rows of the configuration table to and from a line-based text form in which each
 * parameter's name and value are Base64-encoded between numbered tags. exportConfigLines reads
 * every row except the backup-path row and builds one string per record. importConfigLines parses
 * the tagged lines of a single record and passes the decoded pair to saveConfigValues, which
 * overwrites the value of the existing row with that name.
 */
package app.backup;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import gmin.app.flashsms.free.R;

import java.util.ArrayList;

public class ConfigBackup {
    /**
     * Updates only, so a name absent from the table changes zero rows; the method returns true
     * whatever the row count.
     */
    public static boolean saveConfigValues(android.content.ContentValues cVals, Activity act, DatabaseHelper db) {

        String table = act.getResources().getString(R.string.tbl_config);
        String selection = "" + act.getResources().getString(R.string.tc_cfg_param_name) + " = ?" ;
        // If cVals holds no name entry, getAsString yields null and the concatenation turns the
        // selection argument into the literal text "null".
        String selArg[] =   { ""+cVals.getAsString(act.getResources().getString(R.string.tc_cfg_param_name)) };

        db.getWritableDatabase().update(table, cVals, selection, selArg);
        return true;
    }

    public static void importConfigLines(Activity act, DatabaseHelper db, String arrLines[]) {
        android.content.ContentValues cVals = new android.content.ContentValues();

        String lt = act.getResources().getString(R.string.lt);
        String gt = act.getResources().getString(R.string.gt);

        try {
            //decode record data and put into temp content vals...
            for(String curLine : arrLines)
            {
                // The text after the first '>' of the line is decoded. A later line with the same
                // tag replaces the earlier value, since both go into the one ContentValues.
                if(curLine.startsWith(lt + "0" + gt) ) {
                    cVals.put(  act.getResources().getString(R.string.tc_cfg_param_name),
                            BackupHelper.decodeBase64(curLine.substring(curLine.indexOf(">") + 1, curLine.length()))
                    );
                }
                else if(curLine.startsWith(lt + "1" + gt) ) {
                    cVals.put(  act.getResources().getString(R.string.tc_cfg_param_value),
                            BackupHelper.decodeBase64(curLine.substring(curLine.indexOf(">") + 1, curLine.length()))
                    );
                }
            }
        } catch (Exception ex) {
            // Any decoding failure drops the whole record, so nothing is written.
            cVals = null;
        }

        if(cVals != null) {
            ConfigBackup.saveConfigValues(cVals, act, db);
        }
    }

    public static ArrayList<String> exportConfigLines(Context act, DatabaseHelper db) {
        ArrayList<String> arrLines = new ArrayList<String>();
        String table = act.getResources().getString(R.string.tbl_config);
        String aField = act.getResources().getString(R.string.a1f);
        String[] columns = {"*"};
        long rec_counter = 0;
        int rec_cnt=0;
        Cursor c = db.getWritableDatabase().query(table, columns, null, null, null, null, null, null);
        boolean curRecFieldsOfCountOK=false;

        String lt = act.getResources().getString(R.string.lt);
        String nlt = act.getResources().getString(R.string.nlt);
        String gt = act.getResources().getString(R.string.gt);
        String dr = act.getResources().getString(R.string.dr);
        String ndr = act.getResources().getString(R.string.ndr);

        // header that opens the first exported record
        String line = act.getResources().getString(R.string.ltt) + aField + act.getResources().getString(R.string.nltt);
        String unwrappedFields[] = { act.getResources().getString(R.string.appCfg_bcpPath) };

        // A false moveToFirst means the table is empty, and the caller then receives null rather
        // than an empty list.
        if (c != null && c.moveToFirst()) { //check if there're any rows
            do {
                curRecFieldsOfCountOK = true;
                // Compares the current row's name with each excluded name and marks the row to
                // skip on the first match.
                for(String uf : unwrappedFields) {
                    String currFName_str = c.getString(c.getColumnIndex(act.getResources().getString(R.string.tc_cfg_param_name)));
                    if(currFName_str.equals(uf)) {
                        curRecFieldsOfCountOK = false;
                        break;
                    }
                }

                // the backup path record is skipped
                if(curRecFieldsOfCountOK) {
                    //Write <dR[0]>fields and their values
                    line += dr+rec_counter+gt;
                    // For the second kept row this appends dr + "1" + gt, then tag 0 around the
                    // encoded name and tag 1 around the encoded value. The "" + prefix makes a
                    // NULL column encode as the text "null".
                    line += lt+"0"+gt+BackupHelper.encodeBase64("" + c.getString(c.getColumnIndex(act.getResources().getString(R.string.tc_cfg_param_name))))+nlt+"0"+gt;
                    line += lt+"1"+gt+BackupHelper.encodeBase64("" + c.getString(c.getColumnIndex(act.getResources().getString(R.string.tc_cfg_param_value))))+nlt+"1"+gt;

                    //append rec.end marker
                    line += ndr;
                    // rec_cnt and rec_counter both advance once per kept row, so the list index
                    // equals the record number. Resetting line keeps the header on the first kept
                    // record only, even when the skipped row came first.
                    arrLines.add(rec_cnt++, line);
                    rec_counter++;
                    line = "";
                }
            } while (c.moveToNext());
        }else{
            arrLines=null;
        }

        if(c != null)
            c.close();
        return arrLines;
    }
}
