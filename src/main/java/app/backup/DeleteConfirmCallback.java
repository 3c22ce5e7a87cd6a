/*
 * Reacts to the delete confirmation. On OK it removes the file or its whole directory tree and
 * reports 1 to the menu's callback, on cancel it reports 0, and in every case it then closes the
 * file menu.
 */
package app.backup;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import gmin.app.flashsms.free.R;

class DeleteConfirmCallback implements Handler.Callback {
    final private DeleteClick owner;

    DeleteConfirmCallback(DeleteClick deleteClick) {
        owner = deleteClick;
    }

    @Override
    public boolean handleMessage(Message message) {
        Dialog menuDialog;

        int btnId = message.arg1;
        if (btnId == R.id.ok_btn) {
            if (! owner.file.isDirectory()) {
                owner.file.delete();
            }
            else{
                FileActions.deleteFileTree(owner.file);
            }
            // Result 1 tells the menu's owner that something may have been removed and the list
            // should be reread; 0 below means nothing changed.
            FileActions.dismissWithResult(1, owner.dialog, owner.callback);
        }
        else
        if (btnId == R.id.cancel_btn) {
            FileActions.dismissWithResult(0, owner.dialog, owner.callback);
        }

        // For OK and cancel the menu was already dismissed inside dismissWithResult; this step
        // also closes it for any other button id.
        menuDialog = owner.dialog;
        if (menuDialog != null) {
            menuDialog.dismiss();
        }

        return false;
    }
}
