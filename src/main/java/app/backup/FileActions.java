/*
 * Builds and runs the per-file menu of the backup list, plus the deletion and result-reporting
 * helpers it relies on. showFileMenu opens a dialog whose share button sends the file through a
 * content URI. Its delete button goes through DeleteClick and DeleteConfirmCallback, which call
 * deleteFileTree and then dismissWithResult. dismissWithResult posts the outcome code to the
 * caller's Handler.Callback and closes the dialog, so the caller learns only after the menu is
 * gone whether to refresh.
 */
package app.backup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.core.content.FileProvider;

import c4.CustomDialog;

import gmin.app.flashsms.free.R;

import java.io.File;
import java.util.Calendar;

public class FileActions {
    /**
     * Depth-first: children are removed before their directory, because File.delete fails on a
     * non-empty directory. listFiles returns null for an unreadable or vanished directory, and
     * then only the delete of the node itself is attempted. Failures are not reported; File.delete
     * just returns false.
     */
    private static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            if (fileOrDirectory.listFiles() != null) {
                if (fileOrDirectory.listFiles().length > 0) {
                    for (File child : fileOrDirectory.listFiles()) {
                        deleteRecursive(child);
                    }
                }
            }
        }
        try {
            fileOrDirectory.delete();
        } catch (Exception ex) {
        }
    }

    /**
     * Same depth-first walk as deleteRecursive, used as the entry point for the delete
     * confirmation. A plain file skips the walk and is deleted directly, and whether anything was
     * removed is not returned.
     */
    static void deleteFileTree(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            if (fileOrDirectory.listFiles() != null) {
                if (fileOrDirectory.listFiles().length > 0) {
                    for (File child : fileOrDirectory.listFiles()) {
                        deleteRecursive(child);
                    }
                }
            }
        }
        try {
            fileOrDirectory.delete();
        } catch (Exception ex) {
        }
    }

    public static boolean dismissWithResult(int btnId, Dialog d, Handler.Callback onDoneCBack) {
        // A Handler built without a Looper binds to the calling thread's looper, so the callback
        // runs on a later loop pass, after this click handler has returned. arg1 carries the
        // result code, for example 1 after a delete and 0 on cancel. The dialog is closed right
        // after posting, so it is gone before the callback sees the result.
        Handler resultsHandler = new Handler(onDoneCBack);
        Message msg = new Message();
        msg.arg1 = btnId;
        resultsHandler.sendMessage(msg);
        d.dismiss();
        return true;
    }

    /**
     * Opens the action dialog for one backup entry. callback2doWhenDone hears only from the delete
     * path: share, cancel and the back key close the dialog without reporting anything.
     */
    public static void showFileMenu(final Activity activity, final File file, final Handler.Callback callback2doWhenDone) {
        final CustomDialog dialog = new CustomDialog(activity, R.style.custom_dialog_style);
        dialog.setContentView(R.layout.dlg_file_menu);
        dialog.setTitle("?");
        ThemeUtil.styleDialog(dialog);
        dialog.setCancelable(true);

        // A directory can neither be viewed nor shared, so both buttons and their separator lines
        // are hidden; for a file only the view button is hidden.
        if (file.isDirectory()) {
            dialog.findViewById(R.id.view_btn).setVisibility(View.GONE);
            dialog.findViewById(R.id.view_btn_sepln).setVisibility(View.GONE);
            dialog.findViewById(R.id.share_btn).setVisibility(View.GONE);
            dialog.findViewById(R.id.share_btn_sepln).setVisibility(View.GONE);
        }
        else{
            dialog.findViewById(R.id.view_btn).setVisibility(View.GONE);
            dialog.findViewById(R.id.view_btn_sepln).setVisibility(View.GONE);
            dialog.findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // getUriForFile throws unless a FileProvider with the authority package name
                    // plus .provider covers this file's path. The read-grant flag lets the chosen
                    // app open that URI.
                    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName()+".provider", file);
                    intent.setDataAndType(uri, "application/zip");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // The subject reads the app name, a dash, the backup label, two spaces, then
                    // today's date as TimeFormat formats it.
                    intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name)+" - "+activity.getString(R.string.text_BackupC)+"  "+ TimeFormat.formatDate(activity, Calendar.getInstance()));
                    activity.startActivity(Intent.createChooser(intent, activity.getResources().getText(R.string.text_Send)));
                    dialog.dismiss();
                }
            });
        }

        // Delete gets the dialog and the callback so the confirmation step can close this menu and
        // report the result.
        dialog.findViewById(R.id.delete_btn).setOnClickListener(new DeleteClick(activity, file, dialog, callback2doWhenDone));

        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
