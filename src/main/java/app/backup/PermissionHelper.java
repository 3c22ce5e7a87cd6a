/*
 * Checks and requests the runtime permissions the app needs, and handles the answer.
 * checkPermissions reports whether any entry of allPermissions is missing and, unless silentMake
 * is set, requests the whole list under code 3892. The activity's result callback must then pass
 * the outcome to onPermissionResult. That method either shows a toast and closes the activity, or
 * initializes the config database.
 */
package app.backup;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import gmin.app.flashsms.free.R;

import java.util.Locale;

public class PermissionHelper {
    /**
     * The permissions the settings screen itself needs; checkPermissions checks and requests
     * allPermissions, which holds these and those that calls, SMS and call ending need.
     */
    final static String[] basePermissions = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.ACCESS_NOTIFICATION_POLICY,
            Manifest.permission.VIBRATE,
            Manifest.permission.CAMERA,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
    };
    /**
     * Every entry goes to requestPermissions, including the two storage entries that
     * checkPermissions skips above API 27.
     */
    final static String[] allPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.ANSWER_PHONE_CALLS,
            Manifest.permission.ACCESS_NOTIFICATION_POLICY,
            Manifest.permission.VIBRATE,
            Manifest.permission.CAMERA,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
    };

    /**
     * Returns 1 when any permission was denied, and 0 when all were granted or the request code is
     * not 3892.
     */
    public static int onPermissionResult(final Activity activity, final Handler handler, int requestCode, String[] permissions, int[] grantResults) {
        int result = 0;
        // request code used by checkPermissions
        if (requestCode == 3892) {
            boolean failPermis = false;
            // A single denial fails the whole set. Empty arrays, which Android delivers when the
            // request is interrupted, leave failPermis false and so count as a full grant.
            for (int i=0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) { failPermis = true; }
            }
            if (failPermis) {
                result = 1;
                ThemeUtil.showToast(activity, activity.getString(R.string.text_PermissionRequired));
                // The 4000 ms delay leaves the toast on screen before the activity closes; the
                // handler passed in decides which thread runs finish.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        activity.finish();
                    }
                }, 4000
                );
            } else {
                //all permissions were granted
                result = 0;
                // The database is set up only after a full grant and is seeded with the device's
                // country code, for example "US".
                new ConfigDatabase(activity).initDatabase(Locale.getDefault().getCountry());
            }
        }
        return result;
    }

    /**
     * Returns true when any permission of allPermissions is missing. With silentMake it only
     * reports this and does not show the request.
     */
    public static boolean checkPermissions(final Activity activity, final Handler handler, boolean silentMake) {
        boolean needReq = false;
        boolean needRationale = false;
        // Every entry is visited, so needReq reflects the whole list rather than stopping at the
        // first gap.
        for (int i=0; i < allPermissions.length; i++) {
            // storage permissions are not checked above API 27
            if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) && ((allPermissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) || (allPermissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)))) {
                // Because of this skip, on newer devices a missing storage grant alone still lets
                // the method return false.
                continue;
            }

            if (ContextCompat.checkSelfPermission(activity, allPermissions[i]) != PackageManager.PERMISSION_GRANTED) {

                // Whether or not a rationale is due, the permission counts as missing and sets
                // needReq.
                if ((ActivityCompat.shouldShowRequestPermissionRationale(activity, allPermissions[i]))) {
                    needRationale = true;
                    needReq = true;
                }
                else
                {
                    needReq = true;
                }
            }
        }

        if (! silentMake) {
            if ((needRationale == true) || (needReq == true)) {
                // The whole list is requested, not only the missing ones. Result codes arrive
                // in onPermissionResult under 3892.
                ActivityCompat.requestPermissions(activity, allPermissions, 3892);
            }
        }

        // With silentMake the return value is the only outcome. For example, everything granted
        // except CAMERA yields true and shows no dialog.
        return needReq;
    }
}
