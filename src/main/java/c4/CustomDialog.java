package c4;

import android.app.Dialog;
import android.content.Context;

/**
 * The Dialog FileActions builds for its file menu, themed by the style it is given.
 */
public class CustomDialog extends Dialog {
    /**
     * theme is a style resource id and is passed straight to Dialog.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }
}
