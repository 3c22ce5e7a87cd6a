package c4;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import gmin.app.flashsms.free.R;

/**
 * A popup window holding a layout under a title line. It is focusable, so EditTexts in the layout
 * take input, and a touch outside it closes it.
 */
public class PopupDialog {
    private View frame;
    private View contentView;
    private PopupWindow popupWindow;

    public PopupDialog() {
    }

    /** Inflates the layout into the frame and builds the (not yet shown) popup window. */
    public void inflate(Activity activity, int layout) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with no parent, since the frame becomes the window's root view.
        frame = inflater.inflate(R.layout.popup_frame, null);
        ViewGroup container = frame.findViewById(R.id.popup_container);
        // attachToRoot is false, so container only supplies the layout params and the view is
        // added on the next line.
        contentView = inflater.inflate(layout, container, false);
        container.addView(contentView);
        // Hides the title line until setTitle gets text. It reads frame, so it must come after the
        // frame is inflated.
        setTitle(null);

        // The last argument makes the window focusable, so EditTexts can take the keyboard.
        popupWindow = new PopupWindow(frame, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets the window close on outside touches and on the back key.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        // The keyboard may open for a focused field, and the popup resizes to stay above it.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public View getContentView() {
        return contentView;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /** A null or empty title hides the title line. */
    public void setTitle(String title) {
        // frame is set only by inflate, so inflate must run before this.
        TextView titleTv = frame.findViewById(R.id.popup_title_tv);
        titleTv.setText(title);
        titleTv.setVisibility((title == null || title.isEmpty()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the popup centred over the anchor's window (the activity's window when anchor is null).
     * An anchor not yet attached, as in onCreate or onStart, shows it once it is attached.
     */
    public void show(final Activity activity, View anchor, final int animStyle) {
        final View parent = (anchor != null) ? anchor : activity.getWindow().getDecorView();
        // With no window token the parent is not attached and showAtLocation cannot show. Each
        // retry posts again while the token is still missing.
        if (parent.getWindowToken() == null) {
            parent.post(new Runnable() {
                @Override
                public void run() {
                    show(activity, parent, animStyle);
                }
            });
            return;
        }
        // Checked only after the token wait, because the activity may finish while the retry is
        // queued.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        popupWindow.setAnimationStyle(animStyle);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
