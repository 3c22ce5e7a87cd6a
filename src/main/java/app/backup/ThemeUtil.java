package app.backup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import c4.PopupDialog;

import gmin.app.flashsms.free.R;

/**
 * The app's themes (dark first, the default, then light) and the look of its popups and dialogs.
 * The chosen theme's index is kept in the app's shared preferences.
 */
public class ThemeUtil {
    static final String PREF_THEME = "ui_theme";
    /** Per theme: the screen theme, the dialog-style theme, the alert theme. */
    static final int[][] THEMES = {
            {R.style.AppThemeDark, R.style.AppThemeDark_Dialog, R.style.AppThemeDark_Alert},
            {R.style.AppThemeLight, R.style.AppThemeLight_Dialog, R.style.AppThemeLight_Alert},
    };
    /**
     * Listed in THEMES order, so button i saves theme i.
     */
    static final int[] THEME_BTN_IDS = {R.id.theme_dark_btn, R.id.theme_light_btn};

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** The index of the chosen theme, 0 when none was chosen or the stored one is unknown. */
    static int themeIndex(Context context) {
        int i = prefs(context).getInt(PREF_THEME, 0);
        // For example, a stored 2 with two themes gives 0, the dark theme.
        return (i >= 0 && i < THEMES.length) ? i : 0;
    }

    public static void applyTheme(Activity activity) {
        // setTheme only takes effect on views created after it is called.
        activity.setTheme(THEMES[themeIndex(activity)][0]);
    }

    public static void applyDialogTheme(Activity activity) {
        activity.setTheme(THEMES[themeIndex(activity)][1]);
    }

    public static void applyAlertTheme(Activity activity) {
        activity.setTheme(THEMES[themeIndex(activity)][2]);
    }

    /** The colour the context's theme gives attr (gray if the theme lacks it). */
    public static int resolveColor(Context context, int attr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, Color.GRAY);
        } finally {
            // Recycled in finally so the array is released even if the read throws.
            a.recycle();
        }
    }

    /** The drawable resource id the context's theme gives attr (0 if the theme lacks it). */
    public static int resolveDrawable(Context context, int attr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getResourceId(0, 0);
        } finally {
            a.recycle();
        }
    }

    public static void applyTextStyle(Context context, TextView tv, int styleRes) {
        // context is not used here.
        tv.setTextAppearance(styleRes);
    }

    public static void styleButton(Activity activity, Button btn) {
        applyTextStyle(activity, btn, R.style.dataForm_labelStyle);
        btn.setTextColor(resolveColor(activity, R.attr.textWhiteColor));
    }

    /**
     * Every theme and activity gets the same animation style.
     */
    public static int getPopupStyle(Activity activity) {
        return R.style.PopupAnimation;
    }

    /** Sizes the dialog's window to most of the screen width and lets an outside touch close it. */
    public static void styleDialog(Dialog dialog) {
        dialog.setCanceledOnTouchOutside(true);
        Window w = dialog.getWindow();
        // Without a window, only the outside-touch setting applies.
        if (w == null) return;
        // For example, a screen 1080 px wide gives a dialog 918 px wide.
        w.setLayout((int) (0.85 * dialog.getContext().getResources().getDisplayMetrics().widthPixels),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        w.setWindowAnimations(R.style.PopupAnimation);
    }

    public static void showToast(Activity activity, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }

    /** Offers the themes; a different choice is saved and the activity is recreated in it. */
    public static void showThemeChooser(final Activity activity) {
        PopupActions.showPopup(activity, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                for (int i = 0; i < THEME_BTN_IDS.length; i++) {
                    // Choosing the current theme again does nothing. Only a different index is
                    // saved and triggers a recreate.
                    if (msg.arg1 == THEME_BTN_IDS[i] && i != themeIndex(activity)) {
                        // commit stores the index before recreate, which reads it back through
                        // applyTheme.
                        prefs(activity).edit().putInt(PREF_THEME, i).commit();
                        activity.recreate();
                    }
                }
                return true;
            }
        }, R.layout.theme_sel_dlg, THEME_BTN_IDS, activity.getString(R.string.ui_ThemeC), null);
    }

    /**
     * Explains that the app needs its permissions. Posts arg1 = 1 for OK and 0 for cancel (also
     * when the popup is closed otherwise) after it closes.
     */
    public static void showPermissionDialog(Activity activity, final Handler.Callback callback) {
        // An array so the listeners can set it. It stays 0 unless OK is clicked, so any other way
        // of closing reports cancel.
        final int[] result = {0};
        final PopupDialog dlg = buildMessageDialog(activity, activity.getString(R.string.ui_permissionsInfo),
                activity.getString(R.string.ui_PermissionsC), true);
        final PopupWindow window = dlg.getPopupWindow();
        dlg.getContentView().findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismiss, because dismiss runs the listener that posts the result.
                result[0] = 1;
                window.dismiss();
            }
        });
        dlg.getContentView().findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Message m = new Message();
                m.arg1 = result[0];
                // The result is posted to the callback rather than called directly.
                new Handler(callback).sendMessage(m);
            }
        });
        dlg.show(activity, null, getPopupStyle(activity));
    }

    /** Shows the message (under title, if any) with OK, whose click closes it and posts OK's id. */
    public static void showDialog(Activity activity, String message, String title, final Handler.Callback callback) {
        final PopupDialog dlg = buildMessageDialog(activity, message, title, false);
        final PopupWindow window = dlg.getPopupWindow();
        dlg.getContentView().findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                PopupActions.sendViewMessage(v, callback);
            }
        });
        dlg.show(activity, null, getPopupStyle(activity));
    }

    /** The confirm layout with its text and title; the cancel button only when withCancel. */
    static PopupDialog buildMessageDialog(Activity activity, String message, String title, boolean withCancel) {
        PopupDialog dlg = new PopupDialog();
        dlg.inflate(activity, R.layout.confirm_dlg);
        dlg.setTitle(title);
        ((TextView) dlg.getContentView().findViewById(R.id.confirm_text_tv)).setText(message);
        // GONE means the hidden button also takes up no space in the layout.
        if (!withCancel) dlg.getContentView().findViewById(R.id.cancel_btn).setVisibility(View.GONE);
        return dlg;
    }
}
