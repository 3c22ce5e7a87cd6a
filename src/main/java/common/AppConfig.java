package common;

import android.content.Context;
import android.os.PowerManager;

public class AppConfig {

    /** Returns a held partial wake lock with the given tag, or null when there is no power service. */
    public PowerManager.WakeLock acquireWakeLock(Context context, String tag) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) return null;
        // A partial lock keeps the CPU running while the screen may turn off. acquire() has no
        // timeout, so the lock is held until releaseWakeLock runs.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        wakeLock.acquire();
        return wakeLock;
    }

    public void releaseWakeLock(Context context, PowerManager.WakeLock wakeLock) {
        // Null and already-released locks are skipped, so a second call does nothing.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
