package app.backup;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import c4.PopupDialog;

import gmin.app.flashsms.free.R;

public class PopupActions {
	
	/**
	 * Needs a Looper on the calling thread. The view's ID travels in arg1, and the callback runs
	 * when the message is handled, not inside this call. Always returns true.
	 */
	public static boolean sendViewMessage(View v, Handler.Callback callback) {
		Handler mHandler = new Handler(callback);
        Message m = new Message();
        m.arg1 = v.getId();
        mHandler.sendMessage(m);
        
        return true;
	}
	
	/**
	 * Show a pop-up window with buttons and callback.
	 * Style can be changed by ThemeUtil module
	 */
	public static void showPopup(final Activity activity, final Handler.Callback callback, int popupId, int[] btnIds, String title, View anchorView) {
		// With no buttons, nothing is set up or shown.
		if (btnIds.length == 0) 
			return;
		
		PopupDialog dialog = new PopupDialog();
		dialog.inflate(activity, popupId);
		
		final View view = dialog.getContentView();
		final PopupWindow popupWindow = dialog.getPopupWindow();
		
		// Set title
		dialog.setTitle(title);

		// Define buttons, add click handlers
		for (int btnId: btnIds) {
			// Every ID in btnIds must be a Button in this popup's layout, or the cast or the calls
			// below fail.
			Button iBtn = view.findViewById(btnId);
			
			// Set theme properties of button
			iBtn.setMinWidth(activity.getResources().getDimensionPixelSize(R.dimen.dialog_itemBtn_minWidth));
			ThemeUtil.applyTextStyle(activity, iBtn, R.style.dataForm_labelStyle);
			iBtn.setTextColor(ThemeUtil.resolveColor(activity, R.attr.textWhiteColor));
			
			iBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup closes first, then the clicked ID is queued for the callback.
					popupWindow.dismiss();
					// Send ID to handler
					sendViewMessage(v, callback);
				}
			});
		}
		
		// Show at last
		dialog.show(activity, anchorView, ThemeUtil.getPopupStyle(activity));
	}

}
