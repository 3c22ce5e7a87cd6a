package app.backup;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtil {
    /** {width, height} of the screen in pixels. */
    public static int[] getScreenSize(Activity activity) {
        // Reflects the current orientation, so width and height swap when the screen turns.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
