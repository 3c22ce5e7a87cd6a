// Stand-in for the Google consent SDK's ConsentInformation (not rebuilt here). There is no consent
// server, so an update request reports a failure, unless a test has set the answer the server
// would give with setDebugState.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static ConsentInformation instance;
    private static ConsentStatus debugStatus;
    private static boolean debugInEea;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null)
            instance = new ConsentInformation();
        return instance;
    }

    /** For tests only: the status and EEA answer a consent server would give; null = no server. */
    public static synchronized void setDebugState(ConsentStatus status, boolean inEea) {
        debugStatus = status;
        debugInEea = inEea;
    }

    /**
     * Publisher IDs are ignored here, unlike the SDK, which sends them to the consent server.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        final ConsentStatus answer = debugStatus;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer == null) {
                    listener.onFailedToUpdateConsentInfo("Could not reach the consent server");
                    return;
                }
                listener.onConsentInfoUpdated(answer);
            }
        });
    }

    /** Whether the request location is in the EEA or unknown. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return debugStatus != null && debugInEea;
    }
}
