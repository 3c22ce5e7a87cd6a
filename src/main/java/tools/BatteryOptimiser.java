package tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

public class BatteryOptimiser {
    /** True when the system leaves this app out of battery optimisation. */
    public boolean isIgnoringOptimisation(Activity activity) {
        // Checks only this app's own package name, so the answer says nothing about other apps.
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
    }

    /** Opens the system's request to leave this app out of battery optimisation. */
    public void requestIgnore(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The system request takes the target app as a package: URI; a bare package name without
        // the scheme does not name the app.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        // Returns at once and reports no answer, so callers check isIgnoringOptimisation again
        // afterwards.
        activity.startActivity(intent);
    }
}
