/*
 * Shows a popup for adding a phone number with a description, or for editing only the description
 * of a known number, and returns the values through a Handler message. showNumberDialog sets the
 * static mode from origNum and adapts the layout. The OK button closes the popup and calls
 * saveNumberDescr, which reads mode to decide where the number comes from. The callback receives
 * ContentValues under keys t and d.
 */
package app.backup;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import c4.PopupDialog;

import gmin.app.flashsms.free.R;

public class NumberDescrDialog {
    /**
     * 1 means a new entry with an editable number, 2 an existing number whose description is
     * edited. Being static, it holds whatever the last dialog shown set.
     */
    static int mode;

    /**
     * In mode 1 with an empty number field it returns false and sends nothing. Since the popup is
     * already closed, the dialog then simply ends without a result. Otherwise it posts the values
     * and returns true.
     */
    public static boolean saveNumberDescr(View btn, View view, String origNum, Handler.Callback onClickCBack) {
        Handler handler = new Handler(onClickCBack);
        Message message = new Message();

        ContentValues contentValues = new ContentValues();
        if (mode == 1) {
            boolean hasNum = (((EditText)view.findViewById(R.id.number_et)).getText() != null);
            if (hasNum) hasNum = !((EditText)view.findViewById(R.id.number_et)).getText().toString().isEmpty();
            if (! hasNum) return false;

            // The typed number is stored exactly as entered, untrimmed, unlike the description.
            origNum = ((EditText)view.findViewById(R.id.number_et)).getText().toString();
        }

        contentValues.put("t", origNum);

        String descr = "";
        boolean hasDescr = (((EditText)view.findViewById(R.id.descr_et)).getText() != null);
        if (hasDescr) hasDescr = !((EditText)view.findViewById(R.id.descr_et)).getText().toString().isEmpty();
        // Only the description is trimmed, so an entry of three spaces ends up as an empty string.
        if (hasDescr) descr = ((EditText)view.findViewById(R.id.descr_et)).getText().toString().trim();

        contentValues.put("d", descr);

        message.arg1 = btn.getId();
        message.obj = contentValues;
        handler.sendMessage(message);
        return true;
    }

    public static void showNumberDialog(final Activity activity, final Handler.Callback onClickCBack, final String origNum, int listId, View anchorBtn) {
        final PopupDialog dlg = new PopupDialog();

        dlg.inflate(activity, R.layout.edit_num_and_descr_dlg);

        final View view = dlg.getContentView();
        final PopupWindow popupWin = dlg.getPopupWindow();

        view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWin.dismiss();
                saveNumberDescr(v, view, origNum, onClickCBack);
            }
        });

        // A null or empty origNum means a new entry (mode 1); any other value edits that number's
        // description (mode 2).
        if (origNum == null)
        {mode = 1;} else {if (origNum.isEmpty()) mode = 1; else mode = 2;}
        if (mode==2) {
            dlg.setTitle(activity.getString(R.string.text_DescriptionC) + "  " + origNum);
            view.findViewById(R.id.number_lbl_tv).setVisibility(View.GONE);
            view.findViewById(R.id.number_et).setVisibility(View.GONE);
        }
        else {
            // List ids 10 and 11 pick the black- or white-list title; any other id leaves the
            // title unset in mode 1.
            if (listId == 10) {
                dlg.setTitle(activity.getString(R.string.text_BlackListNumbersC));
            } else if (listId == 11) {
                dlg.setTitle(activity.getString(R.string.text_WhiteListNumbersC));
            }
        }

        //show
        dlg.show(activity, anchorBtn, ThemeUtil.getPopupStyle(activity));
    }
}
