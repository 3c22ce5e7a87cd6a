/*
 * Shows a popup for editing a name, also used for password entry, and hands the trimmed text back
 * through a Handler message. showNameDialog fills and styles the edit field. Its OK button closes
 * the popup, then calls saveName, which posts the text along with the clicked button's id.
 */
package app.backup;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import c4.PopupDialog;

import gmin.app.flashsms.free.R;

public class NameEditDialog {
    /**
     * Posts rather than calls, so onClickCBack runs on a later pass of the calling thread's
     * looper, with arg1 the button id and obj the name. Always returns true.
     */
    final static public boolean saveName(String name, View btn, final Handler.Callback onClickCBack) {
        Handler handler = new Handler(onClickCBack);
        Message message = new Message();

        message.arg1 = btn.getId();
        message.obj = name;
        handler.sendMessage(message);
        return true;
    }

    public static void showNameDialog(final Activity activity, View anchorBtn, String titleStr, String origName, final Handler.Callback onClickCBack) {
        final PopupDialog dlg = new PopupDialog();

        dlg.inflate(activity, R.layout.name_edit_dlg);

        final View view = dlg.getContentView();
        final PopupWindow popupWin = dlg.getPopupWindow();

        dlg.setTitle(titleStr);
        view.findViewById(R.id.et_lbl).setVisibility(View.GONE);
        // Titles that begin with either password label switch the field to visible-password text
        // and cap it at 32 characters; other titles keep the layout's input settings.
        if ((titleStr.startsWith(activity.getString(R.string.text_NewPasswordC))) || (titleStr.startsWith(activity.getString(R.string.text_PasswordC)))) {
            ((EditText) view.findViewById(R.id.name_edit)).setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            ((EditText) view.findViewById(R.id.name_edit)).setHint(R.string.text_hintMax32Letters);
            ((EditText) view.findViewById(R.id.name_edit)).setFilters(new InputFilter[] {new InputFilter.LengthFilter(32)});
        }
        ((EditText)view.findViewById(R.id.name_edit)).setText(origName.trim());

        view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed first; the text is still read from its content view
                // afterwards.
                popupWin.dismiss();
                // Only this OK handler sends a message. Surrounding spaces are dropped, so "  home
                // " arrives as "home".
                saveName(((EditText)view.findViewById(R.id.name_edit)).getText().toString().trim(), v, onClickCBack);
            }
        });

        //show
        dlg.show(activity, anchorBtn, ThemeUtil.getPopupStyle(activity));
    }
}
