/*
 * Puts the installed app's version name into a text view; a failed lookup reaches the caller as
 * NameNotFoundException.
 */
package tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.TextView;

public class VersionLabel {
    /** Shows the installed package's versionName. */
    public void showVersion(Context context, TextView textView) throws PackageManager.NameNotFoundException {
        textView.setText(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
    }
}
