package app.backup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.view.View;
import android.widget.PopupWindow;

import c4.PopupDialog;

import gmin.app.flashsms.free.R;

/**
 * A popup over the anchor's window with a text, OK and cancel. A click closes it and then posts the
 * clicked button's id (R.id.ok_btn or R.id.cancel_btn) in arg1.
 */
public class ConfirmDialog {
    /**
     * unused is ignored.
     */
    public static void show(View anchor, String text, final Handler.Callback callback, boolean unused) {
        Activity activity = findActivity(anchor.getContext());
        PopupDialog dlg = ThemeUtil.buildMessageDialog(activity, text, null, true);
        final PopupWindow window = dlg.getPopupWindow();
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the message is posted means the callback always runs with the
                // popup already closed.
                window.dismiss();
                PopupActions.sendViewMessage(v, callback);
            }
        };
        // Both buttons share one listener, and the callback tells them apart by arg1.
        dlg.getContentView().findViewById(R.id.ok_btn).setOnClickListener(click);
        dlg.getContentView().findViewById(R.id.cancel_btn).setOnClickListener(click);
        dlg.show(activity, anchor, ThemeUtil.getPopupStyle(activity));
    }

    /** The activity behind a view's context, which a dialog's views wrap in a themed context. */
    static Activity findActivity(Context context) {
        // Stops at the first Activity. If the chain ends in a context that is neither a wrapper
        // nor an Activity, the cast below throws.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
