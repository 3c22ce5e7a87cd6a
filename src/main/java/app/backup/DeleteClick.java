/*
 * Click handler for a file menu's delete button. It keeps the activity, target file, menu dialog
 * and result callback, and on click asks for confirmation.
 */
package app.backup;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import c4.CustomDialog;

import gmin.app.flashsms.free.R;

import java.io.File;

class DeleteClick implements View.OnClickListener {
    final private Activity activity;
    final File file;
    final CustomDialog dialog;
    final Handler.Callback callback;

    DeleteClick(Activity activity, File file, CustomDialog dialog, Handler.Callback callback) {
        this.activity = activity;
        this.file = file;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // DeleteConfirmCallback reads file, dialog and callback straight from this object, so
        // those three fields stay package-visible.
        ConfirmDialog.show(view, activity.getString(R.string.text_confirm2delete), new DeleteConfirmCallback(this), false);
    }
}
